/*
 * Hosts a special-section page in R.id.container, built from a FrontPageItem that wraps a new
 * SectionItem and is passed under "k_front_page_item". The toolbar title comes from the
 * "title_param" extra, or from a string resource when that extra is empty. onResume opens the page
 * again for premium users whenever another fragment is current. openSpecialSectionItems pushes an
 * item pager onto the back stack. A result for request code 1000 that is not RESULT_OK closes the
 * activity.
 */
package com.dorbeza.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorbeza.specialsection.FrontPageItem;
import com.dorbeza.specialsection.MainCallbacks;
import com.dorbeza.specialsection.SectionItem;
import com.dorbeza.specialsection.SpecialSectionItemPagerFragment;
import com.dorbeza.specialsection.SpecialSectionPageFragment;
import com.main.paywall.PaywallHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.BaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RestaurantsActivity extends BaseFragmentActivity implements MainCallbacks {

    @Override
    public int getFragmentContainerViewId() {
        return R.id.container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restaurants);

        String toolbarTitle = getIntent().getStringExtra("title_param");
        // TextUtils.isEmpty treats both null and "" as empty, so either case falls back to the
        // resource title.
        if (TextUtils.isEmpty(toolbarTitle)) {
            toolbarTitle = getString(R.string.mc_title_jg_feature);
        }
        initToolbar(toolbarTitle);

        FrontPageItem frontPageItem = new FrontPageItem(new SectionItem());
        Fragment pageFragment = new SpecialSectionPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("k_front_page_item", frontPageItem);
        pageFragment.setArguments(args);
        openFragment(pageFragment, false);

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        boolean appLinkIntent = Intent.ACTION_VIEW.equals(action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode != Activity.RESULT_OK) {
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // For example, a premium user returning while the item pager is showing gets a fresh page
        // fragment. A user who is not premium, or a page already showing, causes no change.
        if (PaywallHelper.getInstance().isPremiumUser() && !(getCurrentSupportFragment() instanceof SpecialSectionPageFragment)) {
            FrontPageItem frontPageItem = new FrontPageItem(new SectionItem());
            Fragment pageFragment = new SpecialSectionPageFragment();
            Bundle args = new Bundle();
            args.putParcelable("k_front_page_item", frontPageItem);
            pageFragment.setArguments(args);
            openFragment(pageFragment, false);
        }
    }

    @Override
    public void openSpecialSectionItems(String feature, ArrayList items) {
        // The isFinishing check stops a fragment transaction from starting on an activity that is
        // going away.
        if(this.isFinishing()){
            return;
        }

        Fragment fragment = new SpecialSectionItemPagerFragment();
        Bundle args = new Bundle();
        // The items list and the feature name travel to the pager as fragment arguments under
        // these two keys.
        args.putParcelableArrayList("k_special_section_items", items);
        args.putString("k_special_section_item_name", feature);
        fragment.setArguments(args);

        FragmentTransaction transaction = new WeakReference<>(this).get().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, null);
        // Adding to the back stack makes Back return to the page fragment instead of leaving the
        // activity.
        transaction.addToBackStack(null);
        // The commit goes through even if the activity's state has already been saved.
        transaction.commitAllowingStateLoss();
    }

}
