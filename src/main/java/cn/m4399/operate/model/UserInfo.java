/*
 * Holds one player's login answer as strings. The ten-argument constructor takes each field as
 * given, while the JSON constructor maps the server's keys onto the same fields. Only server and
 * account type can change afterwards, and toString prints every field except the access token and
 * game id.
 */
package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * The logged-in player as the SDK stores it.
 */
public class UserInfo {
    /**
     * The state is appended to the user center page's URL as its state query.
     */
    private String state;
    private String code;
    private String name;
    private String nick;
    private String uid;
    private String bindedPhone;
    private String server;
    private String avatar;
    private String accessToken;
    private String accountType;
    private String gameId;

    public UserInfo(String state, String code, String name, String nick, String uid,
            String bindedPhone, String server, String avatar, String accessToken,
            String accountType) {
        this.state = state;
        this.code = code;
        this.name = name;
        this.nick = nick;
        this.uid = uid;
        this.bindedPhone = bindedPhone;
        this.server = server;
        this.avatar = avatar;
        this.accessToken = accessToken;
        this.accountType = accountType;
    }

    /**
     * A user as the server answers it, for the given game; server "0" and account type "4399"
     * until they are set.
     */
    public UserInfo(JSONObject result, String gameId) {
        // Maps username to name, bindedphone to bindedPhone and avatar_middle to avatar. optString
        // turns a missing key into an empty string, so none of the JSON-backed fields is null.
        this(result.optString("state"), result.optString("code"), result.optString("username"),
                result.optString("nick"), result.optString("uid"),
                result.optString("bindedphone"), "0", result.optString("avatar_middle"),
                result.optString("access_token"), "4399");
        // Set after delegation, because the other constructor takes no game id and leaves it null.
        this.gameId = gameId;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getUid() {
        return uid;
    }

    public String getBindedPhone() {
        return bindedPhone;
    }

    public String getServer() {
        return server;
    }

    /**
     * Overwrites the "0" that the JSON constructor puts in.
     */
    public void setServer(String server) {
        this.server = server;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getGameId() {
        return gameId;
    }

    @Override
    public String toString() {
        return "UserInfo: [" + uid + ", " + name + ", " + nick + ", " + state + ", " + code + ", "
                + server + ", " + accountType + ", " + bindedPhone + ", " + avatar + "]";
    }
}
