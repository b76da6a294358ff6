package net.calrelio.claptofind.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.logger.log.AppLogger;

import net.calrelio.claptofind.ClapMonitoringService;
import net.calrelio.claptofind.SoundMeter;

/**
 * This class will receive broadcast messages for {@link ClapMonitoringService}.
 * This class will pause the running sound when the notification to pause is clicked on the
 * notification bar.
 */
public class NotificationSoundReceiver extends BroadcastReceiver {

    /**
     * Log tag
     */
    private static final String TAG = NotificationSoundReceiver.class.getSimpleName();

    /**
     * The service that registered this receiver. pauseSound is called on it when the pause action
     * arrives.
     */
    private ClapMonitoringService clapMonitoringService;
    private Context context;
    private Intent intentForClapMonitor;

    public NotificationSoundReceiver(ClapMonitoringService clapMonitoringService) {
        this.clapMonitoringService = clapMonitoringService;
    }

    @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.d(TAG, "NotificationSoundReceiver");
            this.context = context;
            // Only the pause-sound action from the notification is handled. All other actions are
            // only logged.
            if(intent.getAction().equals(SoundMeter.KEY_REMOVE_NOTIFICATION)) {//stop sound
                // The receiver unregisters itself before pausing, so it handles at most one pause.
                // The service has to register it again for a later pause.
                context.unregisterReceiver(this);
                clapMonitoringService.pauseSound();
            }
        }
}
