package com.evsania.hcreditlow.api.device.data;

/**
 * Device facts sent with the init request and the supplement submit; filled by
 * DeviceInfoCollector.collectDeviceInfo().
 */
public class ApiRequestParams {
    public String imsi;
    public String serialNumber;
    public String androidId;
    public String mac;
    public String brand;
    public String version;
    public String model;
    public String memory;
    public String totalSpace;
    public String availableSpace;
}
