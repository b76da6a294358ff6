package net.calrelio.claptofind.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.logger.log.AppLogger;

import java.util.Calendar;

import net.calrelio.claptofind.ClapMonitoringService;
import net.calrelio.claptofind.Utility;

/**
 * This class receives the alarms for stopping the service - ClapMonitoringService
 * and starting the service again after a stipulated time period.
 */
public class AlarmBroadCastReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmBroadCastReceiver.class.getSimpleName();
    private int[] weekdays;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so day-1 indexes the same
        // Sunday-first array the Settings buttons fill, e.g. Monday is 2, which gives index 1.
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The days that Settings' Apply saved; the alarm may wake a process with no activity.
        Utility.initializeSharedPreference(context);
        weekdays = Utility.getWeekDaysForAlarm(context.getResources());

        // The "StartTime" action stops the service, since the start time begins the disabled
        // period. Any other action, including the stop alarm, starts it again when the day is
        // selected.
        if(intent.getAction().equals("StartTime")) {
            if (weekdays[day-1] == 1) {
                AppLogger.d(TAG, "Start Time");
                context.stopService(new Intent(context, ClapMonitoringService.class));

            }
        } else {
            if (weekdays[day-1] == 1) {
                AppLogger.d(TAG, "Stop Time");
                context.startService(new Intent(context, ClapMonitoringService.class));

            }
        }
    }

}
