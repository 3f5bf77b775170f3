/*
 * Shows a swipeable gallery of an article's attached images in a retained fragment, with a loading
 * curtain and an error curtain around a ViewPager. onCreateView either fetches the gallery article
 * through the hosting activity's GalleryService or reuses the adapter and article kept from an
 * earlier view. Both paths end in showGallery, which picks the start page and reports to the host
 * callbacks. PhotoPagerAdapter builds one page per image, loads its bitmap or animated Movie, and
 * toggles the caption on tap. The isPagerReady flag is shared between the caption animation and
 * image loading to decide whether page text may be shown. Subclasses supply onPageSelected.
 */
package com.evrerel.flagship.features.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.view.TouchImageView;
import com.washingtonpost.android.volley.Request;
import com.washingtonpost.android.volley.VolleyError;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Because the instance is retained, adapter, article, attachedImages, selectedImageUrl and
 * currentPosition outlive a view rebuild, while the view fields are replaced in each onCreateView.
 */
public abstract class GalleryBaseFragment extends Fragment {
    public List attachedImages;
    public ArticleModel article;
    public PhotoPagerAdapter adapter;
    public ViewPager pager;
    public int currentPosition;
    public GalleryFragmentCallbacks callbacks;
    public String selectedImageUrl;
    /**
     * Starts true for each new view. A tap on a page sets it to false, and only the end of the
     * caption fade-in sets it back to true. While it is false, finished image loads leave the page
     * text hidden.
     */
    public boolean isPagerReady;
    public View rootView;
    public View loadingCurtain;
    public View errorCurtain;
    public TextView dotsView;
    /**
     * Holds the gallery fetch so onDestroyView can cancel it before its callbacks touch views that
     * are gone.
     */
    public Subscription subscription;

    public interface TagFilter {
    }

    /**
     * Builds one page per AttachedImageItem. Each page view is its own key object, and a
     * GalleryViewTag holds the page's child views and its image request.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        /**
         * Maps a page position to that page's TouchImageView, filled when a page's tag is first
         * built.
         */
        public final SparseArray imageViews = new SparseArray();
        public final List images;
        public final LayoutInflater inflater;

        public PhotoPagerAdapter(List list, FragmentActivity fragmentActivity) {
            this.images = list;
            this.inflater = LayoutInflater.from(fragmentActivity);
            list.size();
        }

        /**
         * The pending image request is cancelled before the page leaves the pager, so a late
         * result does not update a page that was removed.
         */
        @Override // androidx.viewpager.widget.PagerAdapter
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            GalleryViewTag galleryViewTag;
            if (obj instanceof View) {
                View view = (View) obj;
                Object tag = view.getTag();
                if (tag instanceof GalleryViewTag) {
                    galleryViewTag = (GalleryViewTag) tag;
                } else {
                    galleryViewTag = null;
                }
                if (galleryViewTag != null) {
                    AnimatedImageLoader.AnimatedImageContainer animatedImageContainer = galleryViewTag.imageContainer;
                    if (animatedImageContainer != null) {
                        animatedImageContainer.cancelRequest();
                    }
                }
                viewGroup.removeView(view);
            }
        }

        @Override // androidx.viewpager.widget.PagerAdapter
        public final int getCount() {
            return this.images.size();
        }

        /**
         * Inflates a fresh page, starts its image load, fills headline and caption, and installs
         * the tap handler. The view is added to the container and also returned as the key that
         * isViewFromObject compares.
         */
        @Override // androidx.viewpager.widget.PagerAdapter
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            GalleryViewTag galleryViewTag;
            final AttachedImageItem attachedImageItem = (AttachedImageItem) this.images.get(i);
            final View inflate = this.inflater.inflate(R.layout.native_gallery_item, null);
            Object tag = inflate.getTag();
            if (tag instanceof GalleryViewTag) {
                galleryViewTag = (GalleryViewTag) tag;
            } else {
                galleryViewTag = null;
            }
            // A new page starts with its image hidden and the progress view shown; the image
            // listener swaps them when a result arrives.
            if (galleryViewTag == null) {
                galleryViewTag = new GalleryViewTag();
                galleryViewTag.image = (TouchImageView) inflate.findViewById(R.id.gallery_item_image);
                this.imageViews.append(i, galleryViewTag.image);
                galleryViewTag.textContainer = inflate.findViewById(R.id.gallery_item_text);
                galleryViewTag.captionLayout = inflate.findViewById(R.id.gallery_caption_layout);
                galleryViewTag.headlineView = (TextView) inflate.findViewById(R.id.gallery_item_headline);
                galleryViewTag.captionView = (TextView) inflate.findViewById(R.id.gallery_item_caption);
                TextView textView = (TextView) inflate.findViewById(R.id.gallery_credits);
                View findViewById = inflate.findViewById(R.id.native_gallery_item_error_curtain);
                galleryViewTag.errorCurtain = findViewById;
                galleryViewTag.errorMessage = (TextView) findViewById.findViewById(R.id.loading_failed_curtain_message);
                galleryViewTag.progressView = inflate.findViewById(R.id.image_progress);
                galleryViewTag.image.setVisibility(View.GONE);
                galleryViewTag.progressView.setVisibility(View.VISIBLE);
                inflate.setTag(galleryViewTag);
            }
            final String str = attachedImageItem.url;
            final GalleryViewTag galleryViewTag2 = galleryViewTag;
            // The hosting activity must implement ImageLoaderProvider or this cast throws. The
            // returned container is stored in the tag so destroyItem can cancel the request.
            galleryViewTag.imageContainer = ((ImageLoaderProvider) GalleryBaseFragment.this.getActivity()).getImageLoader().get(str, new AnimatedImageLoader.AnimatedImageListener() {
                @Override // com.washingtonpost.android.volley.toolbox.AnimatedImageLoader.AnimatedImageListener
                public final void onResponse(AnimatedImageLoader.AnimatedImageContainer animatedImageContainer, boolean z) {
                    GalleryBaseFragment galleryBaseFragment = GalleryBaseFragment.this;
                    GalleryViewTag galleryViewTag3 = galleryViewTag2;
                    // Ignore results that arrive for a different image than this page requested
                    if (galleryViewTag3.image == null || animatedImageContainer.getResult() == null || !str.equals(animatedImageContainer.getRequestUrl())) {
                        return;
                    }
                    // A Bitmap and a Movie both clear the error curtain and progress view. Any
                    // other result type changes nothing and leaves the progress view visible.
                    Object result = animatedImageContainer.getResult();
                    if (result instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) animatedImageContainer.getResult();
                        galleryViewTag3.image.setImageBitmap(bitmap);
                        galleryViewTag3.errorCurtain.setVisibility(View.GONE);
                        galleryViewTag3.image.setVisibility(View.VISIBLE);
                        galleryViewTag3.progressView.setVisibility(View.GONE);
                        if (galleryBaseFragment.isPagerReady) {
                            galleryViewTag3.textContainer.setVisibility(View.VISIBLE);
                        }
                    } else if (result instanceof Movie) {
                        // The view gets a software layer because MovieDrawable draws nothing on a
                        // hardware-accelerated canvas.
                        galleryViewTag3.image.setLayerType(1, null);
                        galleryViewTag3.image.setImageDrawable(new MovieDrawable((Movie) result));
                        galleryViewTag3.errorCurtain.setVisibility(View.GONE);
                        galleryViewTag3.image.setVisibility(View.VISIBLE);
                        galleryViewTag3.progressView.setVisibility(View.GONE);
                        if (galleryBaseFragment.isPagerReady) {
                            galleryViewTag3.textContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // When the fragment is no longer attached to an activity, getActivity is null and
                // the page is left as it is.
                @Override
                public final void onErrorResponse(VolleyError volleyError) {
                    FragmentActivity activity = GalleryBaseFragment.this.getActivity();
                    if (activity != null) {
                        boolean isNetworkAvailable = ReachabilityUtil.isNetworkAvailable(activity);
                        final GalleryViewTag galleryViewTag3 = galleryViewTag2;
                        // The message depends on reachability: one text when no network is
                        // available and another when the network is up but loading still failed.
                        String string = !isNetworkAvailable ? activity.getResources().getString(R.string.gallery_feature_is_unavailable_no_connection_msg) : activity.getResources().getString(R.string.gallery_feature_is_unavailable_msg);
                        if (galleryViewTag3 != null) {
                            galleryViewTag3.image.setVisibility(View.GONE);
                            galleryViewTag3.progressView.setVisibility(View.GONE);
                            galleryViewTag3.textContainer.setVisibility(View.GONE);
                            galleryViewTag3.errorCurtain.setVisibility(View.VISIBLE);
                            galleryViewTag3.errorMessage.setText(string);
                        }
                    }
                }
            }, 0, 0, Request.Priority.NORMAL);
            // A null headline hides the headline view, while the caption is hidden for both null
            // and empty text.
            if (attachedImageItem.headline == null) {
                galleryViewTag.headlineView.setVisibility(View.GONE);
            } else {
                galleryViewTag.headlineView.setVisibility(View.VISIBLE);
                galleryViewTag.headlineView.setText(attachedImageItem.headline);
            }
            if (!TextUtils.isEmpty(attachedImageItem.caption)) {
                galleryViewTag.captionView.setVisibility(View.VISIBLE);
                galleryViewTag.captionView.setText(attachedImageItem.caption);
            } else {
                galleryViewTag.captionView.setVisibility(View.GONE);
            }
            // A tap toggles the caption layout. Hiding fades it out and makes it INVISIBLE.
            // Showing makes it VISIBLE and fades it in over 200 ms.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    if (view != null) {
                        GalleryBaseFragment galleryBaseFragment = GalleryBaseFragment.this;
                        GalleryBaseFragment.GalleryViewTag galleryViewTag3 = (GalleryBaseFragment.GalleryViewTag) view.getTag();
                        // Visibility 0 is View.VISIBLE, so this branch is the hide path.
                        if (galleryViewTag3.captionLayout.getVisibility() == 0) {
                            galleryViewTag3.captionLayout.startAnimation(AnimationUtils.loadAnimation(galleryBaseFragment.getActivity(), R.anim.fade_out_quick));
                            galleryViewTag3.captionLayout.setVisibility(View.INVISIBLE);
                            galleryBaseFragment.isPagerReady = false;
                            return;
                        }
                        // The flag is cleared when the fade-in starts and set again only when it
                        // ends, so images that finish loading mid-animation keep their text
                        // hidden.
                        galleryBaseFragment.isPagerReady = false;
                        galleryViewTag3.captionLayout.setVisibility(View.VISIBLE);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setFillAfter(false);
                        alphaAnimation.setFillEnabled(true);
                        alphaAnimation.setDuration(200L);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override // android.view.animation.Animation.AnimationListener
                            public final void onAnimationEnd(Animation animation) {
                                GalleryBaseFragment.this.isPagerReady = true;
                            }

                            @Override // android.view.animation.Animation.AnimationListener
                            public final void onAnimationRepeat(Animation animation) {
                            }

                            @Override // android.view.animation.Animation.AnimationListener
                            public final void onAnimationStart(Animation animation) {
                            }
                        });
                        galleryViewTag3.captionLayout.startAnimation(alphaAnimation);
                    }
                }
            });
            // An empty click listener makes the text container handle its own taps, so tapping the
            // text does not reach the page's caption toggle.
            galleryViewTag.textContainer.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                }
            });
            viewGroup.addView(inflate);
            return inflate;
        }

        /**
         * instantiateItem returns the page view itself, so a page matches its key only when it is
         * that same view.
         */
        @Override // androidx.viewpager.widget.PagerAdapter
        public final boolean isViewFromObject(View view, Object obj) {
            if (view.equals(obj)) {
                return true;
            }
            return false;
        }
    }

    /**
     * The callbacks stay null unless the host context implements GalleryFragmentCallbacks; every
     * use checks for null.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GalleryFragmentCallbacks) {
            this.callbacks = (GalleryFragmentCallbacks) context;
        }
    }

    /**
     * Retaining the instance keeps the adapter and article across configuration changes, which
     * lets onCreateView skip the fetch when an adapter already exists.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.native_gallery_fragment, viewGroup, false);
        ViewPager viewPager = (ViewPager) this.rootView.findViewById(R.id.photo_pager);
        this.pager = viewPager;
        // A limit of 1 keeps one page on each side of the current page alive, so at most three
        // pages hold views and image requests at once.
        viewPager.setOffscreenPageLimit(1);
        this.loadingCurtain = this.rootView.findViewById(R.id.gallery_loading_curtain);
        this.errorCurtain = this.rootView.findViewById(R.id.gallery_error_curtain);
        this.dotsView = (TextView) this.rootView.findViewById(R.id.dots);
        // The pager stays hidden behind the loading curtain until showGallery runs or the fetch
        // fails.
        this.pager.setVisibility(View.GONE);
        this.loadingCurtain.setVisibility(View.VISIBLE);
        this.errorCurtain.setVisibility(View.GONE);
        this.isPagerReady = true;
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageScrollStateChanged(int i) {
                // State 0 is ViewPager's idle state, so the article is reported only after a swipe
                // fully settles, and only when the adapter has at least one page.
                if (i == 0) {
                    String conak = GalleryBaseFragment.this.getArguments().getString("GalleryFragment.conak");
                    PhotoPagerAdapter photoPagerAdapter = GalleryBaseFragment.this.adapter;
                    if (photoPagerAdapter != null && photoPagerAdapter.getCount() > 0) {
                        // The conak id is cleared and taken again from the arguments, and a
                        // paywall level of "free" or "premium" is cleared. Any other paywall level
                        // is kept on the article passed to onImageSelected.
                        GalleryBaseFragment.this.article.conakId = null;
                        if (GalleryBaseFragment.this.article.paywallLevel != null && (GalleryBaseFragment.this.article.paywallLevel.equals("free") || GalleryBaseFragment.this.article.paywallLevel.equals("premium"))) {
                            GalleryBaseFragment.this.article.paywallLevel = null;
                        }
                        if (!TextUtils.isEmpty(conak)) {
                            GalleryBaseFragment.this.article.conakId = conak;
                        }
                        GalleryFragmentCallbacks galleryFragmentCallbacks = GalleryBaseFragment.this.callbacks;
                        if (galleryFragmentCallbacks != null) {
                            GalleryBaseFragment galleryBaseFragment = GalleryBaseFragment.this;
                            galleryFragmentCallbacks.onImageSelected(galleryBaseFragment.currentPosition, galleryBaseFragment.article);
                        }
                    }
                }
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageScrolled(int i, float f, int i2) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public final void onPageSelected(int i) {
                GalleryBaseFragment.this.onPageSelected(i);
            }
        });
        String string = getArguments().getString("GalleryFragment.galleryUrl");
        String str = getArguments().getString("GalleryFragment.selectedImageUrlParam");
        // A null adapter means no gallery has been loaded into this instance yet. An existing
        // adapter, kept because the instance is retained, is reused without fetching again.
        PhotoPagerAdapter photoPagerAdapter = this.adapter;
        if (photoPagerAdapter == null) {
            if (string != null) {
                this.selectedImageUrl = str;
                GalleryServiceProvider galleryServiceProvider = (GalleryServiceProvider) getActivity();
                // The host activity must implement GalleryServiceProvider. Results are observed on
                // the main thread because both callbacks change views.
                this.subscription = galleryServiceProvider.getGalleryService().getGallery(string).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override // rx.functions.Action1
                    public final void call(Object obj) {
                        ArticleModel articleModel = (ArticleModel) obj;
                        GalleryBaseFragment galleryBaseFragment = GalleryBaseFragment.this;
                        galleryBaseFragment.article = articleModel;
                        galleryBaseFragment.attachedImages = articleModel.getAttachedImages();
                        GalleryBaseFragment galleryBaseFragment2 = GalleryBaseFragment.this;
                        galleryBaseFragment2.adapter = galleryBaseFragment2.new PhotoPagerAdapter(articleModel.getAttachedImages(), GalleryBaseFragment.this.getActivity());
                        galleryBaseFragment.showGallery(articleModel);
                    }
                }, new Action1() {
                    // On failure the loading curtain and pager are hidden and only the error
                    // curtain is shown.
                    @Override // rx.functions.Action1
                    public final void call(Object obj) {
                        GalleryBaseFragment.this.loadingCurtain.setVisibility(View.GONE);
                        GalleryBaseFragment.this.pager.setVisibility(View.GONE);
                        GalleryBaseFragment.this.errorCurtain.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                showGallery(this.article);
            }
        } else {
            showGallery(this.article);
        }
        return this.rootView;
    }

    /**
     * Unsubscribing here drops a fetch still in flight. If the view is rebuilt with no adapter
     * yet, onCreateView starts the fetch again.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        Subscription subscription = this.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * The current page is kept in the retained field rather than in the bundle, and showGallery
     * restores it after the view is recreated.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        this.currentPosition = this.pager.getCurrentItem();
        super.onSaveInstanceState(bundle);
    }

    /**
     * Walks the tree depth first and adds each child's matching descendants before the child
     * itself. A view matches only when its tag's class is exactly GalleryViewTag, so subclasses of
     * GalleryViewTag are not collected.
     */
    public static ArrayList collectGalleryViews(ViewGroup viewGroup, TagFilter tagFilter) {
        ArrayList arrayList = new ArrayList();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                arrayList.addAll(collectGalleryViews((ViewGroup) childAt, tagFilter));
            }
            Object tag;
            if (childAt == null) {
                tag = null;
            } else {
                tag = childAt.getTag();
            }
            if (tag != null && tag.getClass().equals(GalleryViewTag.class)) {
                arrayList.add(childAt);
            }
        }
        return arrayList;
    }

    /**
     * Needs adapter and attachedImages to be set; both come from the fetch callback or from the
     * retained instance.
     */
    public void showGallery(ArticleModel articleModel) {
        this.pager.setAdapter(this.adapter);
        // Finds the start page from the requested image URL. For URLs [a, b, c] and "b",
        // currentPosition becomes 1. A null or unmatched URL leaves the previous currentPosition,
        // which is 0 in a new instance.
        for (int i = 0; i < this.attachedImages.size(); i++) {
            String str = this.selectedImageUrl;
            if (str == null) {
                break;
            } else if (str.equals(((AttachedImageItem) this.attachedImages.get(i)).url)) {
                this.currentPosition = i;
                break;
            }
        }
        this.loadingCurtain.setVisibility(View.GONE);
        this.errorCurtain.setVisibility(View.GONE);
        this.pager.setVisibility(View.VISIBLE);
        GalleryFragmentCallbacks galleryFragmentCallbacks = this.callbacks;
        if (galleryFragmentCallbacks != null) {
            galleryFragmentCallbacks.onArticleLoaded(articleModel);
        }
        // onPageSelected is also called directly, so the subclass hears about the start page even
        // when setCurrentItem leaves the position unchanged and the pager fires no selection
        // event.
        this.pager.setCurrentItem(this.currentPosition);
        onPageSelected(this.currentPosition);
    }

    public abstract void onPageSelected(int i);

    /**
     * Cached on each page view as its tag, this ties the page's child views to its image request
     * so callbacks and destroyItem can reach them.
     */
    public static class GalleryViewTag {
        public TouchImageView image;
        public View captionLayout;
        public TextView captionView;
        public View errorCurtain;
        public TextView errorMessage;
        public TextView headlineView;
        public AnimatedImageLoader.AnimatedImageContainer imageContainer;
        public View progressView;
        public View textContainer;
    }

    /**
     * Wraps an animated Movie so it can be set on an ImageView. The movie time is set to 0 once
     * and draw does not change it, so draw renders the frame at that time. Alpha and color filter
     * go through the shared Paint.
     */
    public static class MovieDrawable extends Drawable {
        public final Movie movie;
        public final Paint paint;

        public MovieDrawable(Movie movie) {
            this.paint = new Paint();
            this.movie = movie;
            movie.setTime(0);
        }

        /**
         * Drawing happens only on a software canvas; a hardware-accelerated canvas gets nothing,
         * which is why the page view is switched to a software layer.
         */
        @Override // android.graphics.drawable.Drawable
        public final void draw(Canvas canvas) {
            if (!canvas.isHardwareAccelerated()) {
                this.movie.draw(canvas, 0.0f, 0.0f, this.paint);
            }
        }

        @Override // android.graphics.drawable.Drawable
        public final int getIntrinsicHeight() {
            return this.movie.height();
        }

        @Override // android.graphics.drawable.Drawable
        public final int getIntrinsicWidth() {
            return this.movie.width();
        }

        /**
         * The value depends on the movie's own opacity: -1 when it is opaque and 3 otherwise.
         */
        @Override // android.graphics.drawable.Drawable
        public final int getOpacity() {
            if (this.movie.isOpaque()) {
                return -1;
            }
            return 3;
        }

        @Override // android.graphics.drawable.Drawable
        public final void setAlpha(int i) {
            this.paint.setAlpha(i);
        }

        @Override // android.graphics.drawable.Drawable
        public final void setColorFilter(ColorFilter colorFilter) {
            this.paint.setColorFilter(colorFilter);
        }
    }

    /**
     * Implemented by the host context and picked up in onAttach. onArticleLoaded fires once per
     * showGallery, and onImageSelected fires each time a swipe settles.
     */
    public interface GalleryFragmentCallbacks {
        void onArticleLoaded(ArticleModel articleModel);

        void onClick(View view);

        void onImageSelected(int i, ArticleModel articleModel);

        void onNightModeChanged(boolean z);
    }
}
