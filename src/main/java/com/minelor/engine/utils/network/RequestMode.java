/*
 * Numeric HTTP request modes, converted both ways through value() and valueOf(int).
 */
package com.minelor.engine.utils.network;

public enum RequestMode {
    EXT_HTTP_MODE_NORMAL(0), EXT_HTTP_MODE_DOWNLOAD(1), EXT_HTTP_MODE_NOT_ENCRYPT(2);
    private int value = 0;

    private RequestMode(int i) {
        value = i;
    }

    /**
     * Unknown codes fall back to EXT_HTTP_MODE_NORMAL instead of failing, so valueOf(9) returns
     * the same constant as valueOf(0).
     */
    public static RequestMode valueOf(int value) { // 手写的从int到enum的转换函数

        switch (value) {
            case 0:
                return EXT_HTTP_MODE_NORMAL;
            case 1:
                return EXT_HTTP_MODE_DOWNLOAD;
            case 2:
                return EXT_HTTP_MODE_NOT_ENCRYPT;
            default:
                return EXT_HTTP_MODE_NORMAL;
        }
    }

    public int value() {
        return value;
    }
}
