/*
 * Fragment that only inflates the gallery layout through its constructor; onDestroyView adds
 * nothing beyond the superclass.
 */
package com.valtavo.ui.fragments;

import androidx.fragment.app.Fragment;

import com.kingvpn.free.fast.vpn.R;

public final class GalleryFragment extends Fragment {

    public GalleryFragment() {
        super(R.layout.fragment_gallery);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
