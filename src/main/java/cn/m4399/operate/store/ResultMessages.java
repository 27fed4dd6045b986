/*
 * Maps integer result codes to resource strings looked up by name, grouped in blocks: 16 to 19 for
 * login, 32, 33, 35 and 2 for logout, 48 to 54 for update, 66 and 68 for recharge, and -2 for no
 * network. The table is filled once when the class loads, and OperateCenter.getResultMsg falls
 * back to an unknown-circumstance string for any code not put here.
 */
package cn.m4399.operate.store;

import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

public class ResultMessages {
	/**
	 * SparseArray keeps the int keys unboxed; lookups use get with a default for missing codes.
	 */
	public static SparseArray<String> messages = new SparseArray<String>();
	static {
		// Receive callback
		messages.put(-2, FtnnRes.RStringStr("m4399_ope_no_network"));

		// Login
		messages.put(16, FtnnRes.RStringStr("m4399_ope_login_success"));
		messages.put(19, FtnnRes.RStringStr("m4399_ope_login_failed_error_known"));
		messages.put(17, FtnnRes.RStringStr("m4399_ope_sdk_login_failed_unable_access_oauth2"));
		messages.put(18, FtnnRes.RStringStr("m4399_ope_login_failed_user_cancelled"));

		// Logout
		messages.put(32, FtnnRes.RStringStr("m4399_ope_logout_success"));
		messages.put(33, FtnnRes.RStringStr("m4399_ope_logout_failed_repeated"));
		messages.put(2, FtnnRes.RStringStr("m4399_ope_logout_failed_not_logging"));
		messages.put(35, FtnnRes.RStringStr("m4399_ope_logout_failed_error_unknown"));

		// Update
		messages.put(48, FtnnRes.RStringStr("m4399_ope_sdk_update_success"));
		messages.put(49, FtnnRes.RStringStr("m4399_ope_update_result_no_update"));
		messages.put(50, FtnnRes.RStringStr("m4399_ope_update_result_user_canclled"));
		messages.put(51, FtnnRes.RStringStr("m4399_ope_update_result_update_now"));
		messages.put(52, FtnnRes.RStringStr("m4399_ope_update_result_download_success"));
		messages.put(53, FtnnRes.RStringStr("m4399_ope_update_result_check_error"));
		messages.put(54, FtnnRes.RStringStr("m4399_ope_update_result_download_error"));

		// Recharge
		messages.put(66, FtnnRes.RStringStr("m4399_ope_pay_failed_init_error"));
		messages.put(68, FtnnRes.RStringStr("m4399_ope_pay_failed_fetch_token"));
	}
}
