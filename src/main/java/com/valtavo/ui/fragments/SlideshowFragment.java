/*
 * Fragment that only inflates the slideshow layout through its constructor; onDestroyView just
 * calls the superclass.
 */
package com.valtavo.ui.fragments;

import androidx.fragment.app.Fragment;

import com.kingvpn.free.fast.vpn.R;

public final class SlideshowFragment extends Fragment {

    public SlideshowFragment() {
        super(R.layout.fragment_slideshow);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
