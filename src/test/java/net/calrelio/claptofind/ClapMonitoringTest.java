/*
 * Drives the clap detector end to end. Each test launches a configured app and presses the on/off
 * button so the service starts measuring. It then queues microphone levels through AppHost.hear,
 * and the meter samples one of them every 20 ms. The assertions check the clap count and the
 * alert's ring, vibration, flash, wake lock and notification. They also check how the ring ends
 * under each timeout choice.
 */
package net.calrelio.claptofind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClapMonitoringTest {

	/**
	 * The largest level getMaxAmplitude reports, while Q is silence, so a CLAP between Qs is one
	 * sharp rise.
	 */
	static final Integer CLAP = 32767;
	static final Integer Q = 0;

	/**
	 * Every test here starts from this configured, monitoring app, and the assert fails early if
	 * the press did not start the meter.
	 */
	static MainActivity monitoring() {
		MainActivity activity = AppHost.launchConfigured();
		AppHost.press(activity.findViewById(R.id.buttonon_off));
		assertTrue(SoundMeter.isMeasuring());
		return activity;
	}

	/**
	 * The claps are nine samples apart, about 180 ms at the 20 ms sampler, which is close enough
	 * for the meter to count all three and raise the alert.
	 */
	static void threeClaps() throws InterruptedException {
		AppHost.hear(Q, Q, CLAP, Q, Q, Q, Q, Q, Q, Q, Q, CLAP, Q, Q, Q, Q, Q, Q, Q, Q, CLAP, Q, Q);
	}

	@Test
	public void threeClapsRaiseTheAlertAndANotificationTapStopsTheRing() throws Exception {
		MainActivity activity = monitoring();
		NotificationManager notifications =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// A single spike raises no alert, so no notification is posted yet.
		AppHost.hear(Q, Q, Q, 8000, Q, Q, Q, Q);
		assertEquals(0, shadowOf(notifications).size());

		// The flash only blinks when the phone reports a camera flash and the flash choice is on,
		// so both are set before the claps.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Utility.setFlashChoice(true);
		threeClaps();
		SoundMeter meter = SoundMeter.getInstance(activity);
		FlashHandling flash = ReflectionHelpers.getField(meter, "flashHandling");
		assertTrue(flash.threadBlinking.isAlive());
		assertEquals(1, shadowOf(notifications).size());
		assertTrue(meter.isRingPlaying);
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		Notification alert = shadowOf(notifications).getAllNotifications().get(0);
		assertNotNull(alert.contentIntent);
		// Sending the content intent is what a tap on the notification does. It must stop the
		// ring, clear the notification and release the wake lock.
		alert.contentIntent.send();
		AppHost.idle(10);
		assertFalse(meter.isRingPlaying);
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The blinking has ended before the camera is released.
		assertFalse(flash.threadBlinking.isAlive());
	}

	@Test
	public void onlySharpRisesCountAndClapsMustFollowClosely() throws Exception {
		MainActivity activity = monitoring();
		SoundMeter meter = SoundMeter.getInstance(activity);
		// A steady climb to full level never counts, even though it ends on two maximum samples.
		AppHost.hear(Q, 6000, 12000, 18000, 24000, 30000, 32767, 32767, Q, Q);
		assertEquals(0, meter.countOfClaps);
		AppHost.hear(Q, Q, Q, Q, Q, Q, Q, CLAP, Q, Q, Q, Q, Q, Q, Q, Q, CLAP, Q);
		assertEquals(2, meter.countOfClaps);
		// After 700 ms of quiet the unfinished count lapses back to zero, so a lone later clap
		// starts again from one.
		AppHost.idle(700);
		assertEquals(0, meter.countOfClaps);
		AppHost.hear(Q, Q, Q, Q, Q, Q, Q, Q, CLAP, Q);
		assertEquals(1, meter.countOfClaps);
		assertFalse(meter.isRingPlaying);
		AppHost.idle(700);
		// Two loud samples in a row count as one clap, not two.
		AppHost.hear(Q, Q, Q, Q, Q, Q, Q, Q, CLAP, CLAP, Q);
		assertEquals(1, meter.countOfClaps);
	}

	@Test
	public void timedRingStopsAfterItsSecondsAndListeningResumesWhenTheScreenGoesOff() throws Exception {
		MainActivity activity = monitoring();
		Utility.setTheRingtoneTimeoutChoice(5);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.idle(10);
		threeClaps();
		SoundMeter meter = SoundMeter.getInstance(activity);
		assertTrue(meter.isRingPlaying);
		// The five-second ring is still playing at 4 s and has stopped by 5.5 s. Because the
		// screen was on, the meter stays stopped afterwards.
		AppHost.idle(4000);
		assertTrue(meter.isRingPlaying);
		AppHost.idle(1500);
		assertFalse(meter.isRingPlaying);
		assertFalse(SoundMeter.isMeasuring());
		// The screen-off broadcast reaches the service's listener, which restarts measuring.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHost.idle(10);
		assertTrue(SoundMeter.isMeasuring());
	}

	@Test
	public void ringFromPhoneModeRingsOnAndClapModeStopsOnTheNextClaps() throws Exception {
		MainActivity activity = monitoring();
		SoundMeter meter = SoundMeter.getInstance(activity);
		Utility.setTheRingtoneTimeoutChoice(Utility.FROM_PHONE);
		threeClaps();
		assertTrue(meter.isRingPlaying);
		// With FROM_PHONE the ring is still playing at 31 s, past the 30 s the player reports for
		// the default ringtone, so only pauseSong ends it.
		AppHost.idle(31000);
		assertTrue(meter.isRingPlaying);
		meter.pauseSong();

		// The song has ended before the pause: the next alert plays the newly chosen one.
		Uri tone = Uri.parse("content://media/internal/audio/media/9");
		DataSource song = DataSource.toDataSource(activity, tone);
		ShadowMediaPlayer.addMediaInfo(song, new ShadowMediaPlayer.MediaInfo(30000, 0));
		Utility.setTheSongSelected(tone.toString());
		// ON_CLAP leaves the ring playing until a later burst of claps.
		Utility.setTheRingtoneTimeoutChoice(Utility.ON_CLAP);
		threeClaps();
		assertTrue(meter.isRingPlaying);
		// The player now holds the newly chosen tone, not the default ringtone.
		assertEquals(song, shadowOf(meter.mediaPlayerInstance).getDataSource());
		AppHost.idle(3100);
		// After just over three seconds, three more claps stop the ring while measuring goes on.
		threeClaps();
		assertFalse(meter.isRingPlaying);
		assertTrue(SoundMeter.isMeasuring());
	}
}
