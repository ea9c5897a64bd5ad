/*
 * Robolectric helpers that open the app as a home screen would and report which layout a screen
 * inflated; the start test prints both, and ScreensTest builds its assertions on them.
 */
package com.pritelix.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, in Robolectric: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Resolves the package's launcher intent and opens the activity it names. */
    public static Activity launch() throws ClassNotFoundException {
        // Resolves the MAIN/LAUNCHER activity declared in the manifest; if none is declared the
        // intent is null and the next line throws NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pritelix.driver");
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The layout resource that an activity's content view was inflated from. */
    public static String layoutOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the root view that setContentView added; a view not inflated from a layout
        // reports id 0, which getResourceEntryName rejects.
        return activity.getResources().getResourceEntryName(content.getChildAt(0).getSourceLayoutResId());
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println(activity.getClass().getName() + " shows layout " + layoutOf(activity));
    }
}
