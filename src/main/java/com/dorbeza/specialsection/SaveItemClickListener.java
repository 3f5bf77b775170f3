/*
 * Handles the save button on list cards. It toggles the tagged item's saved state through
 * UIUtilities.updateFavorites, sets the button's image level from the result, and recolours the
 * card on the saved-items front. It then shows a centred snackbar and asks the parent
 * SpecialSectionPageFragment to show its bottom navigation. The activity and the parent are
 * reached through the adapter class's static fragment, so that fragment must be attached when a
 * click arrives.
 */
package com.dorbeza.specialsection;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.config.AppConfig;
import com.google.android.material.snackbar.Snackbar;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;

/**
 * The listener keeps the card to recolour and the adapter, whose front page and prefs decide how a
 * click behaves.
 */
class SaveItemClickListener implements View.OnClickListener{
    public final CardView card;
    public final SpecialSectionContentItemAdapter adapter;

    public SaveItemClickListener(SpecialSectionContentItemAdapter adapter, CardView card) {
        this.card = card;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // A click saves or unsaves the item; only off the saved-items front is the change
        // broadcast, as the last argument to updateFavorites shows.
        String config = adapter.frontPage.getId().equals(String.valueOf(1000004)) ? "favorites:front" : "front";
        // The clicked view must carry the item under R.id.special_section_item.
        SpecialSectionItem Rest = (SpecialSectionItem) view.getTag(R.id.special_section_item);
        // The returned set tells the new state: if it contains the title after the toggle, the
        // item is saved, and the button below goes to level 1.
        boolean saved = UIUtilities.updateFavorites(SpecialSectionContentItemAdapter.fragment.getActivity(),
                adapter.prefs, Rest.title, !config.equals("favorites:front")).contains(Rest.title);
        ImageView save = (ImageView) view;
        save.setImageLevel(saved ? 1 : 0);

        // On the saved-items front an unsaved card stays in the list but gets the unsaved
        // background.
        if (config.equals("favorites:front")) {
            if (!saved) {
                // A card that was just unsaved takes the unsaved colour, and a card that was saved
                // again returns to white.
                card.setCardBackgroundColor(SpecialSectionContentItemAdapter.fragment.getActivity()
                        .getColor(R.color.unsaved_state_background));
            } else {
                card.setCardBackgroundColor(Color.WHITE);
            }
        }

        ImageView old = new ImageView(SpecialSectionContentItemAdapter.fragment.getActivity());
        old.setTag(R.id.special_section_item, Rest);

        // The snackbar is anchored to the activity's container view rather than to the button.
        View activityView = SpecialSectionContentItemAdapter.fragment.getActivity().findViewById(R.id.container);
        String text = saved ? "Restaurant saved" : "Restaurant unsaved";
        Snackbar snack = Snackbar.make(activityView, text, Snackbar.LENGTH_LONG);
        TextView tvMsg = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        snack.show();

        ((SpecialSectionPageFragment) SpecialSectionContentItemAdapter.fragment.getParentFragment()).showBottomNav();

        // These checks run only after the dialog-free work above, so the earlier steps still need
        // an attached fragment.
        if (!SpecialSectionContentItemAdapter.fragment.isAdded()) return;
        if (SpecialSectionContentItemAdapter.fragment.getContext() == null) return;
        // The application must implement IMainApp, and its config manager must be a
        // DefaultConfigManager, for these casts to succeed.
        IMainApp app = (IMainApp) SpecialSectionContentItemAdapter.fragment.getContext().getApplicationContext();
        AppConfig cfg = (AppConfig) ((DefaultConfigManager) app.getConfigManager()).getAppConfig();
        AdsConfig adsInfo = cfg.getAds();
        String adUnit = adsInfo != null ? adsInfo.getAdUnitId() : null;
        if (adUnit != null) {
            adsInfo.getAdUnitId();
        }
    }
}
