/*
 * Callback that receives the receiver and whether the screen turned on.
 */
package net.calrelio.claptofind.ScreenOnOffBroadCast;

public interface ScreenOnOffBroadCastListener {
    public void screenOnOff(ScreenOnOffBroadCast screenOnOffBroadCast, boolean isOn);
}
