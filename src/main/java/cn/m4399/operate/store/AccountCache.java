/*
 * Keeps a short list of recently used account uids as one comma-separated property, behind a
 * lazily created singleton; init must run before any other method because each one goes through
 * the property store it creates.
 */
package cn.m4399.operate.store;

import android.content.Context;

import cn.m4399.recharge.utils.common.PropertyUtils;

public class AccountCache {
	private static AccountCache instance = null;

	private PropertyUtils properties;

	private AccountCache() {
	}

	public static AccountCache getInstance() {
		synchronized (AccountCache.class) {
			if (null == instance) {
				instance = new AccountCache();
			}
		}
		return instance;
	}

	public AccountCache init(Context context) {
		properties = new PropertyUtils(context, "ope_sdk", "accounts");
		return this;
	}

	/**
	 * Puts uid first, then copies at most four other stored uids in order, skipping copies of uid:
	 * stored a,b,c,d,e plus c gives c,a,b,d,e, and plus f gives f,a,b,c,d.
	 */
	public void addAccount(String uid) {
		String[] arr = this.getAccounts();
		// 最多缓存5条用户账号
		String accounts = uid;
		if (arr != null) {
			int count = 0;
			for (int i = 0; i < arr.length; i++) {
				if (!uid.equals(arr[i]) && count < 4) {
					accounts += "," + arr[i];
					count++;
				}
			}
			this.saveAccounts(accounts);

		} else {
			this.saveAccounts(uid);
		}
	}

	/**
	 * Rewrites the list without uid even when uid is absent, and reports whether it was found;
	 * removing the last uid stores an empty string, which getAccounts reads back as null.
	 */
	public boolean removeAccount(String uid) {
		boolean isRemoved = false;
		String[] arr = this.getAccounts();
		if (arr != null) {
			String accounts = "";
			int temp = -1;
			for (int i = 0; i < arr.length; i++) {
				if (uid.equals(arr[i])) {
					temp = i;
				} else {
					if (accounts.length() != 0) {
						accounts += "," + arr[i];
					} else {
						accounts = arr[i];
					}
				}
			}
			this.saveAccounts(accounts);

			if (temp != -1) {
				isRemoved = true;
			}

			return isRemoved;
		} else {
			return isRemoved;
		}
	}

	private void saveAccounts(String accounts) {
		properties.setProperty("accounts", accounts);
	}

	public String[] getAccounts() {
		// Returns null, not an empty array, when no list or an empty one is stored.
		String accounts = properties.getProperty("accounts", null);
		String[] arr = null;
		if (accounts != null && accounts.length() > 0) {
			arr = accounts.split(",");
		}
		return arr;
	}
	
	/**
	 * Returns the raw stored string without splitting it.
	 */
	public String getSavedAccounts() {
		return properties.getProperty("accounts");
	}
}
