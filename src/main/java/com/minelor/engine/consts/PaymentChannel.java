/*
 * Enum whose constants carry explicit int codes 0 to 4, with valueOf(int) mapping a code back to
 * its constant.
 */
package com.minelor.engine.consts;

public enum PaymentChannel {
    QIHU_CHINA_MOBILE(0),
    QIHU_CHINA_UNICOM(1),
    QIHU_CHINA_TELECOM(2),
    QIHU_JUNWANG(3),
    QIHU_ALIPAY(4),

    ;

    private int value = 0;

    PaymentChannel(int value) {
        this.value = value;
    }

    /**
     * Overloads Enum's valueOf(String). Any code outside 0 to 4 returns null instead of throwing,
     * so valueOf(5) gives null and callers must check for it.
     */
    public static PaymentChannel valueOf(int value) {
        switch(value) {
            case 0:
                return QIHU_CHINA_MOBILE;
            case 1:
                return QIHU_CHINA_UNICOM;
            case 2:
                return QIHU_CHINA_TELECOM;
            case 3:
                return QIHU_JUNWANG;
            case 4:
                return QIHU_ALIPAY;
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }
}
