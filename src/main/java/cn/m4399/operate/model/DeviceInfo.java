/*
 * Value object describing the device that is reported to the platform. Everything is fixed at
 * construction except the network type, which can change while the game runs, and toString prints
 * all seven fields for logs.
 */
package cn.m4399.operate.model;

/**
 * The device that the game runs on.
 */
public class DeviceInfo {
    private String networkType;
    private String id;
    private int width;
    private int height;
    private String model;
    private String systemVersion;
    private String sdkLevel;

    public DeviceInfo(String networkType, String id, int width, int height, String model,
            String systemVersion, String sdkLevel) {
        this.networkType = networkType;
        this.id = id;
        this.width = width;
        this.height = height;
        this.model = model;
        this.systemVersion = systemVersion;
        this.sdkLevel = sdkLevel;
    }

    /**
     * Static and constant, so it can be read without a DeviceInfo.
     */
    public static String getPlatformType() {
        return "android";
    }

    public String getNetworkType() {
        return networkType;
    }

    /**
     * The only setter, which lets the network type change without rebuilding the object.
     */
    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getModel() {
        return model;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo: [" + networkType + ", " + id + ", " + width + "*" + height + ", "
                + model + ", " + systemVersion + ", " + sdkLevel + "]";
    }
}
