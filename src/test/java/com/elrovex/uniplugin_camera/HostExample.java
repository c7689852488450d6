/*
 * Runs one CameraModule JS method the way the page runtime would. It builds a host Activity,
 * grants CameraActivity.PERMISSIONS, invokes the matching @JSMethod by reflection and keeps the
 * last value passed to the callback. If the call started an activity for result, it builds that
 * screen, fires surfaceCreated by hand and replays the press script on the main looper. A screen
 * that has finished has its result forwarded to module.onActivityResult. The run test lets a
 * command line choose method, options and press through system properties and prints the answer as
 * sorted JSON.
 */
package com.elrovex.uniplugin_camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.time.Duration;

/** The start: plays the uni-app runtime's part for one JS call of CameraModule (see README). */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    //the screen that the last call opened
    static Activity screen;

    @Test
    public void run() throws Exception {
        // Options default to an empty object and press to an empty script.
        JSONObject data = call(System.getProperty("method"), System.getProperty("options", "{}"), System.getProperty("press", ""));
        System.out.println(JSON.toJSONString(data, SerializerFeature.MapSortField));
    }

    //calls the @JSMethod, plays press on the screen that it opens, returns what the callback got last
    public static JSONObject call(String method, String options, String press) throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before launch, so CameraActivity skips the request and calls init from onCreate.
        shadowOf(page.getApplication()).grantPermissions(CameraActivity.PERMISSIONS);
        CameraModule module = new CameraModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        JSONObject[] last = new JSONObject[1];
        JSCallback callback = data -> last[0] = (JSONObject) data;
        // Every public annotated method with that name is invoked; with no match, last[0] stays
        // null unless a started screen answers.
        for (Method jsMethod : CameraModule.class.getMethods()) {
            if (jsMethod.getName().equals(method) && jsMethod.isAnnotationPresent(JSMethod.class)) {
                jsMethod.invoke(module, JSON.parseObject(options), callback);
            }
        }
        // No screen was started, so the answer came straight from the callback.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        if (started == null) {
            return last[0];
        }
        Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        SurfaceView surface = screen.findViewById(R.id.surface);
        if (surface != null) {
            // Robolectric creates no real surface, so the callbacks are fired here to open the
            // camera preview.
            for (SurfaceHolder.Callback surfaceCallback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                surfaceCallback.surfaceCreated(surface.getHolder());
            }
        }
        // Example: shutter:3000,confirm presses the shutter, advances the looper 3000 ms, releases
        // it, then taps confirm.
        for (String token : press.split(",")) {
            String[] parts = token.trim().split(":");
            if (parts[0].equals("back")) {
                screen.onBackPressed();
            } else if (parts[0].matches("\\d+")) {
                // A bare number only advances time, letting posted work such as the long press or
                // tick run.
                idle(Long.parseLong(parts[0]));
            } else if (!parts[0].isEmpty()) {
                // The name is looked up as an R.id field, so an unknown name throws
                // NoSuchFieldException.
                View view = screen.findViewById(R.id.class.getField(parts[0]).getInt(null));
                // Fails fast on a hidden button, such as confirm before any capture.
                assertTrue(parts[0] + " is shown", view.isShown());
                touch(view, MotionEvent.ACTION_DOWN);
                idle(parts.length > 1 ? Long.parseLong(parts[1]) : 0);
                touch(view, MotionEvent.ACTION_UP);
            }
            // After every token, tasks that are due now are run.
            idle(0);
        }
        // An open screen has not answered yet, so last[0] may still be null.
        if (screen.isFinishing()) {
            module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return last[0];
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Both events land at (1, 1) in the view's own coordinates with the same timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
