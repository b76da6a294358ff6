/*
 * Follows the first-launch tutorial: a help pager of five pages, whose last page starts a
 * three-second countdown to configuration. There, a measured clap is either confirmed and saved or
 * leads to a retry dialog. Here AppHost.idle's argument acts as milliseconds of scheduled time,
 * and leaving the page or showing the on/off button cancels the countdown.
 */
package net.calrelio.claptofind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	/**
	 * Jumps straight to page 4, the last of five, without scrolling, then idles.
	 */
	static ViewPager lastPage(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerHelp);
		pager.setCurrentItem(4, false);
		AppHost.idle(10);
		return pager;
	}

	@Test
	public void pagerFollowsPagesAndLastPageStartsConfigurationUntilLeft() {
		MainActivity activity = AppHost.launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerHelp);
		TextView line = (TextView) activity.findViewById(R.id.textviewhelpText);
		String[] help = activity.getResources().getStringArray(R.array.help_text);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPager).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonon_off).getVisibility());
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(help[0], line.getText().toString());
		pager.setCurrentItem(2, false);
		assertEquals(help[2], line.getText().toString());

		lastPage(activity);
		assertEquals("Configuration will be started in 3 sec", ShadowToast.getTextOfLatestToast());
		// The countdown has not fired after 2900 ms but has after 3100 ms, matching the 3 s in the
		// toast.
		AppHost.idle(2900);
		assertFalse(SoundMeter.isMeasuring());
		AppHost.idle(200);
		assertTrue(ClapToStart.isConfiguring);
		assertTrue(SoundMeter.isMeasuring());

		// Leaving the last page stops measuring and configuring and shows the interrupted toast.
		pager.setCurrentItem(3, false);
		assertFalse(SoundMeter.isMeasuring());
		assertFalse(ClapToStart.isConfiguring);
		assertEquals("Configuration has been interrupted", ShadowToast.getTextOfLatestToast());

		lastPage(activity);
		AppHost.idle(1000);
		// Showing the on/off button one second into the countdown cancels it, so past the 3 s mark
		// nothing has started.
		activity.showEnableDisableButton(true);
		AppHost.idle(3000);
		assertFalse(SoundMeter.isMeasuring());
		assertFalse(ClapToStart.isConfiguring);
	}

	@Test
	public void loudClapConfirmedSavesSensitivityAndStartsMonitoring() throws Exception {
		MainActivity activity = AppHost.launch();
		lastPage(activity);
		AppHost.idle(3000);
		TextView countDown = (TextView) activity.findViewById(R.id.layout_claptostart_countdown);
		assertEquals(View.VISIBLE, countDown.getVisibility());
		assertTrue(countDown.getText().toString().startsWith(activity.getString(R.string.waiting_claps)));

		AppHost.hear(0, 0, 32767, 0);
		AppHost.finishMeasurement();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.buttonYes).performClick();
		AppHost.idle(10);

		// The saved maximum is the loudest reading, 32767, divided by 2700 and then by 2, about
		// 6.07.
		assertEquals(32767 / 2700f / 2, Utility.getMaxAmplitude(), 0.01f);
		assertTrue(Utility.isServiceStarted());
		assertTrue(SoundMeter.isMeasuring());
		// Confirming also clears the help status and swaps the pager for the on/off button.
		assertFalse(Utility.getHelpStatus());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutPager).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonon_off).getVisibility());
	}

	@Test
	public void weakClapShowsTheRetryDialog() throws Exception {
		MainActivity activity = AppHost.launch();
		lastPage(activity);
		AppHost.idle(3000);
		// A quieter peak of 4000 brings up the retry dialog, and monitoring stays off.
		AppHost.hear(0, 4000, 4000, 0);
		AppHost.finishMeasurement();
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		assertNotNull(retry.findViewById(R.id.buttonRetry));
		assertFalse(Utility.isServiceStarted());
	}
}
