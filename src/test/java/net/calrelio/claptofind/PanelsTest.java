/*
 * Exercises the bottom panels of a configured main screen: the alert settings (volume, sound,
 * vibration, flash and ring timeout), the sensitivity panel with its ring test, and the sliding of
 * the alert settings panel. Input comes as clicks and seek bar releases. Results are read from
 * Utility's stored choices, system volumes, toasts, notifications and the resource ids of button
 * backgrounds.
 */
package net.calrelio.claptofind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import net.calrelio.claptofind.bottom_slide_view_controller.BottomSlidingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	/**
	 * setProgress reports a change not made by the user, so this then calls onStopTrackingTouch as
	 * a lifting finger would. The tests expect the choice to be saved at that point.
	 */
	static void release(SeekBar seekBar, int progress) {
		seekBar.setProgress(progress);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	/**
	 * Gives the resource id the view's background was inflated from, so button states compare as
	 * drawable ids.
	 */
	static int background(MainActivity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void alertSettingsSaveVolumeModesAndTimeout() {
		MainActivity activity = AppHost.launchConfigured();
		release((SeekBar) activity.findViewById(R.id.seekbarVolume), 5);
		assertEquals(5, Utility.getTheVolChoiceApp());
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		View sound = activity.findViewById(R.id.buttonSound);
		View vibrate = activity.findViewById(R.id.buttonVibration);
		assertEquals(Utility.SOUND_AND_VIBRATE, Utility.getTheAlertModeChoice());
		sound.performClick();
		assertEquals(Utility.VIBRATE_ONLY, Utility.getTheAlertModeChoice());
		sound.performClick();
		vibrate.performClick();
		assertEquals(Utility.SOUND_ONLY, Utility.getTheAlertModeChoice());
		// In this sequence, tapping sound when vibration is already off keeps SOUND_ONLY, so
		// sound, the last mode left, stays on.
		sound.performClick();
		assertEquals(Utility.SOUND_ONLY, Utility.getTheAlertModeChoice());
		assertEquals(R.drawable.button_unselected, background(activity, R.id.buttonSound));

		// The host reports no flash, so the tap gives the toast and the stored choice stays false,
		// though the background still turns to button_selected.
		activity.findViewById(R.id.buttonFlash).performClick();
		assertEquals("Flash Light is not available", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.button_selected, background(activity, R.id.buttonFlash));
		assertFalse(Utility.getFlashChoice());

		activity.findViewById(R.id.buttonWatch10sec).performClick();
		assertEquals(10, Utility.getTheRingtoneTimeoutChoice());
		assertEquals(R.drawable.watch_10_min_selected, background(activity, R.id.buttonWatch10sec));
		assertEquals(R.drawable.watch_25_min, background(activity, R.id.buttonWatch25sec));
		// A second tap keeps the timeout selected, so these buttons do not toggle.
		activity.findViewById(R.id.buttonWatch10sec).performClick();
		assertEquals(R.drawable.watch_10_min_selected, background(activity, R.id.buttonWatch10sec));
	}

	@Test
	public void sensitivityPanelSavesAmplitudeAndRingTestRingsUntilTappedOrPressedAgain() throws Exception {
		MainActivity activity = AppHost.launchConfigured();
		release((SeekBar) activity.findViewById(R.id.seekbarSensitivity), 50);
		assertEquals(Utility.getValueFromPercent(6, 50, true), Utility.getRealAmpChoice(), 0.001f);

		Button check = (Button) activity.findViewById(R.id.buttonDetect);
		// Starting the ring test starts measuring, hides the button and raises the music stream to
		// its maximum volume.
		check.performClick();
		assertTrue(SoundMeter.isMeasuring());
		assertEquals(View.INVISIBLE, check.getVisibility());
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		ClapMonitoringTest.threeClaps();
		assertEquals("Clap Detected", ShadowToast.getTextOfLatestToast());
		SoundMeter meter = SoundMeter.getInstance(activity);
		assertTrue(meter.isRingPlaying);
		assertFalse(SoundMeter.isMeasuring());
		assertEquals(View.VISIBLE, check.getVisibility());

		NotificationManager notifications =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ring posts a notification. Sending its content intent, as tapping it would, stops
		// the ring and clears all notifications.
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		AppHost.idle(10);
		assertFalse(meter.isRingPlaying);
		assertEquals(0, shadowOf(notifications).size());

		check.performClick();
		ClapMonitoringTest.threeClaps();
		assertTrue(meter.isRingPlaying);
		// Pressing the button while the ring plays also stops it and restores the button's label.
		check.performClick();
		assertFalse(meter.isRingPlaying);
		assertEquals(activity.getString(R.string.bottom_menu_sens_button_detect), check.getText().toString());
	}

	@Test
	public void captionTapSlidesPanelUpHidingTheOtherAndOnOffThenDown() {
		MainActivity activity = AppHost.launchConfigured();
		View caption = activity.findViewById(R.id.textViewAlertSettingsCaption);
		View onOff = activity.findViewById(R.id.buttonon_off);
		View sensitivity = activity.findViewById(R.id.sensitivityLayout);

		// A one-element array lets the anonymous listener count its calls.
		final int[] ended = new int[1];
		BottomSlidingView panel = ReflectionHelpers.getField(activity, "bottomSlideRingtoneSettings");
		panel.slideDown(new BottomSlidingView.AnimationEndListener() {
			@Override
			public void animationEnd() {
				ended[0]++;
			}
		});
		// The listener has already run once when slideDown returns, with no idle in between. The
		// caption's later slide down does not call it again, so the count stays 1.
		assertEquals(1, ended[0]);

		// After 400 ms of idle, the caption tap has slid the panel up: the other controls are
		// hidden and settingsLayout's bottom margin is 0.
		AppHost.press(caption);
		AppHost.idle(400);
		assertEquals(View.INVISIBLE, onOff.getVisibility());
		assertEquals(View.INVISIBLE, sensitivity.getVisibility());
		assertEquals(0, ((android.widget.RelativeLayout.LayoutParams)
				activity.findViewById(R.id.settingsLayout).getLayoutParams()).bottomMargin);

		AppHost.press(caption);
		AppHost.idle(400);
		assertEquals(View.VISIBLE, onOff.getVisibility());
		assertEquals(View.VISIBLE, sensitivity.getVisibility());
		assertEquals(1, ended[0]);
	}
}
