/*
 * Process-wide holder for the init listener and the switch-account listener, so code outside
 * OperateCenter can reach the callbacks the game registered; each setter replaces the previous
 * listener, and each getter returns null until its setter has run.
 */
package cn.m4399.operate.store;

import cn.m4399.operate.OperateCenter;

public class ListenerHolder {
	private static ListenerHolder instance = null;

	private OperateCenter.OnInitGloabListener initListener;
	private OperateCenter.OnSwitchUserAccountListener switchListener;

	public static ListenerHolder getInstance() {
		synchronized (ListenerHolder.class) {
			if (null == instance) {
				instance = new ListenerHolder();
			}
		}
		return instance;
	}

	public OperateCenter.OnInitGloabListener getInitListener() {
		return initListener;
	}

	public void setInitListener(OperateCenter.OnInitGloabListener initListener) {
		this.initListener = initListener;
	}

	public OperateCenter.OnSwitchUserAccountListener getSwitchUserAccountListener() {
		return switchListener;
	}

	public void setSwitchUserAccountListener(
			OperateCenter.OnSwitchUserAccountListener switchListener) {
		this.switchListener = switchListener;
	}

}
