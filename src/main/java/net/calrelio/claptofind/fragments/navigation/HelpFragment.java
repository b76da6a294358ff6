/*
 * Inflates the drawer's help page from the help_activity layout and returns it to the fragment
 * manager.
 */
package net.calrelio.claptofind.fragments.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.calrelio.claptofind.R;

/**
 * The drawer's Help page: shows the help text of help_activity.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager, so it
        // is not added twice.
        return inflater.inflate(R.layout.help_activity, container, false);
    }
}
