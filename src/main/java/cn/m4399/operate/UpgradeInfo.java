/*
 * Value object for one update check's answer; it has no setters, and only a 51 answer fills
 * anything beyond the result code.
 */
package cn.m4399.operate;

/**
 * The answer of an update check: its result code (49 none, 51 newer, 53 error, as in
 * ResultMessages) and, for a newer version, what to download.
 */
public class UpgradeInfo {
    private int resultCode;
    private String versionName;
    private int versionCode;
    private String downloadUrl;
    private long size;

    /**
     * Used for the none and error answers. Name and URL stay null, and version code and size stay
     * 0. UpdateManager.download treats a null URL as nothing to fetch.
     */
    public UpgradeInfo(int resultCode) {
        this.resultCode = resultCode;
    }

    public UpgradeInfo(int resultCode, String versionName, int versionCode, String downloadUrl,
            long size) {
        this.resultCode = resultCode;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.downloadUrl = downloadUrl;
        this.size = size;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "UpgradeInfo: [" + resultCode + ", " + versionName + "(" + versionCode + "), "
                + downloadUrl + ", " + size + "]";
    }
}
