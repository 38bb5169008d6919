/*
 * Cancels and then reschedules the repeating wake-up alarm that broadcasts this package's
 * favorites update-check action. It reads the on/off switch and the interval in minutes from the
 * default shared preferences. A new alarm is set only when updates are enabled, starting on the
 * next whole multiple of the interval within the hour.
 */
package info.zalmenex.android.tuboroid.core.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class BeginCheckTimerUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context app_context = context.getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app_context);
        boolean auto_update = pref.getBoolean("favorites_update_service", false);
        int auto_update_interval = Integer.parseInt(pref.getString("favorites_update_interval", "30"));

        AlarmManager alarm_manager = (AlarmManager) app_context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm_intent = new Intent("info.zalmenex.android.tuboroid.core.service.TuboroidService.BEGIN_CHECK_UPDATE");
        alarm_intent.setPackage(app_context.getPackageName());
        // The same request code and intent match any earlier alarm, so cancel removes it before
        // rescheduling.
        PendingIntent pending_intent = PendingIntent.getBroadcast(app_context, 0, alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarm_manager.cancel(pending_intent);

        if (auto_update) {
            Calendar calendar = Calendar.getInstance();
            // With a 30-minute interval, 10:17 gains 13 minutes to 10:30, and exactly 10:30 gains
            // 30 to reach 11:00.
            calendar.add(Calendar.MINUTE, auto_update_interval - (calendar.get(Calendar.MINUTE) % auto_update_interval)); // x分おきの00秒に
            calendar.add(Calendar.SECOND, -calendar.get(Calendar.SECOND));

            // The period is the interval in milliseconds, so 30 gives 1,800,000.
            alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), auto_update_interval * 60 * 1000, pending_intent);
        }
    }
}
