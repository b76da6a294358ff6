/*
 * Callback that receives the panel and its new state, SLIDEUP or SLIDEDOWN.
 */
package net.calrelio.claptofind.bottom_slide_view_controller;

public interface BottomSlidingViewListener {
    public void bottomSlideViewChangeState(BottomSlidingView slidingView, int sedDownSlideUpSliding);
}
