package cn.m4399.operate.util;

import java.util.zip.ZipFile;

/**
 * Reads the channel that a distributor writes into the APK as its zip comment.
 */
public class ApkChannelReader {

    public static String readChannel(String apkPath) {
        try {
            ZipFile apk = new ZipFile(apkPath);
            try {
                String comment = apk.getComment();
                return comment == null ? null : comment.trim();
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
