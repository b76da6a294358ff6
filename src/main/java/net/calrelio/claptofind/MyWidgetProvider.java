/*
 * App widget provider that draws the on/off image and, in pushWidgetUpdate, starts or stops
 * ClapMonitoringService according to the static status. Status 1 starts the service if it isn't
 * running. Status 2 or 3 stops it if it is running and isStartingFromStartEnable is false.
 * onEnabled sets status 3 and that flag when the service already runs, so the first update shows
 * the on image without stopping it.
 */
package net.calrelio.claptofind;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider {

	static Context	context;
	/**
	 * Starts at 0, which matches neither branch in pushWidgetUpdate.
	 */
	static int	status;

	public MyWidgetProvider () {
		super ();

	}

	@Override
	public void onUpdate (final Context context , final AppWidgetManager appWidgetManager , final int[] appWidgetIds) {

		final RemoteViews views = new RemoteViews (context.getPackageName () , R.layout.widget_layout);

		if (Utility.isStartingFromStartEnable) {
			views.setImageViewResource (R.id.wigdetImage , R.drawable.widget_icon_on);
		} else {
			views.setImageViewResource (R.id.wigdetImage , R.drawable.widget_icon_off);
		}

		views.setOnClickPendingIntent (R.id.wigdetImage , buildButtonPendingIntent (context));

		MyWidgetProvider.context = context;
		pushWidgetUpdate (context , views);

	}

	public static PendingIntent buildButtonPendingIntent (final Context context) {

		final Intent intent = new Intent ();

		intent.setAction ("com.frimustechnologies.intent.action.CHANGE_PICTURE");
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent
		// for this action.
		return PendingIntent.getBroadcast (context , 0 , intent , PendingIntent.FLAG_UPDATE_CURRENT);

	}

	/**
	 * Pushes the views to the widget and starts or stops the monitoring service according to the widget status
	 */
	public static void pushWidgetUpdate (final Context context , final RemoteViews remoteViews) {
		final ComponentName myWidget = new ComponentName (context , MyWidgetProvider.class);
		final AppWidgetManager manager = AppWidgetManager.getInstance (context);
		manager.updateAppWidget (myWidget , remoteViews);
		// Preferences are initialised before the service-started state is read or written below.
		Utility.initializeSharedPreference (context);
		if (!Utility.isFromServiceToProvider) {
			if(status == 1 && !Utility.isServiceStarted ()) {
				context.startService (new Intent (context , ClapMonitoringService.class));
				Utility.setServiceStarted (true);
			} else if ((status == 2 || status == 3) && Utility.isServiceStarted () && !Utility.isStartingFromStartEnable) {
				context.stopService (new Intent (context , ClapMonitoringService.class));
				Utility.isStartingFromStartEnable = false;
				Utility.setServiceStarted (false);
			}
		} else {
			// One-shot flag: this push consumes it, so the next push applies status again.
			Utility.isFromServiceToProvider = false;
		}

	}

	@Override
	public void onEnabled (final Context context) {
		super.onEnabled (context);
		if (Utility.isServiceStarted ()) {
			status = 3;
			Utility.isStartingFromStartEnable = true;
		} else if (!Utility.isServiceStarted ()) {
			Utility.isStartingFromStartEnable = false;
		}
	}
}
