package net.calrelio.claptofind.fragments.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.calrelio.claptofind.ClapToStart;
import net.calrelio.claptofind.R;
import net.calrelio.claptofind.adapters.ScreenSlidePagerAdapter;

/**
 * Last tutorial page: builds the clap configuration on its view and hands it to the pager's
 * adapter, which ViewPagerHandling reads back when the page is shown.
 */
public class ClapToStartFragment extends Fragment {

    private Activity activity;
    private ScreenSlidePagerAdapter adapter;

    /**
     * Must be called before the view is created, since onCreateView uses both; a fragment the
     * system recreates has neither set.
     */
    public void setValues(Activity activity, ScreenSlidePagerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clap_to_start, container, false);
        // Each new view replaces the adapter's ClapToStart object with a fresh one bound to that
        // view.
        adapter.setClapToStartObj(new ClapToStart(activity, view));
        return view;
    }
}
