/*
 * A Serializable holder for a device's alias, name, type, product id and DeviceInfo, with plain
 * getters and setters. DevicesAdapter shows the alias as the row text. Java serialization of a
 * bean with a non-null deviceInfo also requires DeviceInfo to be Serializable.
 */
package quavador.com.deviceassist.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    private String deviceAlias;
    private String deviceName;
    private DeviceInfo deviceInfo;
    private String deviceType;
    private String productId;

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
