/*
 * Exercises MainActivity through its real lifecycle. The tests cover first launch and the splash,
 * the on/off button with a free or busy microphone, and the quit dialog from the back key. They
 * also cover the remove-ads purchase path and the app's media volume. Each test starts through
 * AppHost, which resets static state and runs the service starts the activity asks for. Monitoring
 * state can therefore be read from SoundMeter and Utility after each step.
 */
package net.calrelio.claptofind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsMainScreenSplashAndCountsLaunch() {
		MainActivity activity = AppHost.launch();

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The drawer has four rows, and the second one is Settings.
		assertEquals(4, drawer.getAdapter().getCount());
		assertEquals("Settings", ((net.calrelio.claptofind.adapters.model.Model) drawer.getAdapter().getItem(1)).getValue());
		assertNotNull(activity.findViewById(R.id.buttonon_off));
		assertNotNull(activity.findViewById(R.id.settingsLayout));
		assertNotNull(activity.findViewById(R.id.sensitivityLayout));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adview).getVisibility());
		// Each launch adds one to launch_count in the rating_handler preferences, so a reset
		// process reads 1 after its first launch.
		assertEquals(1, activity.getSharedPreferences("rating_handler", 0).getInt("launch_count", 0));

		// The launch opens SplashScreen, which finishes itself between 2.9 and 3.1 seconds later.
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		Activity splashScreen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
		AppHost.idle(2900);
		assertFalse(splashScreen.isFinishing());
		AppHost.idle(200);
		assertTrue(splashScreen.isFinishing());
	}

	@Test
	public void onOffButtonStartsAndStopsListening() {
		MainActivity activity = AppHost.launchConfigured();
		Button onOff = (Button) activity.findViewById(R.id.buttonon_off);
		assertEquals(View.VISIBLE, onOff.getVisibility());

		// The first press starts the service and the meter. The second press stops both and shows
		// the disabled picture.
		AppHost.press(onOff);
		assertTrue(Utility.isServiceStarted());
		assertTrue(SoundMeter.isMeasuring());
		assertEquals("Clap monitoring is on", ShadowToast.getTextOfLatestToast());

		AppHost.press(onOff);
		assertFalse(Utility.isServiceStarted());
		assertFalse(SoundMeter.isMeasuring());
		assertEquals(R.drawable.disable, shadowOf(onOff.getBackground()).getCreatedFromResId());
		assertEquals("Clap monitoring is off", ShadowToast.getTextOfLatestToast());

		// A busy microphone makes setAudioSource throw. The button reports this in a toast and
		// leaves monitoring off.
		AppHost.Microphone.busy = true;
		AppHost.press(onOff);
		assertEquals("MIC already in use.", ShadowToast.getTextOfLatestToast());
		assertFalse(Utility.isServiceStarted());
		assertFalse(SoundMeter.isMeasuring());
	}

	static Dialog back(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void backKeyWithMonitoringOffAsksToQuitAndYesQuitsSettingTheWidgetOff() {
		MainActivity activity = AppHost.launchConfigured();
		AppWidgetManager manager = AppWidgetManager.getInstance(activity);
		// A widget showing the on picture lets the test see that quitting switches it to off.
		int widget = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		RemoteViews on = new RemoteViews(activity.getPackageName(), R.layout.widget_layout);
		on.setImageViewResource(R.id.wigdetImage, R.drawable.widget_icon_on);
		manager.updateAppWidget(widget, on);

		KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Volume keys are not consumed, so the system still handles them.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeUp));
		Dialog quit = back(activity);
		assertTrue(quit.isShowing());
		assertEquals(activity.getString(R.string.quit_app_text_for_disable), text(quit, R.id.textviewMessage));
		// With monitoring off, the dialog shows the disable text, and Yes finishes the activity.
		quit.findViewById(R.id.buttonYes).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(R.drawable.widget_icon_off, WidgetTest.picture(shadowOf(manager), widget));
	}

	@Test
	public void backKeyWithMonitoringOnAndNoStopsMonitoringAndQuits() {
		MainActivity activity = AppHost.launchConfigured();
		AppHost.press(activity.findViewById(R.id.buttonon_off));
		Dialog quit = back(activity);
		assertEquals(activity.getString(R.string.quit_app_text), text(quit, R.id.textviewMessage));
		assertEquals(activity.getString(R.string.quit_app_text_subtitle), text(quit, R.id.textview_quit_alert_subtitle));
		// With monitoring on, the dialog adds a subtitle. No also finishes, and once the activity
		// is destroyed and started services run, monitoring is off.
		quit.findViewById(R.id.buttonNo).performClick();
		assertTrue(activity.isFinishing());
		AppHost.activityController.pause().stop().destroy();
		AppHost.idle(10);
		assertFalse(SoundMeter.isMeasuring());
		assertFalse(Utility.isServiceStarted());
		// A new activity reads the stopped state and shows the disabled picture.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.disable,
				shadowOf(again.findViewById(R.id.buttonon_off).getBackground()).getCreatedFromResId());
	}

	@Test
	public void removeAdsAnswersUnpaidUnlessTheStandInSaysAlreadyOwned() {
		MainActivity activity = AppHost.launchConfigured();
		View ads = activity.findViewById(R.id.adview);
		String key = activity.getString(R.string.remove_ads);
		// With the default billing response the purchase changes nothing: ads stay visible and no
		// flag is stored.
		activity.buyClick();
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertFalse(Utility.getAdRemovedPurchased(activity, key));

		// With response 7, buyClick treats the item as already owned. It hides the ads, shows the
		// already-purchased dialog and saves the flag.
		IabHelper.setResponseForTests(7);
		activity.buyClick();
		assertEquals(View.GONE, ads.getVisibility());
		Dialog owned = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.already_purchased), text(owned, android.R.id.message));
		assertTrue(Utility.getAdRemovedPurchased(activity, key));

		// The saved flag keeps the ads hidden on the next launch.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.adview).getVisibility());
	}

	@Test
	public void resumeAppliesTheAppVolumeAndPauseGivesThePhoneItsOwnBack() {
		MainActivity activity = AppHost.launchConfigured();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		AppHost.activityController.pause();
		// The phone's own music volume of 9 is set while paused. Resume must then apply the app's
		// choice of 4, and the next pause must put 9 back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Utility.setTheVolChoiceApp(4);
		AppHost.activityController.resume();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		AppHost.activityController.pause();
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
