/*
 * Drives the main screen through its navigation drawer and the Settings fragment, then checks
 * visibility, the share chooser, saved preferences, the monitoring flags in Utility and
 * SoundMeter, and the shadow AlarmManager's alarms. Each test starts from
 * AppHost.launchConfigured(). choose() picks a drawer row, and ringer() changes the ringer mode
 * and announces the change. In these tests row 0 is home, row 1 Settings, row 2 sharing and row 3
 * Help.
 */
package net.calrelio.claptofind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;

import net.calrelio.claptofind.fragments.navigation.HelpFragment;
import net.calrelio.claptofind.fragments.navigation.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Clicks a row with no item view, passing the row as both position and id. It returns the
	 * fragment in rlContent once queued work has run, so a row that puts no fragment there returns
	 * the previous one or null.
	 */
	static Fragment choose(MainActivity activity, int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, row, row);
		AppHost.idle(10);
		return activity.getSupportFragmentManager().findFragmentById(R.id.rlContent);
	}

	@Test
	public void drawerShowsSettingsHelpAndHomeAndSharesTheBody() {
		MainActivity activity = AppHost.launchConfigured();
		View home = activity.findViewById(R.id.frame_layout);

		Fragment settings = choose(activity, 1);
		assertTrue(settings instanceof Settings);
		assertEquals(View.GONE, home.getVisibility());
		// Going home keeps the Settings fragment and only sets its view to GONE. The next
		// assertion needs that view to exist, since getView() would be null once it was destroyed.
		choose(activity, 0);
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(View.GONE, settings.getView().getVisibility());

		assertTrue(choose(activity, 3) instanceof HelpFragment);
		assertEquals(View.GONE, home.getVisibility());

		choose(activity, 2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Sends RINGER_MODE_CHANGED_ACTION itself rather than relying on setRingerMode to announce the
	 * change, then idles so the broadcast's receivers have run.
	 */
	static void ringer(Context app, int mode) {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		AppHost.idle(10);
	}

	@Test
	public void silentModeOptionStartsMonitoringOnSilentOrVibrateOnly() {
		MainActivity activity = AppHost.launchConfigured();
		Context app = RuntimeEnvironment.getApplication();
		ringer(app, AudioManager.RINGER_MODE_SILENT);
		assertFalse(Utility.isServiceStarted());

		View settings = choose(activity, 1).getView();
		settings.findViewById(R.id.automatic_start_check_box).performClick();
		assertTrue(Utility.getCheckBoxStateFromPreferences(app, app.getString(R.string.enable_on_silent_mode)));
		ringer(app, AudioManager.RINGER_MODE_NORMAL);
		assertFalse(Utility.isServiceStarted());
		ringer(app, AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(Utility.isServiceStarted());
		assertTrue(SoundMeter.isMeasuring());

		settings.findViewById(R.id.automatic_start_check_box).performClick();
		// This test does not check whether unchecking stops monitoring that is already running.
		// The flag is reset by hand, so the last assertion only checks that silent mode no longer
		// starts monitoring.
		Utility.setServiceStarted(false);
		ringer(app, AudioManager.RINGER_MODE_SILENT);
		assertFalse(Utility.isServiceStarted());
	}

	@Test
	public void applyChecksDayAndTimesAndUncheckingCancelsTheAlarms() {
		MainActivity activity = AppHost.launchConfigured();
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		View settings = choose(activity, 1).getView();
		settings.findViewById(R.id.disable_app_check_box).performClick();
		JoinsTest.setTime(activity, settings, R.id.start_time_button, 0, 0);
		JoinsTest.setTime(activity, settings, R.id.stop_time_button, 0, 0);
		settings.findViewById(R.id.apply_button).performClick();
		// No day is chosen and both times are equal, yet the toast is weekdays_failure, so the day
		// check comes first.
		assertEquals(app.getString(R.string.weekdays_failure), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.monday_button).performClick();
		settings.findViewById(R.id.apply_button).performClick();
		assertEquals(app.getString(R.string.time_cannot_be_same), ShadowToast.getTextOfLatestToast());
		assertEquals(0, alarms.getScheduledAlarms().size());

		JoinsTest.setTime(activity, settings, R.id.stop_time_button, 18, 0);
		settings.findViewById(R.id.apply_button).performClick();
		assertEquals(app.getString(R.string.alarm_success), ShadowToast.getTextOfLatestToast());
		// For a run at 10:00, triggers at the next 00:00 and 18:00 would lie 14 h and 8 h ahead,
		// both inside the window the loop below accepts.
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);
		long now = Calendar.getInstance().getTimeInMillis();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// 00:00 has passed today: the first alarm is due tomorrow, not at once.
			assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
		}
		// Days are stored as seven digits, and Monday, the only day chosen, is the second digit.
		assertEquals("0100000", Utility.sharedPreferences.getString(app.getString(R.string.week_days), ""));

		settings.findViewById(R.id.disable_app_check_box).performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());

		// A time picker that the system recreates has lost its views: a time set then is dropped.
		settings.findViewById(R.id.disable_app_check_box).performClick();
		settings.findViewById(R.id.start_time_button).performClick();
		AppHost.idle(10);
		// The picker fragment tagged timePicker is restored after recreate(). No assertion
		// follows, so the test passes as long as onTimeSet, given a null picker view, returns
		// without throwing.
		AppHost.activityController.recreate();
		AppHost.idle(10);
		((Settings.TimePickerFragment) AppHost.activityController.get().getSupportFragmentManager()
				.findFragmentByTag("timePicker")).onTimeSet(null, 7, 45);
	}
}
