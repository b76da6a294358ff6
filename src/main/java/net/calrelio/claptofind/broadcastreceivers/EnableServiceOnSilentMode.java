/*
 * Starts the clap monitoring service when a broadcast arrives while the ringer is silent or
 * vibrate, but only if the user turned that option on in Settings. The option is read from shared
 * preferences under the key held in the enable_on_silent_mode string resource, the same key that
 * Settings writes. A static started flag in Utility is checked and then set before the service is
 * started, so the start is skipped once the flag is true. Normal and other ringer modes only log.
 */
package net.calrelio.claptofind.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.logger.log.AppLogger;

import net.calrelio.claptofind.ClapMonitoringService;
import net.calrelio.claptofind.R;
import net.calrelio.claptofind.Utility;

/**
 *  This class will enable the service when the phone is turned to silent.
 *  When this setting is saved the service will automatically run when the
 *  user sets the phone to silent or vibrate.
 */
public class EnableServiceOnSilentMode extends BroadcastReceiver {

    private static final String TAG = EnableServiceOnSilentMode.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // get the checkbox state from the preferences
        String checkBoxName = context.getResources().getString(R.string.enable_on_silent_mode);
        // Settings writes this key whenever the automatic start check box changes, so unchecking
        // that box there makes this receiver do nothing.
        boolean isEnableOnSilentSelected = Utility.getCheckBoxStateFromPreferences(context, checkBoxName);

        if(isEnableOnSilentSelected) {// if checkbox is true
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            //Determine ringer mode.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    AppLogger.d(TAG, "PHONE IS SILENT");
                    // The flag is set before startService runs, and nothing in this receiver
                    // clears it, so later broadcasts skip the start.
                    if (!Utility.isServiceStarted()){
                        AppLogger.d(TAG, "START SERVICE - INSIDE" );
                        Utility.setServiceStarted(true);
                        Intent myIntent = new Intent(context, ClapMonitoringService.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(myIntent);
                        context.startService(new Intent(context, ClapMonitoringService.class));
                    }
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    AppLogger.d(TAG, "PHONE IS VIBRATING" );
                    // Vibrate is handled the same way as silent, so either mode starts monitoring.
                    if (!Utility.isServiceStarted()) {
                        AppLogger.d(TAG, "START SERVICE - INSIDE" );
                        Utility.setServiceStarted(true);
                        Intent myIntent = new Intent(context, ClapMonitoringService.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(myIntent);
                        context.startService(new Intent(context, ClapMonitoringService.class));
                    }
                    break;
                // Going back to normal ringer mode neither stops the service nor clears the
                // started flag.
                case AudioManager.RINGER_MODE_NORMAL:
                    AppLogger.d(TAG, "PHONE IS NORMAL");
                    break;
                default:
                    AppLogger.d(TAG, "PHONE IS AT DEFAULT STATE");
                    break;
            }

        }
    }
}
