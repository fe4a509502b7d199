package com.quavador.dca.iot;

/**
 * 设备类型
 *
  */
public class DeviceType {
    // 手机
    public static int TYPE_PHONE = 401;
    // iot设备
    public static int TYPE_IOT_DEVICE = 402;
}
