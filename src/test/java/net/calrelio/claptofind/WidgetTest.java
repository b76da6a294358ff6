/*
 * Puts the app widget on a shadow AppWidgetManager and taps it by sending the provider's button
 * PendingIntent. Each tap should flip the widget picture and start or stop monitoring.
 */
package net.calrelio.claptofind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * Gives the resource id of the drawable on the image view the shadow inflated for the widget.
	 */
	static int picture(ShadowAppWidgetManager widgets, int id) {
		ImageView image = (ImageView) widgets.getViewFor(id).findViewById(R.id.wigdetImage);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** The launcher sends the PendingIntent that the provider set on the picture. */
	static void tap(Context app) throws Exception {
		// Sends a rebuilt PendingIntent in place of the one on the widget, and the idle lets the
		// resulting broadcast be handled.
		MyWidgetProvider.buildButtonPendingIntent(app).send();
		AppHost.idle(10);
	}

	@Test
	public void tapFlipsThePictureAndStartsThenStopsMonitoring() throws Exception {
		// No activity is launched here, so process state is reset directly. A new widget starts
		// with the off picture.
		AppHost.resetProcess();
		Context app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		assertEquals(R.drawable.widget_icon_off, picture(widgets, id));

		tap(app);
		assertEquals(R.drawable.widget_icon_on, picture(widgets, id));
		assertTrue(Utility.isServiceStarted());
		assertTrue(SoundMeter.isMeasuring());

		tap(app);
		assertEquals(R.drawable.widget_icon_off, picture(widgets, id));
		assertFalse(Utility.isServiceStarted());
		assertFalse(SoundMeter.isMeasuring());
	}
}
