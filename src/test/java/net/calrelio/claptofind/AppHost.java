package net.calrelio.claptofind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Android does on a phone: creates the real service, hands its binder to
 * bindService, runs started services and feeds the microphone level.
 */
public class AppHost {

	public static ServiceController<ClapMonitoringService> serviceController;
	public static ClapMonitoringService service;
	public static ActivityController<MainActivity> activityController;
	/**
	 * Value of Binding.binds at the last runStartedServices, so only newer binds are counted.
	 */
	private static int bindsSeen;
	/**
	 * A stop seen while the activity still binds; the destroy waits until it unbinds.
	 */
	private static boolean stopRequested;

	/**
	 * The microphone: each getMaxAmplitude() takes the next queued level, then silence. While
	 * busy, another app holds it, and as on a phone a recorder without a source takes no format.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Read by the meter's timer thread, so every access locks the deque.
		 */
		public static final ArrayDeque<Integer> levels = new ArrayDeque<Integer>();
		public static boolean busy;

		@Implementation
		protected void setAudioSource(int source) {
			if (busy) {
				throw new RuntimeException("setAudioSource failed.");
			}
			super.setAudioSource(source);
		}

		@Implementation
		protected void setOutputFormat(int format) {
			// STATE_INITIAL means no audio source was set, for example after a busy microphone
			// threw.
			if (getState() == STATE_INITIAL) {
				throw new IllegalStateException("setOutputFormat called in an invalid state");
			}
			super.setOutputFormat(format);
		}

		@Implementation
		protected int getMaxAmplitude() {
			synchronized (levels) {
				Integer level = levels.poll();
				return level == null ? 0 : level.intValue();
			}
		}
	}

	/** The home screen: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends a provider-wide update to each widget id, so every widget records the views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Counts bindService calls, which Robolectric also lists among the started services. */
	@Implements(className = "android.app.ContextImpl")
	public static class Binding extends ShadowContextImpl {
		/**
		 * Never reset: it counts across tests, and resetProcess stores a baseline in bindsSeen
		 * instead.
		 */
		static int binds;

		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
			binds++;
			return super.bindService(intent, connection, flags);
		}
	}

	/** App statics live on between tests in one sandbox: start each test as a new process. */
	public static void resetProcess() {
		SoundMeter meter = ReflectionHelpers.getStaticField(SoundMeter.class, "sharedInstance");
		if (meter != null && meter.timerTask != null) {
			meter.timerTask.cancel();
			try {
				// The timer samples every 20 ms; waiting 30 ms lets a run already in progress
				// finish before its posted callbacks are removed.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			meter.mHandler.removeCallbacks(meter.runnable);
		}
		ReflectionHelpers.setStaticField(SoundMeter.class, "sharedInstance", null);
		ReflectionHelpers.setStaticField(SoundMeter.class, "isSoundMeterOn", false);
		ReflectionHelpers.setStaticField(Utility.class, "exists", false);
		Utility.sharedPreferences = null;
		Utility.isAdRemovedPurchased = false;
		Utility.isStartingFromStartEnable = false;
		Utility.isFromServiceToProvider = false;
		ReflectionHelpers.setStaticField(net.calrelio.claptofind.ScreenOnOffBroadCast.ScreenOnOffBroadCast.class,
				"myInstance", null);
		ReflectionHelpers.setStaticField(net.calrelio.claptofind.ScreenOnOffBroadCast.ScreenOnOffBroadCast.class,
				"isScreenOn", false);
		ClapToStart.isConfiguring = false;
		ReflectionHelpers.setStaticField(ClapToStart.class, "meter", null);
		ReflectionHelpers.setStaticField(ViewPagerHandling.class, "timer", null);
		ReflectionHelpers.setStaticField(MyWidgetIntentReceiver.class, "clickCount", 0);
		MyWidgetProvider.status = 0;
		// Every test starts from billing response 3; a test may switch it.
		com.util.IabHelper.setResponseForTests(3);
		synchronized (Microphone.levels) {
			Microphone.levels.clear();
		}
		Microphone.busy = false;
		service = null;
		activityController = null;
		stopRequested = false;
		// Binds made in earlier tests must not cancel this test's starts.
		bindsSeen = Binding.binds;
	}

	/** Creates the service as Android would and makes bindService hand out its binder. */
	public static void createService() {
		Application app = RuntimeEnvironment.getApplication();
		serviceController = Robolectric.buildService(ClapMonitoringService.class).create();
		service = serviceController.get();
		Intent intent = new Intent(app, ClapMonitoringService.class);
		// The activity's ServiceConnection receives the binder of this same instance, not a second
		// service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, ClapMonitoringService.class), service.onBind(intent));
	}

	/** Launches the manifest's launcher activity with its real lifecycle. */
	public static MainActivity launch() {
		resetProcess();
		return start();
	}

	private static MainActivity start() {
		createService();
		activityController = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the posted lifecycle work and the bind or start it asks for run.
		idle(20);
		return activityController.get();
	}

	/** Launches past the first-run tutorial, as after a finished clap configuration. */
	public static MainActivity launchConfigured() {
		resetProcess();
		Application app = RuntimeEnvironment.getApplication();
		Utility.initializeSharedPreference(app);
		Utility.setHelpStatus(false);
		Utility.setMaxAmplitude(6);
		// The player needs a registered duration for the default ringtone: 30000 ms long, no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		return start();
	}

	/** A finger down and up on the same spot. */
	public static void press(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Same spot, 50 ms later: a tap, not a drag or a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(10);
	}

	/** Runs the meter's samples until its timed measurement ends. */
	public static void finishMeasurement() {
		SoundMeter meter = ReflectionHelpers.getStaticField(SoundMeter.class, "sharedInstance");
		// Capped at 1000 runs, so a meter that never stops can't hang the test.
		for (int i = 0; i < 1000 && SoundMeter.isMeasuring(); i++) {
			meter.runnable.run();
		}
		idle(10);
	}

	/**
	 * Runs the onStartCommand of every service start asked for since the last call, and destroys
	 * a stopped service once no activity binds it. Robolectric lists each bindService intent among
	 * the started ones too: those are counted out.
	 */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		int binds = Binding.binds - bindsSeen;
		bindsSeen += binds;
		int starts = 0;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Example: one start of the service plus one bind of it give starts 2 and binds 1, so
			// one startCommand runs. Intents for other components use up a bind here instead.
			if (intent.getComponent() != null
					&& ClapMonitoringService.class.getName().equals(intent.getComponent().getClassName())) {
				starts++;
			} else {
				binds--;
			}
		}
		// Only recorded: the destroy happens below, and only when nothing binds the service.
		while (shadowOf(app).getNextStoppedService() != null) {
			stopRequested = true;
		}
		for (int i = 0; i < starts - binds; i++) {
			if (service == null) {
				createService();
			}
			// A later start cancels an earlier stop request.
			stopRequested = false;
			serviceController.startCommand(0, 1);
		}
		boolean bound = activityController != null && activityController.get().mBounded;
		if (stopRequested && service != null && !bound) {
			serviceController.destroy();
			service = null;
			stopRequested = false;
		}
	}

	/** Lets the main looper run what is due after the given milliseconds. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		// Run after the looper, so starts asked for by the looper's work are handled in the same
		// step.
		runStartedServices();
	}

	/** Queues microphone levels and lets the meter's 20 ms sampler read all of them. */
	public static void hear(Integer... levels) throws InterruptedException {
		synchronized (Microphone.levels) {
			for (Integer level : levels) {
				Microphone.levels.add(level);
			}
		}
		// Waits in real time, since the sampler runs on a timer: at most 500 × 20 ms, that is 10
		// s.
		for (int i = 0; i < 500; i++) {
			synchronized (Microphone.levels) {
				if (Microphone.levels.isEmpty()) {
					break;
				}
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Three more 20 ms periods, so the sample read last is also handled on the main looper.
		Thread.sleep(60);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
