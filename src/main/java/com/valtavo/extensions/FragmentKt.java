/*
 * Static helpers that take a Fragment as their receiver: a short toast, and a check that the
 * active network is connected. Both use requireContext, so they throw when the fragment is not
 * attached.
 */
package com.valtavo.extensions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentKt {
    /**
     * Shows the message briefly.
     */
    public static final void showToast(Fragment fragment, String message) {
        // Throws when the fragment is null, naming the receiver parameter in the message.
        Intrinsics.checkNotNullParameter(fragment, "$this$showToast");
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the active network is connected.
     */
    public static final boolean hasInternetConnection(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "$this$hasInternetConnection");
        ConnectivityManager manager = (ConnectivityManager) fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
