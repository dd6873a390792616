package com.galtenor.assetsonly.base;

/**
 * The device facts sent with the update check once privacy is accepted (InfoEncoder encodes them).
 */
class ReportInfo {
    private int sdkInt;
    private String osRelease;
    private String uid;
    private String cpuAbi2;
    private String abiList;
    private String abiList32;
    private String abiList64;
    private String brand;
    private String manufacturer;
    private String deviceModel;
    private String product;
    private String tag;
    private String cpuAbi;
    private String deviceIdMd5;
    private String deviceId;

    void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    void setOsRelease(String osRelease) {
        this.osRelease = osRelease;
    }

    String getOsRelease() {
        return osRelease;
    }

    void setUid(String uid) {
        this.uid = uid;
    }

    void setCpuAbi2(String cpuAbi2) {
        this.cpuAbi2 = cpuAbi2;
    }

    void setAbiList(String abiList) {
        this.abiList = abiList;
    }

    void setAbiList32(String abiList32) {
        this.abiList32 = abiList32;
    }

    void setAbiList64(String abiList64) {
        this.abiList64 = abiList64;
    }

    void setBrand(String brand) {
        this.brand = brand;
    }

    String getBrand() {
        return brand;
    }

    void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    String getDeviceModel() {
        return deviceModel;
    }

    void setProduct(String product) {
        this.product = product;
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    String getCpuAbi() {
        return cpuAbi;
    }

    void setDeviceIdMd5(String deviceIdMd5) {
        this.deviceIdMd5 = deviceIdMd5;
    }

    String getDeviceIdMd5() {
        return deviceIdMd5;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
