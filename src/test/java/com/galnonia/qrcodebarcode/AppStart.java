/*
 * Starts the app under Robolectric from a plain main method and reports what a user would see.
 * main runs the nested Launch test through JUnitCore, prints any failure traces and exits with 0
 * or 1. Launch resets process state, resolves the launcher activity, advances the main looper by
 * one second so the splash hands off, starts the next activity, and prints its toolbar title and
 * bottom tab titles.
 */
package com.galnonia.qrcodebarcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start with Robolectric as its host: launches the manifest's launcher activity the way
 * Android does, lets the splash screen's second pass, opens what it starts and prints which
 * activity is in front. Run with: mvn -B test-compile exec:exec@start
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status lets a build tool treat a failed launch as a failed step.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            AppTestSupport.reset();
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            // Resolves ACTION_MAIN with the launcher category inside this package, as a home
            // screen would, so the run follows the manifest instead of naming the splash class.
            ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
            Activity activity = start(intent.setClassName(context, launcher.activityInfo.name));
            System.out.println("Launched " + activity.getClass().getSimpleName());

            // Advances the main looper's clock by one second and runs whatever falls due in that
            // span, including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // If nothing was started, this is null and start() fails when it reads the component.
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " finished" : " still open"));
            Activity front = start(next);
            shadowOf(Looper.getMainLooper()).idle();

            Toolbar toolbar = front.findViewById(R.id.toolbar);
            BottomNavigationView tabs = front.findViewById(R.id.nav_view);
            StringBuilder tabTitles = new StringBuilder();
            for (int i = 0; i < tabs.getMenu().size(); i++) {
                tabTitles.append(i == 0 ? "" : ", ").append(tabs.getMenu().getItem(i).getTitle());
            }
            System.out.println("In front: " + front.getClass().getSimpleName() + ", toolbar \"" + toolbar.getTitle()
                    + "\", tabs: " + tabTitles);
        }

        @SuppressWarnings("unchecked")
        private static Activity start(Intent intent) throws ClassNotFoundException {
            // The intent names its target class, so the class is loaded by that name; setup()
            // drives the activity through create, start, resume and becoming visible.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        }
    }
}
