/*
 * Gathers device, game and user details into one process-wide singleton and persists game and user
 * fields so later runs can reload them. init must run first: it opens two preference stores, then
 * fills device, game and user info in that order, each reading stored values through get, which
 * prefers the shared store and falls back to the device store. The game and user setters write
 * their fields back to the shared store, and toDeviceJson flattens the current state into a JSON
 * string.
 */
package cn.m4399.operate.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.SharedPrefUtils;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store and manage the Device, Game info and User Info.
 * 
 */
public class SdkEnvironment {
	/*
	 * Globals.
	 */
	static SdkEnvironment instance;

	/*
	 * Locals.
	 */
	protected Context context;
	private boolean debugEnabled;

	/*
	 * Information.
	 */
	private DeviceInfo deviceInfo;

	private GameInfo gameInfo;

	private UserInfo userInfo;

	private PropertyUtils devicePrefs;
	private SharedPrefUtils sharedPrefs;
	
	/*
	 * Source tag.
	 */
	private String sourceTag;

	/**
	 * Creating the singleton reads OperateCenter's config, so setConfig must have been called
	 * before the first getInstance; the debug flag is captured only here, so later config changes
	 * do not reach it.
	 */
	private SdkEnvironment() {
		deviceInfo = null;
		gameInfo = null;
		userInfo = null;

		// debug switch
		debugEnabled = OperateCenter.getInstance().getConfig().isDebugEnabled();
	}

	/**
	 * Get the SdkEnvironment instance.
	 * 
	 * @return SdkEnvironment instance.
	 */
	public static SdkEnvironment getInstance() {
		synchronized (SdkEnvironment.class) {
			if (null == instance) {
				instance = new SdkEnvironment();
			}
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;

		// Both stores must exist before the info builders run, because get reads from them; writes
		// go only to sharedPrefs.
		devicePrefs = new PropertyUtils(context, "ope_sdk", "device");
		sharedPrefs = new SharedPrefUtils(context, "device");

		initDeviceInfo();
		initGameInfo();
		initUserInfo();
	}

	private void initDeviceInfo() {
		String networkType = SystemUtils.getActiveNetworkType(context);
		DisplayMetrics dm = SystemUtils.getResolution(context);
		String imei = SystemUtils.getUniqueID(context);

		deviceInfo = new DeviceInfo(networkType, imei, dm.widthPixels,
				dm.heightPixels, Build.MODEL, Build.VERSION.RELEASE,
				Build.VERSION.SDK);

		FtnnLog.d("SDKEnvironment", "DeviceInfo inited: " + deviceInfo);
	}

	private void initGameInfo() {
		String name = readGameName();
		String gamekey = readGameKey();
		String pkgName = "";
		String version = "";
		int versionCode = 0;
		PackageInfo pkgInfo = SystemUtils.getPkgInfo(context);
		// Without package info the package name and version stay empty and the version code stays
		// 0.
		if (pkgInfo != null) {
			pkgName = pkgInfo.packageName;
			version = pkgInfo.versionName;
			versionCode = pkgInfo.versionCode;
		}

		GameInfo gameInfo = new GameInfo(name, pkgName, version, gamekey);
		gameInfo.setClientId(get("client_id", ""));
		gameInfo.setGameUnion(get("game_union", ""));
		gameInfo.setVersionCode(versionCode);
		gameInfo.setCanalIdentifier(get("CANAL_IDENTIFIER", ""));
		FtnnLog.d("SDKEnvironment", "GameInfo inited: " + gameInfo);
		// setGameInfo also writes key, channel identifier, version, package name and client id
		// back to the shared store.
		setGameInfo(gameInfo);
	}

	private void initUserInfo() {
		String uid = get("UID", null);
		String username = get("USER_NAME", "");
		String state = get("state", null);
		String code = get("code", null);
		String nick = get("NICK", "");
		String serviceServerid = get("SERVER_SERIAL", "0");

		// If any of uid, state or code is missing, all three are reloaded from a third store,
		// replacing even the ones that were found; e.g. a stored uid with no state still takes the
		// third store's uid, or an empty string.
		if (uid == null || state == null || code == null) {
			PropertyUtils prefs4399 = new PropertyUtils(context, "device", "device");
			uid = prefs4399.getProperty("UID", "");
			state = prefs4399.getProperty("state", "");
			code = prefs4399.getProperty("code", "");
		}

		// setUserInfo writes the resolved values back to the shared store, so the next run finds
		// them there first.
		UserInfo userInfo = new UserInfo(state, code, username, nick, uid, "",
				serviceServerid, "", "", get("account_type", "4399"));
		FtnnLog.d("SDKEnvironment", "UserInfo inited: " + userInfo);
		setUserInfo(userInfo);
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public GameInfo getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(GameInfo gameInfo) {
		this.gameInfo = gameInfo;

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("GAME_KEY", gameInfo.getGameKey());
		maps.put("CANAL_IDENTIFIER", String.valueOf(gameInfo.getCanalIdentifier()));
		maps.put("GAME_VERSION", gameInfo.getVersion());
		maps.put("BID", gameInfo.getPkgName());
		maps.put("client_id", gameInfo.getClientId());

		setProperties(maps);
	}

	public void setCanalIdentifier(String canalIdentifier) {
		gameInfo.setCanalIdentifier(canalIdentifier);
		setProperty("CANAL_IDENTIFIER", canalIdentifier);
	}

	public void setClientId(String clientId) {
		gameInfo.setClientId(clientId);
		setProperty("client_id", clientId);
	}

	public void setGameBoxId(String gameBoxId) {
		// Parsing happens first, so a non-numeric id throws NumberFormatException before either
		// the info or the store is changed.
		gameInfo.setGameBoxId(Integer.parseInt(gameBoxId));
		setProperty("game_box_id", gameBoxId);
	}

	public void setGameUnion(String gameUnion) {
		gameInfo.setGameUnion(gameUnion);
		setProperty("game_union", gameUnion);
	}

	/**
	 * Requires init to have run, since userInfo is null before it.
	 */
	public void setServer(String serverSerial) {
		userInfo.setServer(serverSerial);
		setProperty("SERVER_SERIAL", serverSerial);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("USER_NAME", userInfo.getName());
		maps.put("NICK", userInfo.getNick());
		maps.put("UID", userInfo.getUid());
		maps.put("access_token", userInfo.getAccessToken());
		maps.put("state", userInfo.getState());
		maps.put("code", userInfo.getCode());
		maps.put("bindedphone", userInfo.getBindedPhone());
		maps.put("account_type", userInfo.getAccountType());
		maps.put("SERVER_SERIAL", userInfo.getServer());

		setProperties(maps);
	}

	/**
	 * Resets to the same defaults initUserInfo uses for an empty store, server serial "0" and
	 * account type "4399", and persists them, overwriting the stored user keys.
	 */
	public void clearUserInfo() {
		UserInfo clearInfo = new UserInfo("", "", "", "", "", "", "0", "", "",
				"4399");
		setUserInfo(clearInfo);
	}

	public String toDeviceJson() {
		JSONObject json = new JSONObject();
		// The network may have changed since init, so it is read again and also stored under
		// NET_WORKTYPE before being put in the JSON.
		refreshNetworkType();

		try {
			json.put("NETWORK_TYPE", deviceInfo.getNetworkType());
			json.put("DEVICE_IDENTIFIER", deviceInfo.getId());
			// Written as width*height, e.g. 1080*1920.
			json.put("SCREEN_RESOLUTION", deviceInfo.getWidth() + "*"
					+ deviceInfo.getHeight());
			json.put("DEVICE_MODEL", deviceInfo.getModel());
			json.put("SYSTEM_VERSION", deviceInfo.getSystemVersion());
			json.put("PLATFORM_TYPE", DeviceInfo.getPlatformType());
			json.put("SDK_VERSION", getSdkVersion());
			json.put("GAME_KEY", gameInfo.getGameKey());
			json.put("CANAL_IDENTIFIER", gameInfo.getCanalIdentifier());
			json.put("SERVER_SERIAL", userInfo.getServer());
			json.put("GAME_VERSION", gameInfo.getVersion());
			json.put("BID", gameInfo.getPkgName());
			json.put("UID", userInfo.getUid());
			json.put("DEBUG", debugEnabled ? "true" : "false");

			return json.toString();
		} catch (JSONException e) {
			FtnnLog.e("SDKEnvironment", "Failed to create device JSON String: " + e.getMessage());
			return "{}";
		}
	}

	/**
	 * Builds the normal device JSON, reparses it and overrides only UID; any failure gives "{}".
	 */
	public String toDeviceJsonWithUid(String uid) {
		String deviceJson = toDeviceJson();
		try {
			JSONObject json = new JSONObject(deviceJson);
			if (json != null) {
				json.put("UID", uid);
				return json.toString();
			}
		} catch (JSONException e) {
			FtnnLog.e("SDKEnvironment", "Failed to create device JSON String with new uid: " + e.getMessage());
			return "{}";
		}
		return "{}";
	}

	@Override
	public String toString() {
		// Needs init to have run, since each info object is null before it.
		return "Device: " + '\n' + getDeviceInfo().toString() + '\n'
				+ getGameInfo().toString() + '\n' + getUserInfo().toString();
	}

	private void refreshNetworkType() {
		String networkType = SystemUtils.getActiveNetworkType(context);
		deviceInfo.setNetworkType(networkType);

		setProperty("NET_WORKTYPE", networkType);
	}

	/**
	 * An empty value counts as missing: shared store first, then device store, then the default;
	 * e.g. shared "" and device "abc" gives "abc", and both empty gives defaultValue.
	 */
	private String get(String key, String defaultValue) {
		String value = sharedPrefs.getProperty(key, null);
		if (StringUtils.isEmpty(value)) {
			value = devicePrefs.getProperty(key, null);
		}
		if (!StringUtils.isEmpty(value)) {
			return value;
		}
		return defaultValue;
	}

	/**
	 * Does nothing before init, while sharedPrefs is still null.
	 */
	private void setProperty(String key, String value) {
		if (sharedPrefs != null) {
			sharedPrefs.setProperty(key, value);
		}
	}

	private void setProperties(HashMap<String, String> keyValues) {
		if (sharedPrefs != null && keyValues != null) {
			sharedPrefs.setProperties(keyValues);
		}
	}

	/**
	 * Read data from the android manifest file.
	 * 
	 * @param key
	 *            The key of the element.
	 * @return Value of key
	 */
	private String readMetadata(Context context, String key) {
		// Returns null when the key is absent so callers fall back to the config; a numeric
		// meta-data value comes back in its toString form.
		Object metadata = SystemUtils.getMetadata(context, key);
		if (metadata == null) {
			return null;
		}
		return metadata.toString();
	}

	private String readGameKey() {
		String gamekey = readMetadata(context, "gamekey");
		if (gamekey == null) {
			gamekey = OperateCenter.getInstance().getConfig().getGameKey();
		}
		return gamekey;
	}
	
	private String readGameName() {
		String gamename = readMetadata(context, "name");
		if (gamename == null) {
			gamename = OperateCenter.getInstance().getConfig().getGameName();
		}
		return gamename;
	}
	
	public String getSdkVersion() {
		return "2.1.1.14";
	}

	/**
	 * Stays null until setSourceTag is called; init never sets it.
	 */
	public String getSourceTag() {
		return sourceTag;
	}
	
	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}
}
