package com.selrator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * An activity that shows one fragment at a time in its container view: openFragment replaces the
 * shown fragment (on the back stack if asked), and the toolbar gets the screen's title.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /** A fragment that names itself in the fragment manager. */
    public interface FragmentInfoProvider {
        String getFragmentTag();
    }

    /** The id of the view the fragments go in. */
    public abstract int getFragmentContainerViewId();

    /** The fragment shown in the container, or null. */
    public Fragment getCurrentSupportFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerViewId());
    }

    public void openFragment(Fragment fragment, boolean addToBackStack) {
        String tag = fragment instanceof FragmentInfoProvider ? ((FragmentInfoProvider) fragment).getFragmentTag() : null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(getFragmentContainerViewId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Makes the layout's toolbar the action bar, with an up button and title (none when empty). */
    public void initToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(!TextUtils.isEmpty(title));
            actionBar.setTitle(title);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Colours the status bar like the toolbar, with dark icons over a light toolbar and light ones
     * over a dark toolbar.
     */
    public void setStatusBarContrast(View toolbar) {
        Window window = getWindow();
        Drawable background = toolbar == null ? null : toolbar.getBackground();
        if (window == null || !(background instanceof ColorDrawable)) {
            return;
        }
        int color = ((ColorDrawable) background).getColor();
        window.setStatusBarColor(color);
        boolean light = Color.alpha(color) > 0 && ColorUtils.calculateLuminance(color) > 0.5;
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }
}
