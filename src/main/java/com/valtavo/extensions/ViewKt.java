package com.valtavo.extensions;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewKt {
    /**
     * Hides the view and frees its layout space (GONE is 8).
     */
    public static final void beGone(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$beGone");
        view.setVisibility(8);
    }

    /**
     * Hides the view but keeps its layout space (INVISIBLE is 4).
     */
    public static final void beInVisible(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$beInVisible");
        view.setVisibility(4);
    }

    /**
     * Makes the view shown (VISIBLE is 0).
     */
    public static final void beVisible(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$beVisible");
        view.setVisibility(0);
    }
}
