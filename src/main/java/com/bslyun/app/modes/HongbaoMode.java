package com.bslyun.app.modes;

/**
 * The server's hongbao answer, read from its JSON.
 */
public class HongbaoMode {

    private String code;

    public String getCode() {
        return code;
    }
}
