/*
 * Bridges the operate-center SDK's login, account switch and logout to Lua scripts in a Cocos2d-x
 * game. setContext must run first: it stores the activity and center in static fields that every
 * other method reads, configures the center and registers listeners. Login state goes to Lua as a
 * single-quoted JSON-like string built by onUserButtonClicked and kept in strLogin. The login,
 * switch and SDK-logout callbacks overwrite that string before calling a global Lua function.
 */
package org.cocos2dx.lua;

import android.util.Log;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenter.OnInitGloabListener;
import cn.m4399.operate.OperateCenter.OnLoginFinishedListener;
import cn.m4399.operate.OperateCenter.OnLogoutFinishedListener;
import cn.m4399.operate.OperateCenter.OnSwitchUserAccountListener;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.User;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Login {
	public static final String TAG = "4399Login:";
	static	OperateCenterConfig mOpeConfig;
	static	OperateCenter mOpeCenter;
	static	Cocos2dxActivity context;
	/**
	 * Last status string sent to Lua; each callback reassigns it, and a finished logout sets it to
	 * empty.
	 */
	static String strLogin;
	static User user;
	
	static public void setContext(Cocos2dxActivity mainActivity,OperateCenter mOpeCenterMain){
		context=mainActivity;
		mOpeCenter=mOpeCenterMain;
        mOpeConfig = new OperateCenterConfig.Builder(context) //第一个参数是context实例
        		.setDebugEnabled(true) // 是否打印log,可选
				.setPopWinPosition(PopWinPosition.POS_LEFT) // 设置登录后悬浮窗的位置（方式一），可选
				.setSupportExcess(true) // 登录的界面中，支持切换账号以及注册功能，可选
				.setGameKey("YOUR_GAME_KEY") // 4399开放平台的GameKey
				.setGameName("造梦英雄") // 4399开放平台的gameName 
				.build();
		
        mOpeCenter.setConfig(mOpeConfig); //mOpeCenter为全局静态变量。
        
        // The logout callback in this listener rebuilds the status from the center's current state
        // and passes it to the Lua change-login handler.
        mOpeCenter.init(context, new OnInitGloabListener() {

			@Override
			public void onInitFinished(boolean flag,	User user) {
				Log.d(TAG, "Ope inited: " + user.toString());
			}

			@Override
			public void onUserAccountLogout() {
				Log.d(TAG, "onUserAccountLogout: " + mOpeCenter.isLogin());
				strLogin=onUserButtonClicked();
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaChangeLoginSuccess",strLogin);
			}
		}); //初始化
		
		mOpeCenter.setSwitchUserAccountListener(new OnSwitchUserAccountListener() {

			@Override
			public void onSwitchUserAccountFinished(User user) {
				strLogin=onUserButtonClicked();
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaChangeLoginSuccess",strLogin);				
			}
		});
	}

	/**
	 * With a logged-in user whose uid is 123 and state is "abc", this gives
	 * {'puid':123,'token':'abc','channel':1,'isLogin':1,'isStart':1}; otherwise only
	 * {'isLogin':0,'isStart':1}. The result is also stored in strLogin.
	 */
	public static String onUserButtonClicked(){
		Log.d(TAG, "Get User info Button Clicked...");
		User currentUser = mOpeCenter.getCurrentAccount();
		boolean isLogin = mOpeCenter.isLogin();
		 
		if(isLogin){
			strLogin = "{'puid':" + currentUser.getUid() + ",'token':'" + currentUser.getState() + "','channel':" + 1 + ",'isLogin':"+1+",'isStart':"+1+"}";
		}
		else{
			strLogin = "{'isLogin':"+0+",'isStart':"+1+"}";
		}
		return strLogin;
	}
	
	public static void onLoginButtonClicked(){
		// The SDK login is posted to the UI thread. When this method is called from another
		// thread, the log below can run before the login finishes.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mOpeCenter.login(context,
						new OnLoginFinishedListener() {
					
							@Override
							public void onLoginFinished(boolean flag, int resultCode,
									User user) {

								Log.d(TAG, "Login: " + flag + ", " + resultCode + ": " + user.toString());
								strLogin=onUserButtonClicked();
								// A successful login reaches Lua through a different global
								// function than the switch and logout paths use.
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javacallLuaLoginSuccess",strLogin);	
							}
						});
			}
		});

		Log.d(TAG, "isLogin: " + mOpeCenter.isLogin());
	}
	
	public static void onSwitchAccountButtonClicked() {
		// This path only logs the result; Lua is notified only by the listeners registered in
		// setContext.
		mOpeCenter.switchAccount(context,
				new OnLoginFinishedListener() {
			
					@Override
					public void onLoginFinished(boolean flag, int resultCode,
							User user) {

						Log.d(TAG,
								"Login: " + flag + ", " + resultCode + ": "
										+ user.toString());
						String message = OperateCenter.getResultMsg(resultCode)
								+ ": " + user;
						Log.d(TAG, "onSwitchAccountButtonClicked: " + message);
				}
		});
	}
	
	public static void  onLogoutButtonClicked(){
		Log.d(TAG, "Logout Button Clicked...");
		
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mOpeCenter.logout(new OnLogoutFinishedListener() {

					@Override
					public void onLogoutFinished(boolean flag, int resultCode) {
						Log.d(TAG, "Logout: [" + flag + ", "+ resultCode +"]");
						// Clears the cached status; Lua is not notified here.
						strLogin="";
					}
				});
			}
		});
	}
}
