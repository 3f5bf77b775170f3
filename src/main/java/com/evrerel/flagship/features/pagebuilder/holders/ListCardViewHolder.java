/*
 * Binds a feature into a card with an optional styled header taken from the feature label. The
 * lead entry goes into the layout's own views: image, headline, transparency label and access
 * icon. Each further entry gets one inflated row, placed after the layout's original children in
 * the card container; rows are created on demand, and rows beyond the current entries are hidden
 * and blanked. Each entry with a link URL gets a click listener that hands its link and offline
 * link to the environment, and recycle drops the row listeners. Colors and the border drawable
 * follow the environment's night mode.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.HeadlinesIcon;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.Media;
import com.evrerel.flagship.features.sections.model.TransparencyLabel;
import com.evrerel.text.WpTextAppearanceSpan;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.List;

public class ListCardViewHolder extends SectionLayoutView.VH {
  public final TextView headerTextView;
  public final TextView primaryTextView;
  public final ViewGroup cardParentView;
  public final LayoutInflater inflater;
  public final NetworkAnimatedImageView imageView;
  public final CellLabelView labelView;
  /**
   * Number of children the card container holds from the layout; the row views for entries start
   * at this child index.
   */
  public final int staticChildCount;
  public final HeadlinesIcon headlinesIcon;

  /**
   * Index of the entry shown with the image and primary text instead of a row.
   */
  public static final int DEFAULT_INDEX = 0;

  public ListCardViewHolder(View itemView, HeadlinesIcon headlinesIcon) {
    super(itemView);

    cardParentView = (ViewGroup) itemView.findViewById(R.id.card_parent_view);
    staticChildCount = cardParentView.getChildCount();
    imageView = (NetworkAnimatedImageView) itemView.findViewById(R.id.image);
    inflater = LayoutInflater.from(itemView.getContext());
    primaryTextView = (TextView) itemView.findViewById(R.id.sf_card_primary);
    headerTextView = (TextView) itemView.findViewById(R.id.header_text);
    labelView = (CellLabelView) itemView.findViewById(R.id.label);

    // Pre-inflates as many rows as there are static children, each blanked with empty text, no
    // label and day colors.
    for (int i = 0; i < staticChildCount; i++) {
      View view = inflater.inflate(R.layout.sf_card_item, cardParentView, false);
      cardParentView.addView(view);
      bindCardItem("", null, view, false);
    }

    this.headlinesIcon = headlinesIcon;
  }

  /**
   * Turns the transparency label into a Label built from its primary and secondary text, link URL
   * and alignment. The view is shown only when the primary text is non-empty, and a null alignment
   * falls back to INHERIT for the gravity.
   */
  public static void bindLabel(CellLabelView labelView, TransparencyLabel transparencyLabel, boolean isNightMode) {
    Label label = null;
    if (transparencyLabel != null) {
      String url = transparencyLabel.getLink() != null ? transparencyLabel.getLink().getUrl() : null;
      label = new Label(transparencyLabel.getPrimaryText(), transparencyLabel.getSecondaryText(), url, transparencyLabel.getAlignment());
    }
    if (label != null && !TextUtils.isEmpty(label.getText())) {
      labelView.setVisibility(View.VISIBLE);
      Alignment alignment = transparencyLabel.getAlignment();
      labelView.bind(label, ModelHelper.INSTANCE.toGravity(alignment == null ? Alignment.INHERIT : alignment), isNightMode);
      // labels placed directly inside the card get no top padding
      boolean insideCard = ((View) labelView.getParent()).getId() == R.id.card_parent_view;
      LinearLayout textContainer = (LinearLayout) labelView.findViewById(R.id.label_text_container);
      // Paddings are raw pixel values; the label's top padding is 0 when it sits directly in the
      // card container, and 16 otherwise.
      labelView.setPadding(20, insideCard ? 0 : 16, 0, 0);
      // The cast holds only if the text container's parent is a FrameLayout.
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textContainer.getLayoutParams();
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      textContainer.setPadding(20, 16, 0, 0);
      textContainer.setLayoutParams(lp);
      return;
    }
    labelView.setVisibility(View.GONE);
  }

  @Override public final void bind(Item item, int position) {
    boolean isNightMode = environment.isNightModeEnabled();

    // The item must be a Feature, or the cast throws.
    Feature feature = (Feature)item;
    Label featureLabel = feature.getLabel();

    TextView headlineTextView = headerTextView;

    if (featureLabel != null && !TextUtils.isEmpty(feature.getLabel().getText())) {
      String text = feature.getLabel().getText();
      // The header uses the card header text appearance, colored black by day or with the
      // night-mode article color.
      int color = itemView.getContext().getColor(isNightMode ? R.color.articles_text_color_night_mode : android.R.color.black);
      SpannableStringBuilder sb = new SpannableStringBuilder(text);

      WpTextAppearanceSpan span = new WpTextAppearanceSpan(headlineTextView.getContext(), R.style.sf_card_header);
      span.textColor = ColorStateList.valueOf(color);
      sb.setSpan(span, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      headlineTextView.setText(sb);
      headlineTextView.setVisibility(View.VISIBLE);
    } else {
      // The header is hidden when the feature has no label.
      headlineTextView.setVisibility(View.GONE);
    }

    int borderRes = isNightMode ? R.drawable.sf_card_border_night : R.drawable.sf_card_border;
    cardParentView.setBackgroundResource(borderRes);

    List<BaseFeatureItem> items = feature.getItems();

    for (int i = 0; i < items.size(); i++) {
      BaseFeatureItem featureItem = items.get(i);
      if (!(featureItem instanceof FeatureItem)) {
        continue;
      }

      FeatureItem headlineItem = (FeatureItem)featureItem;
      TransparencyLabel transparencyLabel = headlineItem.getTransparencyLabel();

      // An INHERIT alignment is replaced on the model itself by the feature's text alignment, so
      // later binds of the same entry see the resolved value.
      if ((transparencyLabel != null) && (transparencyLabel.getAlignment() != null) && (transparencyLabel.getAlignment() == Alignment.INHERIT)) {
        transparencyLabel.setAlignment(feature.getTextAlignment());
      }

      if (i == DEFAULT_INDEX) {
        Media media = headlineItem.getMedia();
        NetworkAnimatedImageView mediaImageView = imageView;
        // The image shows only for a non-empty media URL, and it then opens the lead entry on tap.
        if (media != null && !TextUtils.isEmpty(media.getUrl())) {
          String imageUrl = media.getUrl();
          mediaImageView.setImageUrl(environment.getAnimatedImageLoader(), imageUrl);
          mediaImageView.setVisibility(View.VISIBLE);
          setItemClickListener(headlineItem, mediaImageView);
        } else {
          mediaImageView.setVisibility(View.GONE);
        }

        Headline headline = headlineItem.getHeadline();
        TextView mediaTextView = primaryTextView;
        if (headline != null && !TextUtils.isEmpty(headlineItem.getHeadline().getText())) {
          // The headline text is parsed as HTML before styling, so any markup in it becomes spans.
          Spanned headlineText = Html.fromHtml(headlineItem.getHeadline().getText(), Html.FROM_HTML_MODE_LEGACY);
          setStyledText(mediaTextView, headlineText, isNightMode);
          mediaTextView.setVisibility(View.VISIBLE);
          bindLabel(labelView, transparencyLabel, isNightMode);
          Context summaryTitleTextViewContext = mediaTextView.getContext();
          String accessLevel = headlineItem.getLink() == null ? null : headlineItem.getLink().getAccessLevel();
          Drawable icon = headlinesIcon.getIcon(summaryTitleTextViewContext, accessLevel, 1.0f);
          if (icon != null) {
            // For "Title", the text becomes "Title" plus two spaces, and the image span covers the
            // last character, leaving one space between the headline and the icon.
            mediaTextView.append("  "); // the last space is replaced by the icon
            SpannableString ss = new SpannableString(mediaTextView.getText());
            ss.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), ss.length() - 1,
                ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mediaTextView.setText(ss);
          }
          setItemClickListener(headlineItem, mediaTextView);
        } else {
          mediaTextView.setVisibility(View.GONE);
        }
      } else {
        // Entry 1 maps to the first row at staticChildCount; with 3 static children, entries 1, 2
        // and 3 use children 3, 4 and 5.
        int childIndex = staticChildCount + i - 1;
        String text = headlineItem.getHeadline() == null ? null : headlineItem.getHeadline().getText();
        if (!TextUtils.isEmpty(text)) {
          View view = cardParentView.getChildAt(childIndex);
          Spanned headlineText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
          View cardItemView = null;
          // A missing row is inflated and appended to the end of the container.
          if (view == null) {
            cardItemView = inflater.inflate(R.layout.sf_card_item, cardParentView, false);
            cardParentView.addView(cardItemView);
            bindCardItem(headlineText, transparencyLabel, cardItemView, isNightMode);
          } else {
            cardItemView = view;
            bindCardItem(headlineText, transparencyLabel, cardItemView, isNightMode);
          }
          cardItemView.setVisibility(View.VISIBLE);
          setItemClickListener(headlineItem, cardItemView);
        } else if (cardParentView.getChildAt(childIndex) != null) {
          cardParentView.getChildAt(childIndex).setVisibility(View.GONE);
        }
      }
    }

    // Rows from staticChildCount + items.size() - 1 onward are unused; with 3 static children and
    // 4 entries, children 6 and up are hidden and blanked. An empty list skips this step.
    int firstInactiveIndex = items.size() - 1;
    if (firstInactiveIndex >= 0) {
      int childCount = cardParentView.getChildCount();
      for (int i = firstInactiveIndex + staticChildCount; i < childCount; i++) {
        View cardItemView = cardParentView.getChildAt(i);
        cardItemView.setVisibility(View.GONE);
        bindCardItem("", null, cardItemView, isNightMode);
      }
    }
  }

  @Override
  public final void recycle() {
    int childCnt = cardParentView.getChildCount();
    // Only the row listeners are cleared; the lead image and primary text keep theirs.
    for (int i = staticChildCount; i < childCnt; i++) {
      View item = cardParentView.getChildAt(i);
      item.setOnClickListener(null);
    }
  }

  /**
   * Wraps the whole text in the card entry text appearance, colored black or with the night-mode
   * color, and replaces the view's text.
   */
  public final void setStyledText(TextView textView, CharSequence text, boolean isNightMode) {
    int color = itemView.getContext().getColor(isNightMode ? R.color.articles_text_color_night_mode : android.R.color.black);
    SpannableStringBuilder sb = new SpannableStringBuilder(text);

    WpTextAppearanceSpan span = new WpTextAppearanceSpan(textView.getContext(), R.style.sf_card_entry);
    span.textColor = ColorStateList.valueOf(color);
    sb.setSpan(span, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    textView.setText(sb);
  }

  /**
   * A null transparency label hides the row's label through bindLabel.
   */
  public final void bindCardItem(CharSequence headlineText, TransparencyLabel transparencyLabel, View cardItemView, boolean isNightMode) {
    TextView headlineTextView = cardItemView.findViewById(R.id.sf_card_headline);
    CellLabelView labelByAccessView = cardItemView.findViewById(R.id.label);
    bindLabel(labelByAccessView, transparencyLabel, isNightMode);
    setStyledText(headlineTextView, headlineText, isNightMode);
  }

  public final void setItemClickListener(FeatureItem headlineItem, View view) {
    // A missing link gives a null URL and NONE type, and likewise for the offline link; the values
    // are captured at bind time.
    String url = headlineItem.getLink() == null ? null : headlineItem.getLink().getUrl();
    LinkType linkType = headlineItem.getLink() == null ? LinkType.NONE : headlineItem.getLink().getType();
    String offlineUrl = headlineItem.getOfflineLink() == null ? null : headlineItem.getOfflineLink().getUrl();
    LinkType offlineLinkType = headlineItem.getOfflineLink() == null ? LinkType.NONE : headlineItem.getOfflineLink().getType();
    String accessLevel = headlineItem.getLink() == null ? null : headlineItem.getLink().getAccessLevel();
    // Without a URL no listener is set, so any listener already on the view stays.
    if (!TextUtils.isEmpty(url)) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          environment.onArticleClicked(url, linkType, offlineUrl, offlineLinkType, accessLevel, false);
        }
      });
    }
  }
}
