// The start's stand-in for Android and the Lua side: it runs the game's AppActivity under
// Robolectric, starts the activities that the code asks for, and takes one call a line from
// standard input. It does the host's part and no more; the tests use the same steps.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Login;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Gateway.start();
        startGame();
        System.out.println("Game started. Lines: a Login method (onLoginButtonClicked, onUserButtonClicked,"
                + " onSwitchAccountButtonClicked, onLogoutButtonClicked), page name=value ..., back");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                String answer = perform(line);
                if (answer != null) {
                    System.out.println(answer);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    private static String perform(String line) throws Exception {
        String[] words = line.split("\\s+");
        if (words[0].equals("back")) {
            back();
            return null;
        }
        if (words[0].equals("page")) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (int i = 1; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                fields.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            return "page answered: " + page(fields);
        }
        Method method = Login.class.getMethod(words[0]);
        Object result = method.invoke(null);
        return method.getReturnType() == void.class ? null : "returned: " + result;
    }

    /** Builds the game's launcher activity, as Android starts the app, and lets it settle. */
    public static AppActivity startGame() {
        AppActivity game = start(AppActivity.class);
        settle();
        return game;
    }

    /** A new start of the app with the given first activity, its permissions granted at install. */
    public static <T extends Activity> T start(Class<T> first) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activities.clear();
        ActivityController<T> controller = Robolectric.buildActivity(first).setup();
        activities.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper until the network has answered and the looper is empty, starting each
     * activity that the code started, as Android would.
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean started = startActivities();
            if (started || networkBusy() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
            }
            sleep(20);
        }
    }

    private static boolean startActivities() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started = true;
            // Unlike Android, which resolves an intent without a component against installed apps'
            // intent filters, this only prints it.
            if (intent.getComponent() == null) {
                System.out.println("started: " + intent + " " + intent.getExtras());
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // Unlike Android, the activity underneath is not paused or stopped when this one
                // starts, and is not resumed when it finishes.
                activities.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                System.out.println("started: " + intent);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                activities.remove(controller);
            }
        }
        return started;
    }

    private static boolean networkBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest")
                        || frame.getClassName().startsWith("com.loopj.android.http.JsonHttpResponseHandler")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The activity on top: the last one started that has not finished. */
    public static Activity foreground() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Presses back in the foreground activity. */
    public static void back() {
        foreground().onBackPressed();
    }

    /**
     * Fills and sends the form of the page that the foreground WebView shows, then hands the
     * answer to the JavaScript interface that the activity registered, as the page's script does.
     */
    public static String page(Map<String, String> fields) throws Exception {
        WebView webView = findWebView(foreground().getWindow().getDecorView());
        String answer = Browser.submit(shadowOf(webView).getLastLoadedUrl(), fields);
        Field field = shadowOf(webView).getClass().getDeclaredField("javascriptInterfaces");
        field.setAccessible(true);
        // Unlike a page script, which calls the methods it names, this hands the whole answer to
        // every JavascriptInterface method of every registered object.
        for (Object handler : ((Map<?, ?>) field.get(shadowOf(webView))).values()) {
            for (Method method : handler.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    method.invoke(handler, answer);
                }
            }
        }
        return answer;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
