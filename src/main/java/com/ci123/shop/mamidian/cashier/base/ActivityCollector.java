package com.ci123.shop.mamidian.cashier.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, added in BaseActivity.onCreate and removed in onDestroy.
 */
public class ActivityCollector {
    /**
     * Not synchronized. Its callers run in lifecycle callbacks on the main thread.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity, Class<?> cls) {
        // cls is not stored. isActivityExist reads the class from the activity itself.
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * True when an activity of this class is alive and not finishing.
     */
    public static boolean isActivityExist(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
