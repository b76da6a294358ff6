/*
 * Handles the widget's tap broadcast by flipping the widget image between on and off and
 * rebuilding its click intent. It then hands the views to MyWidgetProvider.pushWidgetUpdate, which
 * may start or stop the service.
 */
package net.calrelio.claptofind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class MyWidgetIntentReceiver extends BroadcastReceiver {

	RemoteViews remoteViews;
	private static int clickCount = 0;

	@Override
	public void onReceive (final Context context , final Intent intent) {
		if (intent.getAction().equals ("com.frimustechnologies.intent.action.CHANGE_PICTURE")) {
			updateWidgetPictureAndButtonListener (context);
		}
	}

	private void updateWidgetPictureAndButtonListener (final Context context) {
		remoteViews = new RemoteViews (context.getPackageName () , R.layout.widget_layout);

		remoteViews.setImageViewResource (R.id.wigdetImage , getImageToSet ());
		remoteViews.setOnClickPendingIntent (R.id.wigdetImage , MyWidgetProvider.buildButtonPendingIntent (context));

		MyWidgetProvider.pushWidgetUpdate (context.getApplicationContext () , remoteViews);
	}

	public int getImageToSet () {
		int returnInt = 0;
		clickCount++;
		// The static counter sets the toggle: the first tap makes it 1 (status 1, on image), the
		// second 2 (status 2, off image). The counter does not check whether the service is
		// actually running.
		if (clickCount % 2 == 1) {
			// While the service-to-provider flag is set, status stays as it is.
			if (!Utility.isFromServiceToProvider) {
				MyWidgetProvider.status = 1;
			}
			Utility.isStartingFromStartEnable = false;
			returnInt = R.drawable.widget_icon_on;
		} else {
			if (!Utility.isFromServiceToProvider) {
				MyWidgetProvider.status = 2;
			}
			Utility.isStartingFromStartEnable = false;
			returnInt = R.drawable.widget_icon_off;
		}
		return returnInt;
	}

}
