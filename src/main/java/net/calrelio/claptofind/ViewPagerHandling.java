/*
 * Runs the help pager: it attaches the slide adapter and circle indicator, and shows the matching
 * entry of a string array as each page is selected. Selecting page index 4 starts a three-second
 * countdown that asks the adapter's ClapToStart object to begin configuration. Leaving that page
 * cancels the countdown or any configuration already running. hide and show switch the pager
 * layout against the bottom sliding view and record the help state through Utility, whose store
 * must already be initialized.
 */
package net.calrelio.claptofind;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.logger.log.Log;
import com.viewpagerindicator.CirclePageIndicator;

import net.calrelio.claptofind.adapters.ScreenSlidePagerAdapter;
import net.calrelio.claptofind.bottom_slide_view_controller.BottomSlidingView;

public class ViewPagerHandling implements ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    private Activity parentActivity;
    private BottomSlidingView slidingView;
    private RelativeLayout parentLayout;
    private TextView textViewHelp;
    private boolean isHidden;
    private String[] helpText;
    /**
     * Static, so a countdown started by one instance can be seen and cancelled by any other.
     */
    private static CountDownTimer timer;


    public ViewPagerHandling(Activity acti, BottomSlidingView slidingView) {
        viewPager = (ViewPager) acti.findViewById(R.id.viewPagerHelp);


        // The cast requires the activity to be a FragmentActivity.
        viewPager.setAdapter(new ScreenSlidePagerAdapter(((FragmentActivity) acti).getSupportFragmentManager(), acti));
        parentActivity = acti;
        this.slidingView = slidingView;

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) acti.findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setOnPageChangeListener(this);

        parentLayout = (RelativeLayout) acti.findViewById(R.id.layoutPager);
        helpText = acti.getResources().getStringArray(R.array.help_text);
        textViewHelp = (TextView) acti.findViewById(R.id.textviewhelpText);
        // helpText needs one entry per pager page, because onPageSelected indexes it by page
        // number; the first entry is shown at start.
        textViewHelp.setText(helpText[0]);
        setFonts();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pageNumber) {
        textViewHelp.setText(helpText[pageNumber]);
        boolean intrupted = false;
        // On page index 4, a new countdown is created only when no configuration is already
        // running.
        if (pageNumber == 4) {
            if (!ClapToStart.isConfiguring) {

                // Start the configuration after a 3 second delay on the last help page
                timer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        Log.i("onPageSelected", "onFinish");
                        // The adapter is looked up when the timer fires, so whichever ClapToStart
                        // object it holds at that moment receives the call; any exception is
                        // logged instead of being thrown.
                        try {
                            ((ScreenSlidePagerAdapter) viewPager.getAdapter()).getClapToStartObj().callConfiguration();
                        } catch (Exception e) {
                            Log.e("onPageSelectedError",e.getMessage());
                            e.printStackTrace();
                        }
                    }
                };

                Toast.makeText(parentActivity, "Configuration will be started in 3 sec", Toast.LENGTH_SHORT).show();
            }
            timer.start();
        } else {
            // Leaving page 4 counts as an interruption if configuration is running, or if a
            // countdown is still pending; the pending countdown is cancelled and cleared. Either
            // case cancels configuration and shows a toast.
            if (ClapToStart.isConfiguring) {
                intrupted = true;
            } else if (timer != null) {
                timer.cancel();
                timer = null;
                intrupted = true;
            }
        }
        if (intrupted) {
            ClapToStart.cancelConfiguration();
            Toast.makeText(parentActivity, "Configuration has been interrupted", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void setFonts() {
        Typeface typeface = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");

        textViewHelp.setTypeface(typeface);
    }

    /**
     * Hiding the help also saves it as dismissed and stops any configuration in progress or still
     * counting down. show() records the opposite state.
     */
    public void hide() {
        // Cancelling here keeps a pending countdown from starting configuration after the help is
        // hidden.
        if (timer != null) {
            timer.cancel();
        }
        parentLayout.setVisibility(View.GONE);
        textViewHelp.setVisibility(View.GONE);
        isHidden = true;
        slidingView.showAll();
        Utility.setHelpStatus(false);
        ClapToStart.cancelConfiguration();
    }

    public void show() {
        parentLayout.setVisibility(View.VISIBLE);
        textViewHelp.setVisibility(View.VISIBLE);
        isHidden = false;
        // The reverse of hide: the sliding view's controls are hidden while the help pager is
        // visible.
        slidingView.hideAll();
        Utility.setHelpStatus(true);
    }

    public boolean isHidden() {
        return isHidden;
    }
}
