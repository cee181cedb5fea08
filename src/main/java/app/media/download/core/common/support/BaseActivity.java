package app.media.download.core.common.support;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {
}
