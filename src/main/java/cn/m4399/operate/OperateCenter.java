package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.control.accountcenter.AccountManager;
import cn.m4399.operate.control.collect.DataCollector;
import cn.m4399.operate.control.config.Initializer;
import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.operate.control.recharge.RechargeHelper;
import cn.m4399.operate.control.update.UpdateManager;
import cn.m4399.operate.store.ListenerHolder;
import cn.m4399.operate.store.ResultMessages;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

/**
 * Facade over the account, recharge, update and popup modules. Every method that uses
 * accountCenter, rechargeManager or dataCollector needs init to have run first, since those fields
 * stay null until then.
 */
public class OperateCenter {
	private static OperateCenter instance = null;

	private AccountManager accountCenter;
	private DataCollector dataCollector;
	private RechargeHelper rechargeManager;
	private Initializer initializer;

	private Context appContext;

	private OperateCenterConfig config;
	
	private OperateCenter() {
		
	};

	/**
	 * Tears down the collector and the shared popup and update helpers, then drops the singleton.
	 * The next getInstance returns a fresh object with no config, so setConfig and init must be
	 * called again. If init never ran, there is no collector to finalize.
	 */
	public void destroy() {
		try {
			if (dataCollector != null) dataCollector.finalize();
			PopWindowAssistant.getInstance().destroy();
			UpdateManager.destroy();

			// set instance to null
			instance = null;

			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setConfig(OperateCenterConfig config) {
		this.config = config;
	}

	public OperateCenterConfig getConfig() {
		return config;
	}

	/**
	 * Get the OperateCenter instance.
	 * 
	 * @return OperateCenter instance.
	 */
	public static OperateCenter getInstance() {
		// The lock makes the null check and the creation one step, so concurrent first callers
		// share one instance.
		synchronized (OperateCenter.class) {
			if (null == instance) {
				instance = new OperateCenter();
			}
		}
		return instance;
	}

	/**
	 * setConfig must come first, because config is dereferenced here and by SdkEnvironment's
	 * constructor. The listener is stored before any module is built so that modules can reach it
	 * through ListenerHolder.
	 */
	public void init(final Context context, final OnInitGloabListener listener) {
		FtnnLog.d("OperateCenter", "Before init, OperateCenterConfig: " + config);
		// Set the init listener
		ListenerHolder.getInstance().setInitListener(listener);

		// The application context comes from the config, not from the context argument. Only
		// Initializer and UpdateManager receive the caller's context.
		this.appContext = config.getAppContext();
		FtnnRes.init(appContext);
		/*
		 * Begin initialize.
		 */
		// 1. the env contains all device information now
		SdkEnvironment.getInstance().init(appContext);

		// 2. configuration
		initializer = new Initializer(context);

		// 3. collect data services
		dataCollector = new DataCollector(appContext);

		// 4. account manager
		accountCenter = new AccountManager(appContext);

		// 5. recharge
		rechargeManager = new RechargeHelper(appContext);

		// Load the configurations at first, only all the configurations have
		// been loaded, can we continue to proceed the initialization.
		initializer.initSdk(new Initializer.InitCallback() {
			@Override
			public void onConfigLoaded(JSONObject jsonObject) {
				FtnnLog.v("OperateCenter", "OperateCenter, init, onConfigInited: " + jsonObject);

				// Forward the returning json object to the other module.
				dataCollector.applyConfig(jsonObject);
				rechargeManager.init(jsonObject);

				// Initialize the PopWindowAssistant and pass it the config.
				PopWindowAssistant.getInstance().init();
				// The assistant is initialised before the config is handed to it.
				PopWindowAssistant.getInstance().setExpandConfig(jsonObject);

				UpdateManager.getInstance(context).initCheck();
			}

			@Override
			public void onInitFinished(boolean success, User user) {
				// This is the listener passed to init; a null listener throws here.
				listener.onInitFinished(success, user);
			}
		});
	}

	public void setSwitchUserAccountListener(
			OnSwitchUserAccountListener listener) {
		ListenerHolder.getInstance()
				.setSwitchUserAccountListener(listener);
	}

	public void doCheck(final Context context,
			final OnCheckFinishedListener listener) {
		// When the game info has auto update enabled, nothing is checked and listener is never
		// called.
		if (SdkEnvironment.getInstance().getGameInfo().isAutoUpdate()) {
			FtnnLog.i("OperateCenter",
					"Autoupdae has been adapted, and manual update is forbit.");
		} else {
			UpdateManager.getInstance(context).check(listener);
		}
	}

	public void doDownload(final Context context, OnDownloadListener listener) {
		UpdateManager.getInstance(context).download(listener);
	}

	public void doInstall(final Context context) {
		UpdateManager.getInstance(context).install();
	}

	public void login(final Context context, OnLoginFinishedListener listener) {

		accountCenter.login(context, listener);
		// context is cast to Activity, so any other Context throws ClassCastException after the
		// login has already been started.
		PopWindowAssistant.getInstance().setActivity((Activity) context);
	}

	public void switchAccount(Context context, OnLoginFinishedListener listener) {
		// logout previous account at first.
		logout(null);
		// For new login
		accountCenter.login(context, listener);
		PopWindowAssistant.getInstance().setActivity((Activity) context);
	}

	public void setServer(String server) {
		accountCenter.setServer(server);
	}

	public void logout(OnLogoutFinishedListener listener) {
		accountCenter.logout(listener);
	}

	public void shouldQuitGame(Context context, OnQuitGameListener listener) {
		accountCenter.showQuitDialog(context, listener);
	}

	public User getCurrentAccount() {
		return accountCenter.getCurrentAccount();
	}

	public boolean removeCacheAccount(String uid) {
		return accountCenter.removeCacheAccount(uid);
	}

	public String[] getCacheAccounts() {
		return accountCenter.getCacheAccounts();
	}

	public boolean isLogin() {
		// Reads static state from AccountManager and does not touch accountCenter.
		return AccountManager.isLogin();
	}

	public void recharge(Context context, int amount, String subject,
			String description, OnRechargeFinishedListener listener) {
		// The amount is passed as its decimal string; for example, 10 becomes "10".
		rechargeManager.start(context, String.valueOf(amount), subject,
				description, listener);
	}

	public static String getResultMsg(int type) {
		// Codes with no entry in ResultMessages fall back to the unknown-circumstance string.
		return ResultMessages.messages.get(type,
				FtnnRes.RStringStr("m4399_ope_sdk_unknown_circumstance"));
	}

	/**
	 * 设置是否支持超额支付。
	 * 
	 * @param support
	 *            true表示支持超额支付，false表示不支持。
	 */
	public void setSupportExcess(boolean support) {
		rechargeManager.setSupportExcess(support);
	}

	/**
	 * Get the current sdk's version
	 */
	public String getVersion() {
		return SdkEnvironment.getInstance().getSdkVersion();
	}

	public static interface OnInitGloabListener {
		public void onUserAccountLogout();

		public void onInitFinished(boolean continued, User user);
	}

	public static interface OnLoginFinishedListener {
		public void onLoginFinished(boolean isSuccess, int resultCode, User uinfo);
	}

	public static interface OnLogoutFinishedListener {
		public void onLogoutFinished(boolean isSuccess, int resultCode);
	}

	public static interface OnRechargeFinishedListener {
		public void onRechargeFinished(boolean isSuccess, int resultCode,
				String resultMsg);
	}

	public static interface OnSwitchUserAccountListener {
		public void onSwitchUserAccountFinished(User uinfo);
	}

	public interface OnQuitGameListener {
		public void onQuitGame(boolean quitGame);
	}

	public interface OnCheckFinishedListener {
		public void onCheckResponse(UpgradeInfo upgradeinfo);
	}

	public interface OnDownloadListener {
		public void onDownloadStart();

		public void onDownloadProgress(long completeSize, long totalSize);

		public void onDownloadSuccess();

		public void onDownloadFail(int errorId, String errorMsg);
	}

}
