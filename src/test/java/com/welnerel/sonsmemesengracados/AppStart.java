package com.welnerel.sonsmemesengracados;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not one of the tests): starts the stand-in server of stubs/, then
 * the launcher activity named in the manifest in its host, Robolectric, follows its restarts and
 * prints what its list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity[] activity = new Activity[1];
        while (intent != null) {
            System.out.println("start: " + intent.getComponent().getClassName());
            activity[0] = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ListView list = activity[0].findViewById(R.id.lista);
            Backend.idleUntil(() -> activity[0].isFinishing() || list.getAdapter() != null);
            intent = shadowOf(activity[0]).getNextStartedActivity();
            if (intent == null)
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    System.out.println("  " + ((TextView) list.getAdapter().getView(i, null, list)
                            .findViewById(R.id.track_title)).getText());
        }
    }
}
