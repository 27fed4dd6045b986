/*
 * Runs a three-step update flow over one shared AsyncHttpClient. check posts the device to the
 * upgrade endpoint and records an UpgradeInfo. download fetches that info's URL into the app's
 * files dir and records the file. install opens that file in the package installer. Each step
 * reads the state the previous one left, so they must run in that order; a missing earlier step
 * makes download fail with 54 or makes install only log. The single instance lives until destroy
 * cancels its requests, and initCheck chains all three steps when the config turns auto update on.
 */
package cn.m4399.operate.control.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Checks the platform for a newer version of the game, downloads it and hands it to the package
 * installer.
 */
public class UpdateManager {

    /**
     * Shared by every getInstance caller. The synchronized access keeps two threads from making
     * two instances.
     */
    private static UpdateManager instance;

    private Context context;
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Answer of the latest check, including none and error answers; download reads its URL.
     */
    private UpgradeInfo upgradeInfo;
    /**
     * Set only by a successful download; install does nothing while it is null.
     */
    private File apkFile;

    private UpdateManager(Context context) {
        // Holds the application context, so the singleton does not keep an activity alive after
        // that activity closes.
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            // Cancels the check and download requests tagged with the application context, then
            // drops the instance. A later getInstance builds a new one with a fresh client, and
            // the recorded check answer and file are lost.
            instance.client.cancelRequests(instance.context, true);
            instance = null;
        }
    }

    /**
     * Answers 51 with the version to download when the platform has a newer version code than
     * the installed one, 49 when it has not, 53 when it cannot be asked.
     */
    public void check(final OperateCenter.OnCheckFinishedListener listener) {
        RequestParams params = new RequestParams();
        params.put("device", SdkEnvironment.getInstance().toDeviceJson());
        client.post(context, "https://gateway.example/openapi/upgrade.html", params,
                new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FtnnLog.v("UpdateManager", "check, onSuccess: " + response);
                JSONObject result = response.optJSONObject("result");
                // The answer is an error unless the body's code is "100" and the body carries a
                // result object. A missing code reads as an empty string and also lands here.
                if (!"100".equals(response.optString("code")) || result == null) {
                    answer(new UpgradeInfo(53));
                } else if (result.optInt("version_code")
                        > SdkEnvironment.getInstance().getGameInfo().getVersionCode()) {
                    // Counts as newer only on a strictly greater version_code: 12 from the server
                    // against 11 installed gives 51, while 11 against 11 gives 49. A missing
                    // version_code reads as 0, so it never counts as newer against an installed
                    // code of 0 or more.
                    answer(new UpgradeInfo(51, result.optString("version"),
                            result.optInt("version_code"), result.optString("url"),
                            result.optLong("size")));
                } else {
                    answer(new UpgradeInfo(49));
                }
            }

            // Both failure overloads answer 53. This one covers an error body that parsed as JSON,
            // and the next covers one that did not.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                answer(new UpgradeInfo(53));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                answer(new UpgradeInfo(53));
            }

            private void answer(UpgradeInfo info) {
                // Recorded before the listener runs, so a listener that calls download at once
                // sees this answer.
                upgradeInfo = info;
                listener.onCheckResponse(info);
            }
        });
    }

    /**
     * Fetches the version that the last check found into the app's files.
     */
    public void download(final OperateCenter.OnDownloadListener listener) {
        // Fails with 54 when no check has run or when the last check found no newer version, since
        // only a 51 answer carries a URL.
        if (upgradeInfo == null || upgradeInfo.getDownloadUrl() == null) {
            listener.onDownloadFail(54, FtnnRes.RStringStr("m4399_ope_update_result_no_update"));
            return;
        }
        // Named after the URL's last path segment, so a URL ending in /game-2.apk is saved as
        // game-2.apk in the files dir.
        final File target = new File(context.getFilesDir(),
                Uri.parse(upgradeInfo.getDownloadUrl()).getLastPathSegment());
        client.get(context, upgradeInfo.getDownloadUrl(), new FileAsyncHttpResponseHandler(target) {

            @Override
            public void onStart() {
                listener.onDownloadStart();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                listener.onDownloadProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The handler's file is recorded for install. The listener only learns of success
                // and must call install itself.
                apkFile = file;
                listener.onDownloadSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Any download failure gives 54, the same code as having nothing to download; only
                // the message tells the two apart.
                listener.onDownloadFail(54,
                        FtnnRes.RStringStr("m4399_ope_update_result_download_error"));
            }
        });
    }

    public void install() {
        if (apkFile == null) {
            FtnnLog.i("UpdateManager", "Nothing downloaded to install.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context, not an activity, starts the
        // installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * With auto update on, a newer version is downloaded and installed without asking.
     */
    public void initCheck() {
        // Does nothing unless the platform config turned auto update on, so it only acts after
        // that config has been stored.
        if (!SdkEnvironment.getInstance().getGameInfo().isAutoUpdate()) {
            return;
        }
        check(new OperateCenter.OnCheckFinishedListener() {
            @Override
            public void onCheckResponse(UpgradeInfo info) {
                // Only a 51 answer leads to a download. None and error answers are dropped
                // silently, and download progress is ignored.
                if (info.getResultCode() == 51) {
                    download(new OperateCenter.OnDownloadListener() {
                        @Override
                        public void onDownloadStart() {
                        }

                        @Override
                        public void onDownloadProgress(long completeSize, long totalSize) {
                        }

                        @Override
                        public void onDownloadSuccess() {
                            // Installs as soon as the file is in place, without asking the player.
                            install();
                        }

                        @Override
                        public void onDownloadFail(int errorId, String errorMsg) {
                            FtnnLog.w("UpdateManager", "Auto update failed: " + errorMsg);
                        }
                    });
                }
            }
        });
    }
}
