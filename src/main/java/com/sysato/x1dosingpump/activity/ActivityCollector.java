package com.sysato.x1dosingpump.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every open BaseActivity so the whole app can be closed at once.
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every collected activity, for example on the second Back press of the main screen.
     */
    public static void finshAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
