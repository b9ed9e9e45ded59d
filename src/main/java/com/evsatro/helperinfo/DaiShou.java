package com.evsatro.helperinfo;

/**
 * 代收记录 (只计数, 不读取字段)
 */
public class DaiShou {
}
