/*
 * Reads device, network, package and storage facts from Android system services for a
 * caller-supplied Context. The methods share no state apart from the LEAST_CAPACITY threshold.
 * Several of them return a fixed fallback such as -1, eleven zeros, "NO NETWORK" or null when
 * information is missing. getTelNum, getPkgInfo, getAppInfo and getMetadata catch some exceptions,
 * while the other methods let failures from system services propagate.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

public class SystemUtils {

        private static final double LEAST_CAPACITY = 1;

        /**
         * Matches the start of the subscriber ID against fixed prefixes: an ID starting "46001"
         * returns 80 and one starting "46002" returns 84. A null ID or any other prefix returns
         * -1.
         */
        public static int getSMSType(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephonyManager.getSubscriberId();
            if (imsi != null) {
                if (imsi.startsWith("46000") || imsi.startsWith("46002")
                        || imsi.startsWith("46007"))
                    return 84;
                if (imsi.startsWith("46001"))
                    return 80;
                if (imsi.startsWith("46003"))
                    return 79;
            }
            return -1;
        }


    //获取手机号码
    public static final String getTelNum(Context context) {
        // Eleven zeros are the fallback both when the lookup throws and when it returns null or
        // empty.
        String str = "00000000000";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            str = telephonyManager.getLine1Number();
        } catch (Exception e) {
        }
        if(StringUtils.isEmpty(str))
            str = "00000000000";
        return str;
    }

    /**
     * 获取当前活动的网络类型
     *
     * @param context
     */
    public static String getActiveNetworkType(Context context) {
        String type = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            type = "NO NETWORK";
        }else{
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                type = "NO NETWORK";
            }else{
                // Once a network is active, only two results are possible: WIFI for a Wi-Fi
                // connection and 3G for every other type, because the else branch below overrides
                // whatever the first check set.
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = "3G";
                }
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                }else{
                    type = "3G";
                }
            }
        }

        return type;
    }

    /**
     * 获取分辨率
     * @param context
     * @return
     */
    public static DisplayMetrics getResolution(Context context) {
		// Fills a new DisplayMetrics from the window service's default display, giving pixel size
		// and density.
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

    /**
     * 获取设备唯一标识（IMEI、MAC地址或ANDROID_ID）
     * @param context
     * @return
     */
    public static final String getUniqueID(Context context) {
    	TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		WifiInfo wi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String wInfo = wi.getMacAddress();
		String aID = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Priority is device ID, then Wi-Fi MAC address, then ANDROID_ID. The "" prefix above
		// turns a null ANDROID_ID into the text "null", so this line never returns null.
		return TextUtils.isEmpty(tm.getDeviceId()) ? (TextUtils.isEmpty(wInfo) ? aID : wInfo) : tm.getDeviceId();
	}

    /**
     * 获取包信息
     * @param context
     * @return
     */
    public static final PackageInfo getPkgInfo(Context context) {
		// Returns null after printing the stack trace when the package manager does not know this
		// app's own package name.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

    /**
     * 应用程序的信息
     * @param context
     * @return
     */
    public static final ApplicationInfo getAppInfo(Context context) {
    	ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

    public static Object getMetadata(Context context, String key) {
        Object value = null;

        try {
            // GET_META_DATA is needed for metaData to be filled; without it every key would read
            // as null. A missing key, a missing bundle or a failed lookup all return null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    value = bundle.get(key);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return value;
    }
    /**
     * 检查SD卡是否已挂载且可用空间大于LEAST_CAPACITY（MB）
     * @return true:足够 false：不够
     */
    public static boolean checkExternalStorage(){

        boolean result = false;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Free bytes are blocks times block size, divided by 1024*1024 to get megabytes. The
            // double cast before the multiply keeps the int product from overflowing. For example,
            // 300 free blocks of 4096 bytes give 1,228,800 bytes, about 1.17 MB, which passes.
            double sdAvailSize = ((double) sf.getAvailableBlocks()
                    * sf.getBlockSize()) / (1024 * 1024.00);//MB
            // The comparison is strict, so exactly 1 MB free counts as not enough. An unmounted
            // card also returns false.
            if(sdAvailSize > LEAST_CAPACITY){
                result = true;
            }

        }

        return result;

    }
}
