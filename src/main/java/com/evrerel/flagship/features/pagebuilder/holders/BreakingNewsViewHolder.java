/*
 * Binds a breaking-news item into a single text banner. The text is the item's label, a space, and
 * the first feature item's headline, drawn bold and white. The click target is that same feature
 * item's link URL, which is passed to the environment on tap. Binding also marks the trending bar
 * view model, reached through the view's context, as having breaking news.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BreakingNewsItemPageBuilder;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.text.TypefaceCache;

import java.util.List;

public class BreakingNewsViewHolder extends PopupHolder {

  public static final int DEFAULT_STYLE = 0;
  /**
   * Loaded on the first bind that reaches a breaking-news item, then reused by later binds of this
   * holder.
   */
  public Typeface typeface = null;

  public final TextView textView;

  /**
   * @param itemView the item view
   */
  public BreakingNewsViewHolder(View itemView) {
    super(itemView);
    this.textView = itemView.findViewById(R.id.breaking_news_text);
  }

  @Override
  public final void bind(Item item, int position) {

    super.bind(item, position);

    // reset the text and any earlier click listener
    TextView textView = this.textView;
    textView.setText("");
    this.itemView.setOnClickListener(null);

    if( item instanceof BreakingNewsItemPageBuilder) {

      BreakingNewsItemPageBuilder bnItem = (BreakingNewsItemPageBuilder) item;

      final Context context = this.itemView.getContext();

      // The view's context must be a ViewModelStoreOwner, or the cast throws. The provider returns
      // the model kept by that owner, so the flag is seen by others using the same owner.
      TrendingBarViewModel trendingViewModel = new ViewModelProvider(((ViewModelStoreOwner) context)).get(TrendingBarViewModel.class);
      trendingViewModel.setHasBreakingNews(true);

      String text = "";
      String url = null;
      List<BaseFeatureItem> items = bnItem.getItems();
      Label label = bnItem.getLabel();
      String labelText = label == null ? null : bnItem.getLabel().getText();

      // Only the first entry is read; it must be a FeatureItem with a headline, or the banner text
      // stays empty.
      if( items.size() > 0) {
        BaseFeatureItem baseFeatureItem = items.get(0);
        if(baseFeatureItem instanceof FeatureItem) {
          FeatureItem feature = (FeatureItem) baseFeatureItem;
          Headline headline = feature.getHeadline();
          if( headline != null) {
            StringBuilder sb = new StringBuilder();
            // For label "Breaking" and headline "Storm hits", the text is "Breaking Storm hits";
            // with no label text, it is just the headline.
            if (!TextUtils.isEmpty(labelText)) {
              sb.append(labelText + " ");
            }
            sb.append(headline.getText());
            text = sb.toString();
          }
        }
      }

      textView.setText(text);
      if( typeface == null) {
        typeface = TypefaceCache.getTypeface(context, "OpenSans-Bold.ttf");
      }
      textView.setTypeface(typeface);
      textView.setTextColor(context.getColor(android.R.color.white));

      // Reads the same first entry again, this time for its link.
      List<BaseFeatureItem> items1 = bnItem.getItems();

      if( items1.size() > 0) {
        BaseFeatureItem baseFeatureItem = items1.get(0);
        if(baseFeatureItem instanceof FeatureItem) {
          FeatureItem feature = (FeatureItem) baseFeatureItem;
          Link link = feature.getLink();
          if( link != null) {
            url = link.getUrl();
          }
        }
      }

      // No listener is set without a URL; a listener from an earlier bind was cleared above.
      if( url != null) {
        final String clickUrl = url;
        this.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The tap goes to the environment with the bound item and its story URL.
            environment.onBreakingNewsClicked(item, clickUrl);
          }
        });
      }
    }
  }
}
