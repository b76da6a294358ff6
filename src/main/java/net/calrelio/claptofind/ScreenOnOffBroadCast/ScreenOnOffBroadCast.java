/*
 * Tracks whether the screen is on by receiving the system screen-on and screen-off broadcasts, and
 * passes each change to at most one listener. A single shared instance is built on the first
 * getSharedInstacne call with that call's context. register() and unRegister() attach it to and
 * detach it from that context. destroy() clears the instance, context and listener, so the next
 * getSharedInstacne builds a new one.
 */
package net.calrelio.claptofind.ScreenOnOffBroadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.logger.log.AppLogger;

public class ScreenOnOffBroadCast extends BroadcastReceiver {
    private Context context;
    private static ScreenOnOffBroadCast myInstance;

    /**
     * Static and false at start, so isScreenOn() reports false until the first broadcast arrives
     * after register(), whatever the real screen state is.
     */
    private static boolean isScreenOn = false;

    /**
     * Stops a second registration with the context; unRegister only calls unregisterReceiver while
     * this is true.
     */
    private boolean isRegister = false;

    private ScreenOnOffBroadCastListener listener = null;

    private ScreenOnOffBroadCast(Context context) {
        this.context = context;
        myInstance = this;
    }

    /**
     * Once an instance exists, this returns it and ignores the context argument.
     */
    public static ScreenOnOffBroadCast getSharedInstacne(Context context) {
        if (myInstance == null) {
            myInstance = new ScreenOnOffBroadCast(context);
        }
        return myInstance;
    }

    public void setScreenOnOffListener(ScreenOnOffBroadCastListener liste) {
        this.listener = liste;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than screen on or screen off leaves the state alone and notifies no
        // one.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            isScreenOn = false;
            if (listener != null) {
                listener.screenOnOff(this, false);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            isScreenOn = true;
            if (listener != null) {
                listener.screenOnOff(this, true);
            }
        }
    }

    public void register() {
        if (!isRegister) {
            final IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(this, intentFilter);
            isRegister = true;
            AppLogger.d("ScreenOnOff", "Register");
        }
    }

    public void unRegister() {
        if (isRegister) {
            context.unregisterReceiver(myInstance);
        }
        AppLogger.d("ScreenOnOff", "unRegister");
        isRegister = false;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public static boolean isScreenOn() {
        return isScreenOn;
    }

    /**
     * Only drops references; it does not unregister the receiver.
     */
    public void destroy() {
        myInstance = null;
        context = null;
        listener = null;
    }
}
