// Stand-in for the Sophix hot-fix SDK's patch manager: the SophixManager2 the facade drives (PatchType is inherited).
package com.taobao.sophix.manager;

public class PatchManager extends SophixManager2 {
}
