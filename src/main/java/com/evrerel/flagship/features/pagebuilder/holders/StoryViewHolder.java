/*
 * Binds one story cell, either a homepage story or a story-list story, into a HomepageStoryView
 * and routes its clicks back to the SectionLayoutView environment. bind picks the model by
 * StoryType, binds it with an access-level icon, places the label view and wires the click
 * listeners. recycle removes those listeners again. onClick and onLinkClick turn taps on the
 * story, media, label, save button or a related link into environment callbacks. Each click
 * handler reads the environment and cell info from the base holder, and passes nothing on when the
 * environment is null.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.HeadlinesIcon;
import com.evrerel.flagship.features.pagebuilder.HomepageStoryView;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.RelatedLinksView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.ArtPosition;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.RelatedLinkItem;
import com.evrerel.flagship.features.sections.model.StoryListStory;
import com.evrerel.flagship.features.sections.model.TransparencyLabel;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

public class StoryViewHolder extends SectionLayoutView.VH implements View.OnClickListener, RelatedLinksView.RelatedLinksCallback {
    /**
     * The dimension is read in pixels as a float and truncated by the int cast, so 12.75 px
     * becomes 12; it pads the label when the label sits above the story.
     */
    public final int cellPadding = (int) itemView.getContext().getResources().getDimension(R.dimen.cell_padding);
    public final CellLabelView labelView;
    public final LinearLayout parentLayout;
    public final StoryType storyType;
    public final HomepageStoryView storyView;
    public final HeadlinesIcon headlinesIcon;

    /**
     * Related links carry no offline link or access level, so those arguments are null and the
     * last flag is false.
     */
    @Override // com.evrerel.flagship.features.pagebuilder.RelatedLinksView.RelatedLinksCallback
    public final void onLinkClick(RelatedLinkItem relatedLinkItem) {
        SectionLayoutView.Environment environment = this.environment;
        if (environment != null) {
            environment.onArticleClicked(relatedLinkItem.getLink(), relatedLinkItem.getType(), null, null, null, false);
        }
    }

    /**
     * bind switches on the ordinal, so HOMEPAGE must stay first (0) and STORY_LIST second (1);
     * reordering the constants swaps the two binding paths.
     */
    public enum StoryType {
        HOMEPAGE,
        STORY_LIST
    }

    public StoryViewHolder(StoryType storyType, View view, HeadlinesIcon headlinesIcon) {
        super(view);
        this.parentLayout = (LinearLayout) view.findViewById(R.id.parent);
        HomepageStoryView homepageStoryView = (HomepageStoryView) view.findViewById(R.id.story_view);
        this.storyView = homepageStoryView;
        CellLabelView cellLabelView = (CellLabelView) view.findViewById(R.id.label);
        this.labelView = cellLabelView;
        this.storyType = storyType;
        LinearLayout linearLayout = (LinearLayout) cellLabelView.findViewById(R.id.label_text_container);
        this.headlinesIcon = headlinesIcon;
    }

    /**
     * HOMEPAGE and STORY_LIST each bind a placeholder model and return early when the item has the
     * wrong type, so no listeners or label are set for that cell. Otherwise the story, label
     * placement and save state are all refreshed, because the holder is reused for different
     * items.
     */
    @Override // com.evrerel.flagship.features.pagebuilder.SectionLayoutView.VH
    public final void bind(Item item, int i) {
        AnimatedImageLoader animatedImageLoader;
        HomepageStory homepageStory;
        boolean isNightModeEnabled = this.environment.isNightModeEnabled();
        SectionLayoutView.Environment environment = this.environment;
        if (environment == null) {
            animatedImageLoader = null;
        } else {
            animatedImageLoader = environment.getAnimatedImageLoader();
        }
        HomepageStoryView homepageStoryView = this.storyView;
        homepageStoryView.setNightMode(isNightModeEnabled);
        // Ordinal 0 is HOMEPAGE and falls through to the else-if below; ordinal 1 is STORY_LIST;
        // any other value throws.
        if (this.storyType.ordinal() != 0) {
            if (this.storyType.ordinal() != 1) {
                throw new IllegalStateException("Invalid story type");
            }
            if (!(item instanceof StoryListStory)) {
                homepageStory = new StoryListStory();
                getItemId();
                homepageStoryView.bindStory(homepageStory, animatedImageLoader, null);
                return;
            }
            homepageStory = (StoryListStory) item;
            // Story-list cells hide the caption and force a fixed 1.5 aspect ratio on the story
            // view. StoryListStory is assigned to the HomepageStory variable, so the rest of bind
            // treats both types alike.
            homepageStoryView.setCaptionVisibility(false);
            homepageStoryView.setAspectRatio(1.5f);
        } else if (!(item instanceof HomepageStory)) {
            homepageStory = new HomepageStory(Alignment.LEFT, "homepage/story");
            getItemId();
            homepageStoryView.bindStory(homepageStory, animatedImageLoader, null);
            return;
        } else {
            homepageStory = (HomepageStory) item;
        }
        Context context = homepageStoryView.getContext();
        // The access level and the headline size multiplier together pick the icon drawn beside
        // the headline. A missing link or headline passes null into both lookups.
        String accessLevel = homepageStory.getLink() != null ? homepageStory.getLink().getAccessLevel() : null;
        float textSizeMultiplier = ModelHelper.INSTANCE.getSizeMultiplier(homepageStoryView.getContext(),
                homepageStory.getHeadline() != null ? homepageStory.getHeadline().getSize() : null,
                R.array.text_size_multiplier);
        Drawable drawable = this.headlinesIcon.getIcon(context, accessLevel, textSizeMultiplier);
        getItemId();
        homepageStoryView.bindStory(homepageStory, animatedImageLoader, drawable);
        homepageStoryView.setOnClickListener(this);
        if (homepageStoryView.getMediaView() != null) {
            homepageStoryView.getMediaView().setOnClickListener(this);
        }
        CellLabelView cellLabelView = this.labelView;
        cellLabelView.setOnClickListener(this);
        Label label;
        // A transparency label on the nested item overrides the item's own label and is rebuilt
        // from its primary text, secondary text, link URL and alignment.
        if (homepageStory.getItem() != null && homepageStory.getItem().getTransparencyLabel() != null) {
            TransparencyLabel transparencyLabel = homepageStory.getItem().getTransparencyLabel();
            label = new Label(transparencyLabel.getPrimaryText(), transparencyLabel.getSecondaryText(), transparencyLabel.getLink() != null ? transparencyLabel.getLink().getUrl() : null, transparencyLabel.getAlignment());
        } else {
            label = item.getLabel();
        }
        // A label with empty text is treated like no label, and the view is hidden with GONE so it
        // takes no space.
        if (label == null || TextUtils.isEmpty(label.getText())) {
            cellLabelView.setVisibility(View.GONE);
        } else {
            cellLabelView.setVisibility(View.VISIBLE);
            cellLabelView.bind(label, ModelHelper.INSTANCE.getItemGravity(item), isNightModeEnabled);
        }
        // This moves the label to the top of the parent layout with padding on the left, top and
        // right only. It undoes a placement left over from a side-art item that used this holder
        // before, and is skipped when the label is already in the parent.
        if (homepageStoryView.indexOfChild(cellLabelView) != -1 && this.parentLayout.indexOfChild(cellLabelView) == -1) {
            homepageStoryView.removeView(cellLabelView);
            LinearLayout linearLayout = this.parentLayout;
            linearLayout.addView(cellLabelView, 0);
            int i2 = this.cellPadding;
            cellLabelView.setPadding(i2, i2, i2, 0);
        }
        // Side-positioned art keeps the label inside the story view without padding
        if (homepageStory.getMedia() != null && homepageStory.getMedia().getArtPosition() != null && (homepageStory.getMedia().getArtPosition() == ArtPosition.LEFT || homepageStory.getMedia().getArtPosition() == ArtPosition.RIGHT)) {
            this.parentLayout.removeView(cellLabelView);
            homepageStoryView.addView(cellLabelView, 0);
            cellLabelView.setPadding(0, 0, 0, 0);
        }
        // The save button's selected state comes from the environment's saved list, looked up by
        // the story's link URL; with no link it shows as not selected.
        homepageStoryView.getRelatedLinksView().setCallBack(this);
        homepageStoryView.getSaveButton().setOnClickListener(this);
        homepageStoryView.getSaveButton().setSelected(((HomepageStory) item).getLink() != null && this.environment.isSaved(((HomepageStory) item).getLink().getUrl()));
    }

    /**
     * This clears the listeners that bind installed, so a recycled view no longer sends clicks for
     * its old item.
     */
    @Override // com.evrerel.flagship.features.pagebuilder.SectionLayoutView.VH
    public final void recycle() {
        HomepageStoryView homepageStoryView = this.storyView;
        homepageStoryView.setOnClickListener(null);
        if (homepageStoryView.getMediaView() != null) {
            homepageStoryView.getMediaView().setOnClickListener(null);
        }
        this.labelView.setOnClickListener(null);
        homepageStoryView.getRelatedLinksView().setCallBack(null);
    }

    /**
     * The save button is handled first and needs no other story data. Any other click is handled
     * only when the bound item is a HomepageStory.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String url;
        if ((view instanceof ImageButton) && view.getId() == R.id.btn_save) {
            // The selected state is flipped right away and the environment is then told; with a
            // null link the URL passed to onSaveClicked is null.
            view.setSelected(!view.isSelected());
            HomepageStory homepageStory = (HomepageStory) this.cellInfo.item;
            if (homepageStory.getLink() != null) {
                url = homepageStory.getLink().getUrl();
            } else {
                url = null;
            }
            SectionLayoutView.Environment environment = this.environment;
            if (environment != null) {
                environment.onSaveClicked(url);
                return;
            }
            return;
        }
        Item cellItem = this.cellInfo.item;
        if (!(cellItem instanceof HomepageStory)) {
            return;
        }
        HomepageStory homepageStory2 = (HomepageStory) cellItem;
        SectionLayoutView.Environment environment2 = this.environment;
        this.itemView.getContext().getApplicationContext();
        if (homepageStory2.getLink() == null) {
            url = null;
        } else {
            url = homepageStory2.getLink().getUrl();
        }
        // A missing link or offline link yields a null URL and LinkType.NONE. For example, a story
        // with only an online link sends its URL and type, then null and NONE for the offline
        // pair.
        LinkType type = homepageStory2.getLink() == null ? LinkType.NONE : homepageStory2.getLink().getType();
        String url2 = homepageStory2.getOfflineLink() == null ? null : homepageStory2.getOfflineLink().getUrl();
        LinkType type2 = homepageStory2.getOfflineLink() == null ? LinkType.NONE : homepageStory2.getOfflineLink().getType();
        String accessLevel = homepageStory2.getLink() == null ? null : homepageStory2.getLink().getAccessLevel();
        // This flag is true only for a non-empty headline that starts with the bullet character,
        // such as "• Live updates".
        boolean z2 = false;
        if (homepageStory2.getHeadline() != null && !TextUtils.isEmpty(homepageStory2.getHeadline().getText())) {
            z2 = homepageStory2.getHeadline().getText().startsWith("•");
        }
        // A String tag on the label view is sent as a label click. Otherwise a label tap opens the
        // article like any other tap, but only when the link URL is non-null.
        if (view == this.labelView) {
            if (environment2 != null) {
                if (view.getTag() instanceof String) {
                    environment2.onLabelClicked(view.getTag().toString(), null);
                } else if (url != null) {
                    environment2.onArticleClicked(url, type, url2, type2, accessLevel, z2);
                }
            }
        } else if (url != null && environment2 != null) {
            environment2.onArticleClicked(url, type, url2, type2, accessLevel, z2);
        }
    }
}
