/*
 * Manual runner rather than a check: it starts AppActivity as the launcher would, looks up and
 * calls the named static method by reflection, lets queued main-looper work run, then prints the
 * returned value and any activity that was started. Bridge logs go to stdout so that calls into
 * Lua appear as well.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The README's start: launches the app, makes the bridge call -Dlua="name:argument" and prints what follows. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
        // The split is at the first colon only, so the argument may itself contain colons; the
        // default calls getLocation with an empty argument.
        String[] call = System.getProperty("lua", "getLocation:").split(":", 2);
        Object answer = null;
        // Every public method with that name on either class is invoked as static, with no
        // argument if it takes none and the string otherwise; if several match, the last answer is
        // kept.
        for (Class<?> bridge : new Class<?>[] {ImagePicker.class, TLocation.class}) {
            for (Method method : bridge.getMethods()) {
                if (method.getName().equals(call[0])) {
                    answer = method.getParameterCount() == 0 ? method.invoke(null) : method.invoke(null, call[1]);
                }
            }
        }
        // Runs anything the call posted, such as a location request, before the results are
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("answer: " + answer);
        // Prints null when the call started no activity.
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
    }
}
