/*
 * Supplies a fixed pager of five tutorial pages: four tutorial fragments followed by a final
 * clap-to-start fragment. All five are created once in the constructor and handed out by position.
 * The last fragment is given the activity and this adapter. The adapter also holds a ClapToStart
 * object through its setter and getter.
 */
package net.calrelio.claptofind.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.logger.log.AppLogger;

import net.calrelio.claptofind.ClapToStart;
import net.calrelio.claptofind.fragments.tutorial.ClapToStartFragment;
import net.calrelio.claptofind.fragments.tutorial.Tutorial1;
import net.calrelio.claptofind.fragments.tutorial.Tutorial2;
import net.calrelio.claptofind.fragments.tutorial.Tutorial3;
import net.calrelio.claptofind.fragments.tutorial.Tutorial4;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The number of tutorial pages to show.
     */
    private static final int NUM_PAGES = 5;
    /**
     * Length of the fragment array; getCount returns NUM_PAGES instead, so both must stay equal or
     * getItem indexes past the array.
     */
    private static final int TOTAL_VIEWS = 5;
    private static final String TAG = ScreenSlidePagerAdapter.class.getSimpleName();
    private ClapToStart clapToStart;
    private Fragment clapToStartFragment;

    private Fragment[] fragments = new Fragment[TOTAL_VIEWS];
    private Activity activity;

    public ScreenSlidePagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
        fragments[0] = new Tutorial1();
        fragments[1] = new Tutorial2();
        fragments[2] = new Tutorial3();
        fragments[3] = new Tutorial4();
        // Indexed from the array's end, so the clap-to-start page always takes the last slot.
        fragments[fragments.length - 1] = new ClapToStartFragment();
        ((ClapToStartFragment) fragments[fragments.length - 1]).setValues(activity, this);
    }

    @Override
    public Fragment getItem(int position) {
        AppLogger.i(TAG, "Position: " + position);
        // Returns the same instance on every call for a position; position must be 0 to 4.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    public void setClapToStartObj(ClapToStart clapToStart) {
        this.clapToStart = clapToStart;
    }

    public ClapToStart getClapToStartObj() {
        return clapToStart;
    }
}
