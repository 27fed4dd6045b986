/*
 * Manages one floating assistant icon and its pop-out panel over the game's current Activity, and
 * launches pages for the game. A process-wide singleton holds the Activity passed to setActivity,
 * the icon window, a lazily built panel view and the config for that view. createPopWindow shows
 * the icon on a screen edge, taken from the saved "setting" coordinates or the configured default.
 * showExpandView later places the panel beside the icon according to the side it opens toward.
 * setActivity must come first, and destroy dismisses everything and drops the singleton.
 */
package cn.m4399.operate.control.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.ExpandViewFactory;
import cn.m4399.operate.ui.widget.SDKPopContentView;
import cn.m4399.operate.ui.widget.WarningDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 悬浮窗体管理工具类
 */
public class PopWindowAssistant {

    private static final String TAG = "PopWindowAssitant";

    /**
     * Null until createPopWindow shows an icon; dismissPopWindow resets it so the next create
     * builds a fresh window.
     */
    private FloatPopWindow popWindow; // 控制悬浮窗
    private Activity activity; // 当前activity引用
    /**
     * Built once by initExpandView and reused for every show; only init() discards it.
     */
    private View expandView; // 扩展视图
    /**
     * The panel currently on screen; each show call replaces it and dismissExpandView nulls it.
     */
    private PopupWindow expandWindow;
    /**
     * Read only when the panel view is built, so a change needs init() to take effect.
     */
    private JSONObject expandConfig = null; //记录配置信息
    /**
     * Assigned only when createPopWindow gets as far as showing, so getPreferences returns null
     * before that.
     */
    private SharedPreferences preferences;

    public SharedPreferences getPreferences() {
        return preferences;
    }

    private static PopWindowAssistant instance = null;

    /**
     * Synchronized so concurrent first calls share one object; after destroy the next call starts
     * with empty state.
     */
    public synchronized static PopWindowAssistant getInstance() {
        if (null == instance) {
            instance = new PopWindowAssistant();
        }
        return instance;
    }

    /**
     * 进入游戏详情
     */
    public void openGameDetails() {
        // The four open* entry points differ only in the action string handed to launchAction.
        String gameName = SdkEnvironment.getInstance().getGameInfo().getName();
        launchAction("com.m4399.gamecenter.action.GAME_DETAILS", gameName);
    }

    /**
     * 进入游戏礼包
     */
    public void openGameGift() {
        String gameName = SdkEnvironment.getInstance().getGameInfo().getName();
        launchAction("com.m4399.gamecenter.action.GAME_GIFT", gameName);
    }

    /**
     * 进入游戏攻略
     */
    public void openGameStrategy() {
        String gameName = SdkEnvironment.getInstance().getGameInfo().getName();
        launchAction("com.m4399.gamecenter.action.GAME_STRATEGY", gameName);
    }

    /**
     * 进入游戏圈
     */
    public void openForumsDetails() {
        String gameName = SdkEnvironment.getInstance().getGameInfo().getName();
        launchAction("com.m4399.gamecenter.action.FORUMS_DETAILS", gameName);
    }

    /**
     * 通过游戏盒子的 action 打开对应页面，未安装游戏盒子时提示下载
     */
    @SuppressWarnings("ConstantConditions")
    public void launchAction(String action, String gameName) {

        // The application context works even with no Activity set, which is why the started
        // intents add FLAG_ACTIVITY_NEW_TASK.
        Context context = OperateCenter.getInstance().getConfig().getAppContext();
        Intent launcher = new Intent(action);
        // An empty result means nothing installed resolves this action, so startActivity would
        // throw ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(launcher, PackageManager.GET_INTENT_FILTERS).size() == 0) {

            // 提供跳转到H5的补救方案，如果跳转失败，点击气泡求开下载游戏盒子
            if (activity != null && !activity.isFinishing()) {
                // The dialog needs a live Activity window; without one the web page opens at once.
                showDownloadWarning(context);
            } else {
                openCustomWeb(context);
            }
            // Shown on both fallback paths, after the dialog or the web page.
            Toast.makeText(context,
                    "\u3010DEBUG\u3011\u60a8\u8fd8\u6ca1\u6709\u5b89\u88c5\u6700\u65b0\u7248\u6e38\u620f\u76d2",
                    Toast.LENGTH_LONG).show();
        } else {
            SdkEnvironment env = SdkEnvironment.getInstance();
            FtnnLog.d(TAG, "game_id " + env.getGameInfo().getGameId());
            FtnnLog.d(TAG, "client_id " + env.getGameInfo().getClientId());
            FtnnLog.d(TAG, "uid " + env.getUserInfo().getUid());
            FtnnLog.d(TAG, "access_token " + env.getUserInfo().getAccessToken());
            launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The target page receives the forums, game and client ids plus the user's uid and
            // access token under these extra keys.
            launcher.putExtra("forums_id", env.getGameInfo().getForumsId());
            launcher.putExtra("game_id", env.getGameInfo().getGameId());
            launcher.putExtra("client_id", env.getGameInfo().getClientId());
            launcher.putExtra("uid", env.getUserInfo().getUid());
            launcher.putExtra("access_token", env.getUserInfo().getAccessToken());
            context.startActivity(launcher);
        }
    }

    private void showDownloadWarning(Context context) {
        // Built on the Activity rather than the app context. Confirm opens the web page and hides
        // the dialog, and cancel only hides it.
        final WarningDialog warningDialog = new WarningDialog(activity);
        WarningDialog.DialogParams params = new WarningDialog.DialogParams();
        params.title = FtnnRes.RStringStr("m4399_ope_warnning");
        params.message = String.format(FtnnRes.RStringStr("m4399_ope_pop_circle_warnning_msg"),
                SdkEnvironment.getInstance().getGameInfo().getName());
        params.buttons = new String[] { FtnnRes.RStringStr("m4399_ope_cancel"),
                FtnnRes.RStringStr("m4399_ope_to_download") };
        warningDialog.setup(params, new WarningDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                openCustomWeb(context);

                warningDialog.hide();
            }
        }, new WarningDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                warningDialog.hide();
            }
        });
        warningDialog.show();
    }

    private void openCustomWeb(Context context) {
        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URL extra is filled with the environment's source tag.
        intent.putExtra("custom.web.url", SdkEnvironment.getInstance().getSourceTag());
        context.startActivity(intent);

    }

    /**
     * 打开用户中心
     */
    public static void openUserCenter(Context context) {
        // Static, so it needs none of the singleton's state; NEW_TASK lets a non-Activity context
        // start it.
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private Bitmap captureScreen() {
        // Returns null when no Activity is set or the drawing cache is unavailable.
        if (activity == null) return null;
        View cv = activity.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();
        if (bmp == null) return null;
        Rect frame = new Rect();
        cv.getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is treated as the status bar height and cropped away. For
        // example, a 1080x1920 display with top 60 gives a 1080x1860 bitmap starting at row 60.
        int statusBarHeight = frame.top;
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight, activity
                .getWindowManager().getDefaultDisplay().getWidth(), activity
                .getWindowManager().getDefaultDisplay().getHeight()
                - statusBarHeight);

        // The file is named by the current time in milliseconds under "sdcard/".
        saveBitmap(bitmap, "sdcard/" + System.currentTimeMillis() + ".png");

        return bitmap;

    }

    /**
     * 对图片进行存储
     */
    private static boolean saveBitmap(Bitmap bitmap, String pathName) {
        // Try-with-resources closes the stream on every path. The method returns true only after
        // compress and flush succeed, while failures are printed and yield false.
        try (FileOutputStream fileOutputStream = new FileOutputStream(pathName)) {
            if (null != fileOutputStream) {
                // PNG is lossless, so Android ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90,
                        fileOutputStream);
                fileOutputStream.flush();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 显示悬浮窗图标
     */
    public void createPopWindow() {
        // 是否显示悬浮窗
        boolean isShow = SdkEnvironment.getInstance().getGameInfo().isPopWindowEnabled();
        FtnnLog.d(TAG, "Is game assistant enabled?: " + isShow);
        // Runs before any check, so the capture happens even when the icon is disabled.
        captureScreen(); //截屏记录当前activity的图片信息
        if (!isShow) {
            FtnnLog.d(TAG, "createPopWindow fail , beacuse of you have not setShowPopWindow to true");
        } else if ((popWindow == null || !popWindow.isShowing())
                && SdkEnvironment.getInstance().getGameInfo().getForumsId() != -1
                && OperateCenter.getInstance().isLogin()) {

            // Reached only when no icon is showing, the forums id is not -1 and the user is logged
            // in. A repeat call while the icon shows falls to the final log instead.
            if (activity != null && activity instanceof Activity && !activity.isFinishing()) {
                FtnnLog.v(TAG, "** createPopWindow haha");

                LayoutInflater factory = LayoutInflater.from(OperateCenter.getInstance()
                        .getConfig().getAppContext());
                // Inflated with the app context and no parent. The view and its window then
                // reference each other through setPopWindow.
                SDKPopContentView view = (SDKPopContentView) factory.inflate(
                        FtnnRes.RLayout("m4399_ope_assist_left"), null);
                popWindow = new FloatPopWindow(view, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                view.setPopWindow(popWindow);

                int screenHeight = SdkEnvironment.getInstance().getDeviceInfo().getHeight();
                int screenWidth = SdkEnvironment.getInstance().getDeviceInfo().getWidth();
                // The Activity's decor-view token anchors the floating icon to that Activity's
                // window.
                IBinder token = activity.getWindow().getDecorView().getWindowToken();

                preferences = activity.getSharedPreferences(
                        "setting", Context.MODE_PRIVATE);

                // 根据保存的 x、y 判断悬浮窗位于哪条边
                if (preferences.contains("x_position") && preferences.contains("y_position")) {
                    // The -1 defaults cannot apply because both keys were checked. The stored
                    // floats are truncated to int.
                    int x = (int) preferences.getFloat("x_position", -1);
                    int y = (int) preferences.getFloat("y_position", -1);
                    // The saved point is snapped to its edge: left uses x 0, top uses y 0, right
                    // uses screenWidth and bottom uses screenHeight. For example, on 1080x1920 a
                    // saved (900, 1000) gives edge 320 and lands in the right band, so the icon
                    // shows at (1080, 1000) expanding RIGHT.
                    int pos = computeTouchPos(x, y);
                    FtnnLog.d(TAG, "!! computeTouchPos " + pos);
                    switch (pos) {
                        case 1:
                            view.setExpandSide(SDKPopContentView.ExpandSide.LEFT);
                            popWindow.showAt(token, Gravity.NO_GRAVITY, 0,
                                    y);
                            break;

                        case 0:
                            view.setExpandSide(SDKPopContentView.ExpandSide.TOP);
                            popWindow.showAt(token, Gravity.NO_GRAVITY, x, 0);
                            break;
                        case 2:
                            view.setExpandSide(SDKPopContentView.ExpandSide.RIGHT);
                            popWindow.showAt(token, Gravity.NO_GRAVITY, screenWidth,
                                    y);
                            break;

                        case 3:
                            view.setExpandSide(SDKPopContentView.ExpandSide.BOTTOM);
                            popWindow.showAt(token, Gravity.NO_GRAVITY, x, screenHeight);
                            break;
                    }
                } else {
                    // 使用配置的默认位置
                    OperateCenterConfig.PopWinPosition popWinPosition = OperateCenter.getInstance()
                            .getConfig().getPopWinPosition();
                    switch (popWinPosition) {
                        case POS_LEFT:
                            view.setExpandSide(SDKPopContentView.ExpandSide.LEFT);
                            // screenHeight >> 1 halves the height, centring the icon along the
                            // chosen edge.
                            popWindow.showAt(token, Gravity.NO_GRAVITY, 0, screenHeight >> 1);
                            break;

                        case POS_RIGHT:
                            view.setExpandSide(SDKPopContentView.ExpandSide.RIGHT);
                            popWindow.showAt(token, Gravity.NO_GRAVITY, screenWidth, screenHeight >> 1);
                            break;

                        case POS_TOP:
                            view.setExpandSide(SDKPopContentView.ExpandSide.TOP);
                            popWindow.showAt(token, Gravity.NO_GRAVITY, screenWidth >> 1, 0);
                            break;

                        case POS_BOTTOM:
                            view.setExpandSide(SDKPopContentView.ExpandSide.BOTTOM);
                            popWindow.showAt(token, Gravity.NO_GRAVITY, screenWidth >> 1, screenHeight);
                            break;
                    }
                }
            } else {
                FtnnLog.d(TAG, "show pop window fail beacuse of activity is " + activity);
            }
        } else {
            FtnnLog.d(TAG, "createPopWindow params error login "
                    + OperateCenter.getInstance().isLogin() + " , forcumsID " + SdkEnvironment
                    .getInstance().getGameInfo().getForumsId());
        }
    }

    /**
     * 判断坐标所在的边：0 上，1 左，2 右，3 下
     */
    private int computeTouchPos(int x, int y) {
        // result starts at 0 (top), so a point inside no band, such as a negative coordinate,
        // counts as top.
        int result = 0, screenWidth, screenHeight;
        screenWidth = SdkEnvironment.getInstance().getDeviceInfo().getWidth();
        screenHeight = SdkEnvironment.getInstance().getDeviceInfo().getHeight();
        int middleX = screenWidth >> 1;
        // 上下边缘区域的高度
        int edge = screenHeight / 6;

        // Bands are tested top, left, right, bottom, and the first match wins. Rect.contains
        // excludes the right and bottom borders, so x == middleX falls in the right half and y ==
        // edge falls in a side band.
        for (int i = 0; i < 4; i++) {
            Rect rect = new Rect();
            int left = 0, top = 0, right = 0, bottom = 0;
            if (i == 0) {
                // top
                left = 0;
                top = 0;
                right = screenWidth;
                bottom = edge;
            } else if (i == 1 || i == 2) {
                // left and right
                left = (i - 1) * middleX;
                right = i * middleX;
                top = edge;
                bottom = screenHeight - edge;
            } else {
                // bottom
                left = 0;
                top = screenHeight - edge;
                right = screenWidth;
                bottom = screenHeight;
            }
            rect.set(left, top, right, bottom);

            FtnnLog.d(TAG, "computeTouchPos " + rect.toString());

            if (rect.contains(x, y)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 此方法必须设置，主要是popwindow需要和Activity进行绑定
     */
    public void setActivity(Activity activity) {
        FtnnLog.d(TAG, "setPopActivity " + activity);
        // createPopWindow, the warning dialog and every panel show depend on this reference;
        // destroy clears it.
        this.activity = activity;
    }

    /**
     * 悬浮窗取消显示
     */
    public void dismissPopWindow() {
        FtnnLog.i(TAG, "dispose window object " + popWindow);
        // The panel is dismissed only together with a showing icon; an icon that is not showing
        // keeps its reference.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
            dismissExpandView();
        }
    }

    /**
     * 显示扩展视图
     *
     * @param view          悬浮窗
     * @param expandGravity 扩展视图相对悬浮窗的方向
     * @return 上下方向时的x轴偏移量
     */
    public int showExpandView(
            View view,
            SDKPopContentView.ExpandSide expandGravity) {
        // Stays 0 for LEFT and RIGHT; only TOP and BOTTOM compute it.
        int xOffset = 0;
        // 关闭已显示的扩展view
        dismissExpandView();
        // 初始化
        initExpandView();

        int screenWidth = SdkEnvironment.getInstance().getDeviceInfo().getWidth();
        int screenHeight = SdkEnvironment.getInstance().getDeviceInfo().getHeight();
        // The panel is measured here so its width and height can drive the placement below.
        expandView.measure(screenWidth, screenHeight);


        int[] position = new int[2];
        // Fills the icon's on-screen coordinates, which are the same coordinates showAtLocation
        // uses.
        view.getLocationOnScreen(position);
        int anthor_x = position[0];//悬浮窗的x位置
        int anthor_y = position[1];//悬浮窗的y位置
        FtnnLog.i(TAG, "悬浮窗的位置 anthor_x : " + anthor_x + " anthor_y : " + anthor_y);

        int anthorWidth = view.getWidth(); //悬浮窗的宽度
        int anthorHeight = view.getHeight(); //悬浮窗的长度
        FtnnLog.i(TAG, "悬浮窗的 宽度 长度 anthorWidth : " + anthorWidth + " anthorHeight : " + anthorHeight);

        int mExpandViewWidth = expandView.getMeasuredWidth();//扩展窗口的宽度
        int mExpandViewHeight = expandView.getMeasuredHeight();//扩展窗口的长度
        FtnnLog.i(TAG, "扩展窗口的 宽度 长度mExpandViewWidth : " + mExpandViewWidth + " mExpandViewHeight : " + mExpandViewHeight);

        // Half of this value is the threshold showPopWindowAt uses to choose the left or right
        // variant.
        int xMinus = screenWidth - view.getWidth();
        FtnnLog.d(TAG, "!! expandView show " + expandGravity);
        // 扩展view在上下，需要考虑X轴位移，扩展view在左右，需要考虑Y轴位移
        switch (expandGravity) {
            case LEFT:
                // The panel starts at the icon's right edge and is centred vertically on it. For
                // example, an icon at (0, 900) sized 100x100 with a 300-high panel gives x 100, y
                // 800.
                int x = anthor_x + anthorWidth;
                int y = anthor_y + anthorHeight / 2 - mExpandViewHeight / 2;
                FtnnLog.v(TAG, "PopupWindow : x : " + x + "  y  : " + y);
                showPopAtLeft(x, y);
                break;

            case RIGHT:
                // The panel's right edge meets the icon's left edge, with the same vertical
                // centring as LEFT.
                showPopAtRight(
                        anthor_x - mExpandViewWidth,
                        anthor_y + anthorHeight / 2 - mExpandViewHeight / 2);

                break;

            case BOTTOM:
            case TOP:
                // The icon's centre lies right of the screen centre. For example, an icon at x 200
                // with a 500-wide panel gives xOffset 300, the shortfall of room to its left.
                if (anthorWidth / 2 + anthor_x > screenWidth / 2) {
                    // 位于右下角或者右上角
                    xOffset = anthor_x < mExpandViewWidth ? mExpandViewWidth - anthor_x : 0;
                } else {
                    // 位于左下角或者左上角
                    xOffset = anthor_x + anthorWidth > screenWidth - mExpandViewWidth ? -(anthor_x + anthorWidth - (screenWidth - mExpandViewWidth))
                            : 0;
                }

                // Placement itself ignores xOffset, which is only returned to the caller. For
                // example, in the left case an icon at 400, width 100, on a 1080 screen with a
                // 700-wide panel gets -(500 - 380) = -120.
                showPopWindowAt(anthor_x, anthor_y,
                        xMinus / 2, anthorWidth,
                        mExpandViewWidth, expandGravity);
                break;
        }

        return xOffset;
    }

    /**
     * 丢弃已创建的扩展视图，使之后设置的配置在重新创建时生效
     */
    public void init() {
        // The next initExpandView rebuilds the view with the current expandConfig.
        dismissExpandView();
        expandView = null;
    }

    /**
     * 设置悬浮窗配置信息，需要在扩展窗口初始化前设置才有效
     */
    public void setExpandConfig(JSONObject config) {
        expandConfig = config;
    }

    /**
     * 扩展窗口初始化
     */
    private void initExpandView() {
        if (expandView == null) {
            // The factory receives this assistant, and the config is applied after the view
            // exists.
            ExpandViewFactory factory = new ExpandViewFactory(this);
            expandView = factory.createView(OperateCenter.getInstance().getConfig()
                    .getAppContext());
            factory.applyConfig(expandConfig);
        }
    }

    /**
     * 在某一个位置展示PoppupWindonw
     *
     * @param anthor_x         参照物起始点x 值
     * @param anthor_y         参照物起始点y 值
     * @param middleX          参照物居中时的x值
     * @param orignWidth       参照物的宽度
     * @param mExpandViewWidth 扩展窗口的宽度
     * @param positionMode     扩展窗口的方向
     */
    private PopupWindow showPopWindowAt(int anthor_x,
                                        int anthor_y, int middleX, int orignWidth,
                                        int mExpandViewWidth, SDKPopContentView.ExpandSide positionMode) {
        PopupWindow popupWindow = null;
        // Icons at or left of the threshold get the panel starting at their right edge. Otherwise
        // the panel's right edge sits at the icon's left.
        if (anthor_x <= middleX) {
            popupWindow = showPopTopOrBottomAtLeft(anthor_x + orignWidth,
                    anthor_y, positionMode);
        } else if (anthor_x > middleX) {
            popupWindow = showPopTopOrBottomAtRight(anthor_x - mExpandViewWidth, anthor_y,
                    positionMode);
        }
        return popupWindow;
    }

    /**
     * 悬浮窗在屏幕右侧时显示扩展窗口
     */
    private PopupWindow showPopAtRight(int xOffset, int yOffset) {
        FtnnLog.i(TAG, "showPopAtRight x : " + xOffset + " y : " + yOffset);
        // The background is picked per side before the window is built. The false argument makes
        // the panel non-focusable, so the game keeps input focus.
        expandView.setBackgroundResource(FtnnRes.RDrawable("m4399_ope_pop_middle_right"));
        expandWindow = new PopupWindow(expandView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // Coordinates are absolute with NO_GRAVITY, and anchoring to the decor view needs a
        // non-null Activity.
        expandWindow.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.NO_GRAVITY, xOffset,
                yOffset);
        return expandWindow;
    }

    /**
     * 悬浮窗在屏幕左侧时显示扩展窗口
     */
    private PopupWindow showPopAtLeft(int xOffset, int yOffset) {
        FtnnLog.i(TAG, "showPopAtLeft");
        expandView.setBackgroundResource(FtnnRes.RDrawable("m4399_ope_pop_middle_left"));
        expandWindow = new PopupWindow(expandView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        expandWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.NO_GRAVITY, xOffset, yOffset);
        return expandWindow;
    }

    /**
     * 在屏幕右侧显示
     *
     * @param xOffset x 点的位置
     * @param yOffset y 点的位置
     * @param gravity 位置方式
     */
    private PopupWindow showPopTopOrBottomAtRight(int xOffset,
                                                  int yOffset, SDKPopContentView.ExpandSide gravity) {
        FtnnLog.i(TAG, "showPopTopOrBottomAtRight x : " + xOffset + " y : " + yOffset);

        computeTouchPos(xOffset, yOffset);
        // Only TOP and BOTTOM set a background; any other side keeps whatever the view already
        // had.
        switch (gravity) {
            case TOP:
                expandView.setBackgroundResource(FtnnRes.RDrawable("m4399_ope_pop_top_right"));
                break;

            case BOTTOM:
                expandView.setBackgroundResource(FtnnRes.RDrawable("m4399_ope_pop_bottom_right"));
                break;
        }

        expandWindow = new PopupWindow(expandView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        expandWindow.showAtLocation(activity.getWindow()
                .getDecorView(), Gravity.NO_GRAVITY, xOffset,
                yOffset);
        return expandWindow;
    }

    /**
     * 在屏幕左侧显示
     *
     * @param xOffset x轴偏移量
     * @param yOffset y轴偏移量
     * @param gravity 位置
     */
    private PopupWindow showPopTopOrBottomAtLeft(int xOffset,
                                                 int yOffset, SDKPopContentView.ExpandSide gravity) {
        FtnnLog.i(TAG, "showPopTopOrBottomAtLeft");
        switch (gravity) {
            case TOP:
                expandView.setBackgroundResource(FtnnRes.RDrawable("m4399_ope_pop_top_left"));
                break;

            case BOTTOM:
                expandView.setBackgroundResource(FtnnRes.RDrawable("m4399_ope_pop_bottom_left"));
                break;
        }

        // A new PopupWindow wraps the shared expandView on each show, replacing the previous
        // expandWindow reference.
        expandWindow = new PopupWindow(expandView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        expandWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.NO_GRAVITY, xOffset, yOffset);
        return expandWindow;
    }

    /**
     * 扩展窗口取消显示
     */
    public void dismissExpandView() {
        // 防止重复关闭窗体
        if (expandWindow != null && expandWindow.isShowing()) {
            FtnnLog.i(TAG, "dismissExpandView");
            expandWindow.dismiss();
            // Nulled so repeated dismiss calls and the dismissPopWindow path skip it.
            expandWindow = null;
        }

    }

    /**
     * 释放对象
     */
    public void destroy() {
        FtnnLog.i(TAG, "release all popWindows");
        // Windows are dismissed while the Activity is still referenced, then the Activity and the
        // singleton are dropped. Old references to this object keep working, but getInstance
        // returns a new one.
        dismissPopWindow();
        activity = null;
        instance = null;
    }
}
