/*
 * A click listener that finishes the activity it was given, whichever view was clicked, which
 * closes that screen.
 */
package app.media.download;

import android.app.Activity;
import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
