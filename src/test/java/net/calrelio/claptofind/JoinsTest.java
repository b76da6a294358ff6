/*
 * Checks how the main screen's buttons and the Settings schedule reach the rest of the app. The
 * tests cover the help dialog, the ringtone picker's result, and the alarms that switch monitoring
 * off and back on. Schedules go in through the real Settings fragment by clicking its check box,
 * day buttons, time pickers and apply button. The scheduled alarms are then fired by sending their
 * pending intents.
 */
package net.calrelio.claptofind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;

import net.calrelio.claptofind.fragments.navigation.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class JoinsTest {

	/**
	 * Indexed as Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and 6 is Saturday.
	 */
	static final int[] DAY_BUTTONS = { R.id.sunday_button, R.id.monday_button, R.id.tuesday_button,
			R.id.wednesday_button, R.id.thursday_button, R.id.friday_button, R.id.saturday_button };

	@Test
	public void helpButtonShowsTheDialogAndHidesOnOffUntilCancelled() {
		MainActivity activity = AppHost.launchConfigured();
		View onOff = activity.findViewById(R.id.buttonon_off);

		activity.findViewById(R.id.buttonHelp).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(help.findViewById(R.id.layoutHelpContent) != null);
		// While the help dialog shows, the on/off button is hidden, and cancelling the dialog
		// makes it visible again.
		assertEquals(View.INVISIBLE, onOff.getVisibility());

		help.cancel();
		AppHost.idle(10);
		assertEquals(View.VISIBLE, onOff.getVisibility());
	}

	@Test
	public void pickedRingtoneIsSavedAndShown() {
		MainActivity activity = AppHost.launchConfigured();
		activity.findViewById(R.id.buttonSearchRingtone).performClick();
		// The search button asks for a ringtone through the system picker and waits for its
		// result.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// The player must know this tone's media info before the picked tone can be loaded.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), Utility.getTheSongSelected());
		String title = RingtoneManager.getRingtone(activity, tone).getTitle(activity);
		// The screen shows the tone's title as RingtoneManager reports it, not its URI.
		assertEquals(title, ((TextView) activity.findViewById(R.id.textviewRingtoneText)).getText().toString());
	}

	/** Applies a schedule in the Settings fragment for the given week days (0 = Sunday). */
	static View applySchedule(MainActivity activity, int... days) {
		// Drawer position 1 is Settings, the same row MainActivityTest checks by its text.
		activity.selectDrawerItem(1);
		AppHost.idle(10);
		Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.rlContent);
		assertTrue(settings instanceof Settings);
		View view = settings.getView();
		CheckBox disable = (CheckBox) view.findViewById(R.id.disable_app_check_box);
		// A click toggles the box, so it is only clicked when unchecked. The schedule needs it
		// checked.
		if (!disable.isChecked()) {
			disable.performClick();
		}
		for (int day : days) {
			view.findViewById(DAY_BUTTONS[day]).performClick();
		}
		// The schedule window runs from 09:00 to 17:30.
		setTime(activity, view, R.id.start_time_button, 9, 0);
		setTime(activity, view, R.id.stop_time_button, 17, 30);
		view.findViewById(R.id.apply_button).performClick();
		return view;
	}

	static void setTime(MainActivity activity, View settings, int button, int hour, int minute) {
		settings.findViewById(button).performClick();
		AppHost.idle(10);
		Settings.TimePickerFragment picker = (Settings.TimePickerFragment)
				activity.getSupportFragmentManager().findFragmentByTag("timePicker");
		// Calls the picker's listener directly with the wanted time instead of working the
		// dialog's controls.
		picker.onTimeSet(null, hour, minute);
		picker.dismiss();
		AppHost.idle(10);
	}

	static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// Sending the pending intent delivers the alarm's broadcast, and the idle then runs any
		// service start it asked for.
		alarm.operation.send();
		AppHost.idle(10);
	}

	@Test
	public void scheduledAlarmsStopAndRestartMonitoringOnChosenDaysOnly() throws Exception {
		MainActivity activity = AppHost.launchConfigured();
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Gives 0 for Sunday up to 6 for Saturday. On a Saturday, tomorrow wraps to (6 + 1) % 7 =
		// 0, Sunday.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		applySchedule(activity, (today + 1) % 7);
		// Even when today is not chosen, applying posts two alarms, one for each end of the
		// window.
		assertEquals(2, alarms.getScheduledAlarms().size());
		applySchedule(activity, today);
		ShadowAlarmManager.ScheduledAlarm start = null;
		ShadowAlarmManager.ScheduledAlarm stop = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The StartTime alarm opens the window, which stops monitoring. The other alarm closes
			// it and restarts monitoring, as the assertions below show.
			if ("StartTime".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				start = alarm;
			} else {
				stop = alarm;
			}
		}
		// The alarms wake the app in the background, in a process whose preferences are not loaded.
		AppHost.activityController.pause().stop();
		Utility.sharedPreferences = null;
		fire(stop);
		assertTrue(SoundMeter.isMeasuring());
		fire(start);
		assertFalse(SoundMeter.isMeasuring());

		// With no week day chosen, the stop alarm no longer restarts monitoring.
		Utility.addWeekDaysToPreferences(app, app.getString(R.string.week_days), new int[7]);
		fire(stop);
		assertFalse(SoundMeter.isMeasuring());
	}
}
