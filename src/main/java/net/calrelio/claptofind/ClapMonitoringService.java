package net.calrelio.claptofind;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.logger.log.AppLogger;

import net.calrelio.claptofind.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import net.calrelio.claptofind.ScreenOnOffBroadCast.ScreenOnOffBroadCastListener;

/**
 * Listens for claps through SoundMeter while monitoring is on. Creating it hands it to the meter,
 * which stops the ring through it; listening starts in onStartCommand and ends in onDestroy.
 */
public class ClapMonitoringService extends Service implements ScreenOnOffBroadCastListener {

	private static final String TAG = ClapMonitoringService.class.getSimpleName();

	/**
	 * Clients get this service itself through getServiceInstance, not a proxy, so they can call
	 * pauseSound directly.
	 */
	private final IBinder binder = new LocalBinder();
	private SoundMeter soundMeter;
	private ScreenOnOffBroadCast screenOnOffBroadCast;

	public class LocalBinder extends Binder {
		public ClapMonitoringService getServiceInstance() {
			return ClapMonitoringService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// MainActivity binds the service from onStart, so the sensitivity check's alert can be
		// stopped through it even while monitoring is off.
		soundMeter = SoundMeter.getInstance(this);
		// Set on every creation, so a recreated service replaces the one the meter held before.
		soundMeter.parentService = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.d(TAG, "onStartCommand");
		// Widget, alarm and silent-mode receivers start the service with no activity around.
		Utility.initializeSharedPreference(this);
		soundMeter = SoundMeter.getInstance(this);
		// A repeated start leaves a running recording alone instead of starting it twice.
		if (!SoundMeter.isMeasuring()) {
			soundMeter.startRecording();
		}
		screenOnOffBroadCast = ScreenOnOffBroadCast.getSharedInstacne(this);
		screenOnOffBroadCast.setScreenOnOffListener(this);
		screenOnOffBroadCast.register();
		// START_STICKY lets the system recreate the service after killing it; onStartCommand then
		// gets a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void screenOnOff(ScreenOnOffBroadCast screenOnOffBroadCast, boolean isOn) {
		// After an alert with the screen on the meter stops; it listens again once the screen
		// goes off.
		if (!isOn && Utility.isServiceStarted() && !SoundMeter.isMeasuring()) {
			soundMeter.startRecording();
		}
	}

	/**
	 * Stops the ring; called when the alert notification is tapped.
	 */
	public void pauseSound() {
		soundMeter.pauseSong();
	}

	@Override
	public void onDestroy() {
		AppLogger.d(TAG, "onDestroy");
		if (soundMeter != null) {
			soundMeter.pauseRecording();
		}
		// A service that was only bound never ran onStartCommand, so the receiver may be null
		// here.
		if (screenOnOffBroadCast != null) {
			screenOnOffBroadCast.unRegister();
			screenOnOffBroadCast.destroy();
		}
		super.onDestroy();
	}
}
