/*
 * Holds the article curtain's shine image, its horizontal animation and a flag for whether that
 * animation is running; this class does no binding.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.spreedinc.providers.talrotia.ladailynews.R;

public class CurtainViewHolder extends ScalableViewHolder {
    public boolean isAnimating = false;
    public final ImageView shineView;
    public final Animation shineAnimation;

    public CurtainViewHolder(View itemView) {
        super(itemView);
        shineView = (ImageView) itemView.findViewById(R.id.imageview_article_curtain_shine);
        // The animation is loaded once per holder from the item view's context.
        shineAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.horizontal_anim);
    }
}
