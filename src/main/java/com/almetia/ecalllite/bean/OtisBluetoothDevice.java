package com.almetia.ecalllite.bean;

/**
 * A lift device to scan for by name; copied from a DeviceGroupBean by convert2Device.
 */
public class OtisBluetoothDevice {
    public String deviceFloor;
    public String deviceId;
    public String deviceName;
    public String deviceType;
    public int triggerRssi;
}
