/*
 * Builds the launcher screen. On creation it stores the country list from the raw countries
 * resource in SharedPrefHelper when none is stored yet, then puts HomeFragment into
 * R.id.container. The options menu swaps that container to GalleryFragment or SlideshowFragment
 * through show.
 */
package com.valtavo.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.kingvpn.free.fast.vpn.R;
import com.valtavo.helpers.SharedPrefHelper;
import com.valtavo.ui.fragments.GalleryFragment;
import com.valtavo.ui.fragments.HomeFragment;
import com.valtavo.ui.fragments.SlideshowFragment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.media.download.core.common.support.BaseActivity;

/**
 * The launcher screen: shows HomeFragment, and the gallery and slideshow screens from its menu.
 */
public final class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPrefHelper sharedPrefHelper = new SharedPrefHelper(this);
        // The country list ships with the app and is stored on the first start.
        if (sharedPrefHelper.getCountryList().isEmpty()) {
            // try-with-resources closes the stream. The whole resource is read at once and decoded
            // as UTF-8, and a read failure is rethrown unchecked so that creation does not go on
            // with an empty list.
            try (InputStream in = getResources().openRawResource(R.raw.countries)) {
                sharedPrefHelper.setCountryList(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in the container, and adding another would put a second HomeFragment over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id goes to the superclass.
        if (item.getItemId() == R.id.nav_gallery) {
            show(new GalleryFragment());
        } else if (item.getItemId() == R.id.nav_slideshow) {
            show(new SlideshowFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Back returns to the home screen.
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
