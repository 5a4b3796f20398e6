/*
 * Picks one unit from fixed second thresholds and divides with integer truncation. The count then
 * fills a plural string resource, so the wording follows the resource's plural rules.
 */
package app.audio;

import android.content.Context;
import android.content.res.Resources;

import com.tool.voicechanger.R;

/**
 * Turns an age in seconds into words such as "5 minutes ago".
 */
public class TimeFormatter {
    public static String format(Context context, long ageSeconds) {
        Resources resources = context.getResources();
        if (ageSeconds < 60) {
            return resources.getString(R.string.time_just_now);
        }
        if (ageSeconds < 3600) {
            // For example, 3599 seconds gives 3599 / 60 = 59 minutes, and 119 seconds still reads
            // as 1 minute.
            return quantity(resources, R.plurals.time_minutes_ago, ageSeconds / 60);
        }
        if (ageSeconds < 86400) {
            return quantity(resources, R.plurals.time_hours_ago, ageSeconds / 3600);
        }
        return quantity(resources, R.plurals.time_days_ago, ageSeconds / 86400);
    }

    private static String quantity(Resources resources, int id, long count) {
        // The same count selects the plural form and also fills the format argument.
        return resources.getQuantityString(id, (int) count, count);
    }
}
