/*
 * Read-only, serializable holder for one collected-amount line: its name, value and type
 * description, all kept as strings.
 */
package com.evsatro.helperinfo;

import java.io.Serializable;

/**
 * 代收金额明细
 */
public class Detail implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String value;
    private String type_desc;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType_desc() {
        return type_desc;
    }
}
