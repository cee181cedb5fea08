package com.valtavo.extensions;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewKt {
    /**
     * Hides the view and frees its layout space.
     */
    public static final void beGone(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$beGone");
        view.setVisibility(View.GONE);
    }

    /**
     * Hides the view but keeps its layout space.
     */
    public static final void beInVisible(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$beInVisible");
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the view shown.
     */
    public static final void beVisible(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$beVisible");
        view.setVisibility(View.VISIBLE);
    }
}
