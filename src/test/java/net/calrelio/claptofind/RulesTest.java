/*
 * Checks Utility's rules directly: percent and amplitude conversion, amplitude clamping, week-day
 * storage, the widget receiver's on/off alternation, and how refresh shows each alert mode code.
 * Each test begins from reset process state and freshly initialized preferences, since Utility
 * holds its preferences in a static field.
 */
package net.calrelio.claptofind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void freshPreferences() {
		AppHost.resetProcess();
		Utility.initializeSharedPreference(RuntimeEnvironment.getApplication());
	}

	@Test
	public void percentAndAmplitudeConvertBothWays() {
		// At 50 % of 9, the two directions give 3.15 and 5.85, which add up to 9. Reading an 80 %
		// value back gives 80 in the same direction and 20 in the other.
		assertEquals(3.15f, Utility.getValueFromPercent(9, 50, false), 0.001f);
		assertEquals(5.85f, Utility.getValueFromPercent(9, 50, true), 0.001f);
		assertEquals(80, Utility.getPercentFromValue(Utility.getValueFromPercent(9, 80, true), 9, true), 1);
		assertEquals(20, Utility.getPercentFromValue(Utility.getValueFromPercent(9, 80, true), 9, false), 1);
	}

	@Test
	public void amplitudeChoiceIsClampedAndMaximumCapped() {
		// Choices are clamped to the range 2 to 9: 1 gives 2, 12 gives 9, and 4.5 is kept.
		Utility.setTheAmpChoice(1);
		assertEquals(2f, Utility.getTheAmpChoice(), 0f);
		Utility.setTheAmpChoice(12);
		assertEquals(9f, Utility.getTheAmpChoice(), 0f);
		Utility.setTheAmpChoice(4.5f);
		assertEquals(4.5f, Utility.getTheAmpChoice(), 0f);

		// A maximum of 20 is capped at 9. The real choice then equals 5.85, the value
		// getValueFromPercent gives at 50 % of 9.
		Utility.setMaxAmplitude(20);
		assertEquals(9f, Utility.getMaxAmplitude(), 0f);
		assertEquals(5.85f, Utility.getRealAmpChoice(), 0.001f);
		assertEquals(5, Utility.getDefaultAmplitude());
	}

	@Test
	public void louderMaximumKeepsTheRelativeSensitivity() {
		Utility.setMaxAmplitude(6);
		Utility.setTheAmpChoice(Utility.getValueFromPercent(6, 30, true));
		// Raising the maximum from 6 to 12, which is capped at 9, rescales the choice so it stays
		// near 30 %, within 0.07.
		Utility.detectNewChangeMax(12);
		assertEquals(9f, Utility.getMaxAmplitude(), 0f);
		assertEquals(Utility.getValueFromPercent(9, 30, true), Utility.getRealAmpChoice(), 0.07f);
	}

	@Test
	public void weekDaysRoundTripAsDigits() {
		Context app = RuntimeEnvironment.getApplication();
		assertArrayEquals(new int[7], Utility.getWeekDaysForAlarm(app.getResources()));
		int[] days = { 0, 1, 0, 1, 0, 0, 1 };
		AppHost.resetProcess(); // saving the days is a new process's first preferences call
		Utility.addWeekDaysToPreferences(app, app.getString(R.string.week_days), days);
		assertArrayEquals(days, Utility.getWeekDaysForAlarm(app.getResources()));
	}

	@Test
	public void widgetReceiverAlternatesOnAndOff() {
		MyWidgetIntentReceiver receiver = new MyWidgetIntentReceiver();
		// Each call flips the static MyWidgetProvider.status, 1 for on and 2 for off. With
		// isFromServiceToProvider set, a new receiver returns the on image and leaves the status
		// at 2.
		assertEquals(R.drawable.widget_icon_on, receiver.getImageToSet());
		assertEquals(1, MyWidgetProvider.status);
		assertEquals(R.drawable.widget_icon_off, receiver.getImageToSet());
		assertEquals(2, MyWidgetProvider.status);
		Utility.isFromServiceToProvider = true;
		assertEquals(R.drawable.widget_icon_on, new MyWidgetIntentReceiver().getImageToSet());
		assertEquals(2, MyWidgetProvider.status);
	}

	@Test
	public void refreshReadsTheAlertModeCodesBack() {
		MainActivity activity = AppHost.launchConfigured();
		int[][] modes = { { Utility.SOUND_ONLY, R.drawable.button_unselected },
				{ Utility.VIBRATE_ONLY, R.drawable.button_selected },
				{ Utility.SOUND_AND_VIBRATE, R.drawable.button_unselected },
				{ Utility.NO_SOUND_AND_VIBRATE, R.drawable.button_selected } };
		// Each row pairs a mode code with the sound button background that refresh should show.
		for (int[] mode : modes) {
			Utility.setTheAlertModeChoice(mode[0]);
			activity.getRingtoneSettigView().refresh();
			assertEquals(mode[1], PanelsTest.background(activity, R.id.buttonSound));
		}
	}
}
