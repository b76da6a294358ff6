package net.calrelio.claptofind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Microphone.class)
public class MainActivityTest {

	@Test
	public void startShowsMainScreenSplashAndCountsLaunch() {
		MainActivity activity = AppHost.launch();

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(4, drawer.getAdapter().getCount());
		assertEquals("Settings", ((net.calrelio.claptofind.adapters.model.Model) drawer.getAdapter().getItem(1)).getValue());
		assertNotNull(activity.findViewById(R.id.buttonon_off));
		assertNotNull(activity.findViewById(R.id.settingsLayout));
		assertNotNull(activity.findViewById(R.id.sensitivityLayout));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adview).getVisibility());
		assertEquals(1, activity.getSharedPreferences("rating_handler", 0).getInt("launch_count", 0));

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

		AppHost.press(onOff);
		assertTrue(Utility.isServiceStarted());
		assertTrue(SoundMeter.isMeasuring());
		assertEquals("Clap monitoring is on", ShadowToast.getTextOfLatestToast());

		AppHost.press(onOff);
		assertFalse(Utility.isServiceStarted());
		assertFalse(SoundMeter.isMeasuring());
		assertEquals(R.drawable.disable, shadowOf(onOff.getBackground()).getCreatedFromResId());
		assertEquals("Clap monitoring is off", ShadowToast.getTextOfLatestToast());
	}
}
