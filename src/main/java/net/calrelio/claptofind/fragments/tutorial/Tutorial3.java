/*
 * Inflates the third tutorial page from fragment_tutorial3 and has no behaviour of its own.
 */
package net.calrelio.claptofind.fragments.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.calrelio.claptofind.R;

/**
 * Help page 3 of the first-run tutorial.
 */
public class Tutorial3 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The false argument makes the host attach the view to the container instead of the
        // inflater doing it.
        return inflater.inflate(R.layout.fragment_tutorial3, container, false);
    }
}
