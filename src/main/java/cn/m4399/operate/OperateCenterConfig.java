/*
 * Holds the SDK settings a game supplies before init, built through the nested Builder: the
 * Builder starts from defaults, its chained setters override them, and build copies every field
 * into a new config that has no setters. OperateCenter keeps the config and takes the application
 * context from it, and SdkEnvironment reads its debug flag and, when the manifest lacks them, its
 * game key and name.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 4399 operate SDK's configuration.
 * 
 */
public class OperateCenterConfig {
	
	/**
	 * Orientation is stored as a plain int; besides these two values, setOrientation also accepts
	 * the ActivityInfo sensor landscape and sensor portrait constants.
	 */
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
	
	private boolean debugEnabled;	
	private boolean testRecharge;
	private Context appContext;
	private int orientation;
	private boolean supportExcess;
	private String gameKey;
	private String gameName;
	private String gameChannel;	
	private PopLogoStyle popLogoStyle;
	
	// Config Enum
	public enum PopWinPosition {
		POS_LEFT,
		POS_BOTTOM,
		POS_RIGHT,
		POS_TOP
	}

	public enum PopLogoStyle {
		POPLOGOSTYLE_ONE,
		POPLOGOSTYLE_TWO,
		POPLOGOSTYLE_THREE,
		POPLOGOSTYLE_FOUR
	}
	
	private PopWinPosition popWinPosition;

	// tiny public function
	public boolean isDebugEnabled() {
		return debugEnabled;
	}
	
	public boolean isTestRecharge() {
		return testRecharge;
	}
	
	public Context getAppContext() {
		return appContext;
	}
	
	/**
	 * Copies each Builder field once, so changing the Builder after build does not affect this
	 * config.
	 */
	public OperateCenterConfig(Builder builder) {
		appContext = builder.appContext;
		testRecharge = builder.testRecharge;
		debugEnabled = builder.debugEnabled;
		orientation = builder.orientation;
		supportExcess = builder.supportExcess;
		gameKey = builder.gameKey;
		gameName = builder.gameName;
		gameChannel = builder.gameChannel;
		popLogoStyle = builder.popLogoStyle;
		popWinPosition = builder.popWinPosition;
	}

	public int getOrientation() {
		return orientation;
	}
	
	public boolean isSupporExcess() {
		return supportExcess;
	}
	
	public PopWinPosition getPopWinPosition() {
		return popWinPosition;
	}
	
	/**
	 * Maps the style enum to its zero-based declaration position, for example POPLOGOSTYLE_THREE
	 * gives 2; ret starts at 0, matching POPLOGOSTYLE_ONE.
	 */
	public int getPopLogoStyle() {
		FtnnLog.d("OperateCenterConfig", "getPopLogoStyle " + popLogoStyle);
		int ret = 0;
		switch (popLogoStyle) {
		case POPLOGOSTYLE_ONE:
			ret = 0;
			break;
		case POPLOGOSTYLE_TWO:
			ret = 1;
			break;
		case POPLOGOSTYLE_THREE:
			ret = 2;
			break;
		case POPLOGOSTYLE_FOUR:
			ret = 3;
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	public String getGameKey() {
		return gameKey;
	}
	
	public String getGameName() {
		return gameName;
	}
	
	public String getGameChannel() {
		return gameChannel;
	}
	
	/**
	 * Leaves out the context, test recharge flag, logo style and window position.
	 */
	@Override
	public String toString() {
		return "OperateCenterConfig: {" 
				+ ", debug: " + debugEnabled
				+ ", orientation: " + orientation
				+ ", supportExcess: " + supportExcess
				+ ", game key: " + gameKey
				+ ", game name: " + gameName
				+ ", game channel: " + gameChannel
				+ "}";
	}
	
	/**
	 * Fields are package-private so the config constructor reads them directly; each setter
	 * returns this for chaining.
	 */
	public static class Builder {
		boolean debugEnabled;	
		boolean testRecharge;
		Context appContext;
		int orientation;
		boolean supportExcess;		
		String gameKey;
		String gameName;
		String gameChannel;
		PopLogoStyle popLogoStyle;
		PopWinPosition popWinPosition;
		
		/**
		 * Called only from the constructor, so a bare build() still carries a non-null game key,
		 * name, channel, logo style and window position.
		 */
		private void initDefaults() {
			debugEnabled = false;
			testRecharge = false;
			orientation = SCREEN_ORIENTATION_LANDSCAPE;
			supportExcess = false;
			gameKey = "GAME_KEY_PLACEHOLDER";
			gameName = "测试游戏";
			gameChannel = "4399平台";
			popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
			popWinPosition = PopWinPosition.POS_LEFT;
		}
		
		public OperateCenterConfig build() {
			return new OperateCenterConfig(this);
		}
		
		public Builder setDebugEnabled(boolean debug) {
			this.debugEnabled = debug;
			return this;
		}
		
		public Builder setTestRecharge(boolean testRecharge) {
			this.testRecharge = testRecharge;
			return this;
		}
		
		/**
		 * Accepts only the four listed orientations; any other value is ignored and the previous
		 * value, landscape by default, stays.
		 */
		public Builder setOrientation(int orientation) {
			switch (orientation) {
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
			case SCREEN_ORIENTATION_LANDSCAPE:
			case SCREEN_ORIENTATION_PORTRAIT:
				this.orientation = orientation;				
				break;
			}
			return this;
		}
		
		public Builder setSupportExcess(boolean supportExcess) {
			this.supportExcess = supportExcess;
			return this;
		}
		
		public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
			this.popLogoStyle = popLogoStyle;
			return this;
		}
		
		public Builder setGameKey(String gamekey) {
			this.gameKey = gamekey;
			return this;
		}
		
		public Builder setPopWinPosition(PopWinPosition position) {
			this.popWinPosition = position;
			return this;
		}
		
		public Builder setGameName(String gameName) {
			this.gameName = gameName;
			return this;
		}
		
		public Builder setGameChannel(String gameChannel) {
			this.gameChannel = gameChannel;
			return this;
		}
		
		/**
		 * Creates a builder filled with default values.
		 * 
		 * @param context an Activity; its application context is kept.
		 */
		public Builder(Context context) {
			// Defaults are filled before anything else so that setters called afterwards override
			// them.
			initDefaults();
			// Building a config also registers this activity with the popup helper; a non-Activity
			// context makes the cast throw ClassCastException.
			PopWindowAssistant.getInstance().setActivity((Activity) context);
			appContext = context.getApplicationContext();			
		}
	}
	
}
