/*
 * Builds the launcher activity named by the package manager's launch intent, then walks its
 * window's view tree and prints every visible text view, showing the hint in parentheses when the
 * text is empty. It asserts nothing, so it passes whenever the launcher can be created.
 */
package com.mw.dot;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: Robolectric creates MyApp from the manifest and the launcher intent opens the
 * launcher activity; prints what the screen shows. Run by name: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent's class is loaded and narrowed to Activity; a class that is not an
        // Activity throws ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started, screen: "
                + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too, so they print as leaves; a ViewGroup is walked
        // child by child in index order.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            System.out.println("[" + view.getClass().getSimpleName() + "] "
                    + (textView.getText().length() > 0 ? textView.getText() : "(" + textView.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
