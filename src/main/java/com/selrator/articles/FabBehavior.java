/*
 * Coordinator-layout behavior that pins its child to the top edge of the footer container. It
 * hides the child when content scrolls down and shows it when content scrolls up. layoutDependsOn
 * makes the footer the only dependency, so onDependentViewChanged runs whenever the footer moves
 * or resizes. The nested-scroll callbacks start animations through ArticleUtils, and the inner
 * listener's flag keeps a new animation from starting while one is running.
 */
package com.selrator.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * CoordinatorLayout behavior that keeps the view above the footer and hides or shows it on nested scroll.
 */
public class FabBehavior extends CoordinatorLayout.Behavior {
    /**
     * Set when an animation starts and cleared when it ends or is cancelled. It is shared by every
     * listener instance this behavior creates.
     */
    public boolean isAnimating;

    public FabBehavior() {
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout's XML
     * attributes.
     */
    public FabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency.getId() != R.id.footer_container) return false;

        // The child sits directly on top of the footer: with the footer at y=1800 and a child 150
        // tall, the child moves to y=1650. Returning true reports that the child's position
        // changed.
        child.setY(dependency.getY() - child.getHeight());
        return true;
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return (dependency.getId() == R.id.footer_container);
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // React to every nested scroll
        return true;
    }

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only the sign of the consumed vertical scroll matters; a consumed value of zero changes
        // nothing.
        if (dyConsumed > 0) {
            // User scrolled down -> hide the view
            if (!isAnimating) {
                ArticleUtils.animateOut(child, new AnimatorListener());
            }
        } else if (dyConsumed < 0) {
            if (!isAnimating) {
                // User scrolled up -> show the view
                ArticleUtils.animateIn(child, new AnimatorListener());
            }
        }
    }

    public class AnimatorListener implements ViewPropertyAnimatorListener {

        @Override
        public final void onAnimationStart(View arg0) {
            isAnimating = true;
        }

        @Override
        public final void onAnimationEnd(View arg0) {
            isAnimating = false;
        }

        @Override
        public final void onAnimationCancel(View arg0) {
            isAnimating = false;
        }

    }

}
