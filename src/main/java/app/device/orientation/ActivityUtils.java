/*
 * Checks whether an activity class is the top activity of the most recent running task. It asks
 * ActivityManager for a single task and compares that task's top component class name with the
 * fully qualified name of the activity's class.
 */
package app.device.orientation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ActivityUtils {
    public static boolean isTopActivity(Context context, String className) {
        // A null context, or a null or empty class name, answers false without querying the
        // system.
        if (context != null && !TextUtils.isEmpty(className)) {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService("activity"))
                    .getRunningTasks(1);
            // A null or empty task list also answers false.
            if (runningTasks != null && runningTasks.size() > 0
                    && className.equals(runningTasks.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityOnTop(Activity activity) {
        if (activity != null) {
            String className = activity.getClass().getName();
            if (checkTopActivity(activity, className)) {
                return true;
            }
        }

        return false;
    }

    public static boolean checkTopActivity(Context context, String className) {
        return isTopActivity(context, className);
    }
}
