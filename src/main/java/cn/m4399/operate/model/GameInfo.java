/*
 * Mutable holder of the game's identity. The constructor takes name, package, version name and
 * game key. The other fields start at Java defaults (null, 0, false), except forumsId, which
 * starts at -1, until setters fill them. SdkConfigLoader.initEnvironment writes game id, forums
 * id, pop window and auto update from the platform config, and UpdateManager compares versionCode
 * against the platform's version code.
 */
package cn.m4399.operate.model;

/**
 * The game as the SDK knows it: from the package and the config at start, then from the
 * platform's config.
 */
public class GameInfo {
    private String name;
    private String pkgName;
    private String version;
    private String gameKey;
    private int versionCode;
    private String clientId;
    private String gameUnion;
    private String canalIdentifier;
    private int gameBoxId;
    private String gameId;
    // -1: the game has no forums.
    private int forumsId = -1;
    /**
     * Both flags read false until the config sets them, so the pop window and auto update stay off
     * if the config never loads.
     */
    private boolean popWindowEnabled;
    private boolean autoUpdate;

    /**
     * Version code is not taken here. It stays 0 until setVersionCode is called, and at 0 any
     * positive code from the platform counts as newer.
     */
    public GameInfo(String name, String pkgName, String version, String gameKey) {
        this.name = name;
        this.pkgName = pkgName;
        this.version = version;
        this.gameKey = gameKey;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVersion() {
        return version;
    }

    public String getGameKey() {
        return gameKey;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setGameUnion(String gameUnion) {
        this.gameUnion = gameUnion;
    }

    public String getCanalIdentifier() {
        return canalIdentifier;
    }

    public void setCanalIdentifier(String canalIdentifier) {
        this.canalIdentifier = canalIdentifier;
    }

    public void setGameBoxId(int gameBoxId) {
        this.gameBoxId = gameBoxId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getForumsId() {
        return forumsId;
    }

    public void setForumsId(int forumsId) {
        this.forumsId = forumsId;
    }

    public boolean isPopWindowEnabled() {
        return popWindowEnabled;
    }

    public void setPopWindowEnabled(boolean popWindowEnabled) {
        this.popWindowEnabled = popWindowEnabled;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public String toString() {
        // Prints every field for logs; SdkConfigLoader logs this string after storing the config.
        return "GameInfo: [" + name + ", " + pkgName + ", " + version + "(" + versionCode + "), "
                + gameKey + ", " + clientId + ", " + gameUnion + ", " + canalIdentifier + ", "
                + gameBoxId + ", " + gameId + ", " + forumsId + ", " + popWindowEnabled + ", "
                + autoUpdate + "]";
    }
}
