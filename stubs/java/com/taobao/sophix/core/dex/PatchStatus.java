// Stand-in for the Sophix hot-fix SDK's patch status.
package com.taobao.sophix.core.dex;

public enum PatchStatus {
    UNPATCHED, PATCHED
}
