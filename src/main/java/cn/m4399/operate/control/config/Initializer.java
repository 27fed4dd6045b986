/*
 * Starts the SDK: it fills in a missing channel id, starts the SDK config pre-load, migrates an
 * old token and starts login validation, all on the collaborators built in the constructor.
 * Results reach the caller through InitCallback in two separate calls, onConfigLoaded and
 * onInitFinished. Their order depends on when the config loader and the validator call back. A
 * config load failure is only logged, so onConfigLoaded may never be called, while onInitFinished
 * is reported for both validation outcomes.
 */
package cn.m4399.operate.control.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.util.ApkChannelReader;
import cn.m4399.operate.control.accountcenter.LoginValidator;
import cn.m4399.operate.control.accountcenter.TokenExchanger;
import cn.m4399.operate.store.SdkConfigLoader;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import org.json.JSONObject;

public class Initializer {
    /**
     * Kept for the channel lookup in getChannel and for login validation.
     */
    private Context context;
    private LoginValidator loginValidator;
    private TokenExchanger tokenExchanger;
    private SdkConfigLoader sdkConfigLoader;

    public Initializer(Context context) {
        this.context = context;
        tokenExchanger = new TokenExchanger(context);
        loginValidator = new LoginValidator();
        sdkConfigLoader = new SdkConfigLoader(context);
    }

    public void initSdk(final InitCallback callback) {
        // When no channel id is set for the current game, set the channel read from the apk,
        // the app metadata or the config.
        if (StringUtils.isEmpty(SdkEnvironment.getInstance().getGameInfo().getCanalIdentifier())) {
            // The channel id is written into the shared SdkEnvironment before the config load and
            // validation are started.
            SdkEnvironment.getInstance().setCanalIdentifier(getChannel());
        }
        // Pre-loading sdk config...
        sdkConfigLoader.load(true, new SdkConfigLoader.ConfigCallback() {
            @Override
            public void onLoaded(JSONObject response) {
                callback.onConfigLoaded(response);
            }

            @Override
            public void onFailed() {
                FtnnLog.i("OpeInitilizer", "Failed to pre-init sdk config...");
            }
        });

        // Runs after the config load is started and before validation is started.
        tokenExchanger.migrateOldToken();

        loginValidator.validate(context, true, new LoginValidator.ValidateCallback() {
            @Override
            public void onSuccess(User user) {
                callback.onInitFinished(true, user);
            }

            @Override
            public void onFailure(String loginUrl) {
                // The login URL is dropped, and a new empty User goes with autoLogin false, so
                // callers always receive a non-null user.
                callback.onInitFinished(false, new User());
            }
        });
    }

    /**
     * Tries three sources in order and stops at the first non-empty one: the channel written in
     * the installed apk, the "channelId" manifest metadata, then the game channel from
     * OperateCenter's config. For example, if the apk holds no channel and the metadata has one,
     * the metadata value is returned. If all three are empty, the config value is returned as it
     * is, which may be empty or null.
     */
    private String getChannel() {
        String channel = null;
        // First read channel from apk package.
        ApplicationInfo app = SystemUtils.getAppInfo(context);
        if (app != null) {
            // sourceDir is the path of the installed apk file, which ApkChannelReader reads.
            channel = ApkChannelReader.readChannel(app.sourceDir);
        }

        // Fall back to the metadata of the app, then to the game channel of the config.
        if (StringUtils.isEmpty(channel)) {
            channel = readMetadata(context, "channelId");
            if (StringUtils.isEmpty(channel)) {
                channel = OperateCenter.getInstance().getConfig().getGameChannel();
            }
        }

        return channel;
    }

    private String readMetadata(Context context, String name) {
        Object value = SystemUtils.getMetadata(context, name);
        // Manifest meta-data can be stored as a non-string type, for example an Integer for a
        // numeric value, so toString turns it into a string; a missing key gives null.
        return (value == null) ? null : value.toString();
    }

    public interface InitCallback {
        void onConfigLoaded(JSONObject response);

        void onInitFinished(boolean autoLogin, User latestUser);
    }
}
