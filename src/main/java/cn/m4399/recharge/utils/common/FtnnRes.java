package cn.m4399.recharge.utils.common;

import android.content.Context;

/**
 * Looks the app's resources up by name, in the package of the application context that the SDK
 * was handed at init.
 */
public class FtnnRes {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static String RStringStr(String name) {
        return context.getString(id(name, "string"));
    }

    public static int RLayout(String name) {
        return id(name, "layout");
    }

    public static int RDrawable(String name) {
        return id(name, "drawable");
    }

    private static int id(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
