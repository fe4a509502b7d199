package com.quavador.dca.iot;

/**
 * Dca错误码
 *
 */
public class DcaError {
    /**
     * 网络异常
     */
    public static final int ERR_NETWORK = 0x1;
}
