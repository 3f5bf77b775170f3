/*
 * Shows live screenshot feeds as pager pages, with one vertical column of refreshing images for
 * each screenshot entry. instantiateItem builds the LiveImageView children for a page. When a view
 * is attached to a window, it schedules a Timer in the shared mTimers map under a key from
 * buildTimerKey. That timer's ImageDownloadTimerTask asks imageLoader for the image right away and
 * then every 60 seconds. Detaching a view or destroying its page cancels the timer under the same
 * key, so both paths must build keys the same way; timer tasks and views hold the adapter only
 * weakly.
 */
package com.evrerel.flagship.features.pagebuilder.holders

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.SparseArrayCompat
import androidx.viewpager.widget.PagerAdapter
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.android.commons.util.ReachabilityUtil
import com.evrerel.flagship.features.sections.model.ScreenShotInfo
import com.washingtonpost.android.androidlive.countdowntimer.timer.CountDownTimerExt
import com.washingtonpost.android.wapocontent.ILoader
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * mPageCount is used as given for getCount and the range checks, and indexing screenshots by
 * position assumes it is no larger than the screenshot list. mNetworkListener gets fetch and
 * no-network callbacks from timer threads. mCountDownListener supplies the countdown view that is
 * restarted for its last position.
 */
class LiveImagesPagerAdapter(val mPageCount: Int, val mLiveImageFeedData: ScreenShotInfo?, mPrefix: String?, context: Context, val mNetworkListener: LiveImageViewHolder?, val mCountDownListener: LiveImageViewHolder?, val imageLoader: ILoader) :
    PagerAdapter() {

    /**
     * Held weakly; once the context has been collected, instantiateItem falls back to an empty
     * View that is not attached.
     */
    val mContext: WeakReference<Context>
    /**
     * Maps a timer key to the Timer refreshing that image, and stays null when no entry has an
     * image URL. Removal goes through cancelTimerForKey under the adapter's lock.
     */
    var mTimers: HashMap<String, Timer>? = null
    var mShotsCache: SparseArrayCompat<Any?>? = null
    val mPrefix: String
    var refreshCount = 0
    var updateCount = 0
    var selectedPage = 0
    @JvmField
    var pagerWidth = 0
    @JvmField
    var pagerHeight = 0

    interface NetworkListener {
        fun onNoNetwork()

        fun onFetchStarted()

    }

    interface ScreenshotImageDownloadListeners {
    }

    init {
        Log.d("LiveImagesPagerAdapter", "LiveImagesPagerAdapter")
        this.mPrefix = mPrefix ?: ""
        mContext = WeakReference(context)
        // listSize counts URLs across all entries, so entries with 2 and 3 URLs give 5. It becomes
        // the initial capacity of mTimers, which holds at most one timer per key.
        var listSize = 0

        if (mLiveImageFeedData != null && mLiveImageFeedData.screenshots != null) {
            for (next in mLiveImageFeedData.screenshots) {
                if (next != null) {
                    if (next.imageURLS != null) listSize += next.imageURLS.size
                }
            }
            val initialCapacity = mLiveImageFeedData.screenshots.size
            // Sized to the number of screenshot entries, not the number of URLs.
            mShotsCache = SparseArrayCompat(initialCapacity)
        }
        if (listSize > 0) {
            mTimers = HashMap(listSize)
        }
    }

    /**
     * Joins the prefix, the entry's text and the URL with "::", so prefix "live", text "Front" and
     * url "u" give "live::Front::u". With an empty prefix the key is "Front::u", and when pos is
     * out of range or the entry is null only the URL remains. Two pages with the same text and URL
     * therefore share one key and one timer.
     */
    fun buildTimerKey(pos: Int, url: String?): String {
        val sb = StringBuilder()
        if (mPrefix != "") {
            sb.append(mPrefix)
            sb.append("::")
        }
        val mLiveImageFeedData = mLiveImageFeedData
        if (mLiveImageFeedData != null) {
            if (mLiveImageFeedData.screenshots != null && pos < mLiveImageFeedData.screenshots.size) {
                if (mLiveImageFeedData.screenshots[pos] != null) {
                    sb.append(mLiveImageFeedData.screenshots[pos].text)
                    sb.append("::")
                }
            }
        }
        if (url != null) {
            sb.append(url)
        }
        return sb.toString()
    }

    /**
     * Remove the view from the container
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
        Log.d("LiveImagesPagerAdapter", "cancelBackgroundTimerForImage  $position")
        // Requires feed data. These URLs must match the ones used in instantiateItem so that every
        // key built for this page's views is cancelled.
        val mLiveImageFeedData = mLiveImageFeedData!!
        if (mLiveImageFeedData.screenshots[position] != null) {
            if (mLiveImageFeedData.screenshots[position].imageURLS != null) {
                for (url in mLiveImageFeedData.screenshots[position].getImageURLS()) {
                    cancelTimerForKey(buildTimerKey(position, url))
                }
            }
        }
    }

    /**
     * Removes the entry before cancelling, so a later attach under the same key schedules a fresh
     * timer. A missing key or a null map does nothing.
     */
    private fun cancelTimerForKey(key: String) {
        synchronized(this) {
            mTimers?.remove(key)?.cancel()
        }
    }

    /**
     * Get the number of pages
     */
    override fun getCount(): Int {
        return mPageCount
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (position < mPageCount) {
            // Returns the entry text only for an in-range, non-null entry; any other position gets
            // an empty title.
            if (mLiveImageFeedData!!.screenshots[position] != null) {
                return mLiveImageFeedData.screenshots[position].text
            }
        }
        return ""
    }

    /**
     * Runs on the Timer's own background thread. The view and adapter are weak references so that
     * a repeating task does not keep them alive after the page goes away.
     */
    class ImageDownloadTimerTask(view: LiveImageView, val imageUrl: String?, timerId: String, var listener: NetworkListener?, adapter: LiveImagesPagerAdapter, refreshCount: Int, updateCount: Int) : TimerTask() {
        val viewRef: WeakReference<LiveImageView> = WeakReference(view)
        val mAdapter: WeakReference<LiveImagesPagerAdapter> = WeakReference(adapter)

        override fun run() {
            val view = viewRef.get()
            // Returns without notifying the listener once the view has been collected or the URL
            // is empty.
            if (view == null || TextUtils.isEmpty(imageUrl)) return
            if (ReachabilityUtil.isNetworkAvailable(view.context.applicationContext)) {
                val adapter = mAdapter.get()
                if (adapter != null) {
                    Log.d("LiveImagesPagerAdapter", "fetchImage url $imageUrl")
                    // The fetch happens only while the adapter is still reachable, but the
                    // listener below is notified either way.
                    adapter.imageLoader.getImage(imageUrl).subscribe(ImageDownloadCallback(this), ImageDownloadErrorCallback(imageUrl))
                }
                if (listener != null) {
                    listener!!.onFetchStarted()
                }
            } else {
                if (listener != null) {
                    listener!!.onNoNetwork()
                }
            }
        }

        /**
         * Drops the references and the listener before stopping the task, so no callback fires
         * after cancellation.
         */
        override fun cancel(): Boolean {
            viewRef.clear()
            mAdapter.clear()
            listener = null
            return super.cancel()
        }

    }

    /**
     * Returns an empty view that is not added to the container when the context has been
     * collected, the position is out of range, or the entry or its URL list is null.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = mContext.get() ?: return View(container.context)
        if (position < mPageCount) {
            if (mLiveImageFeedData!!.screenshots[position] != null) if (mLiveImageFeedData.screenshots[position].imageURLS != null) {
                Log.d("LiveImagesPagerAdapter", "instantiateItem $position")
                val shotCount = mLiveImageFeedData.screenshots[position].imageURLS.size
                val entry = mLiveImageFeedData.screenshots[position]
                val mainContainer = LinearLayout(context.applicationContext)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                mainContainer.layoutParams = params
                mainContainer.orientation = LinearLayout.VERTICAL
                mainContainer.gravity = Gravity.CENTER
                // Restarts the holder's countdown only when this page is the one it last showed.
                // Any running countdown is cancelled and replaced by one lasting 60 seconds that
                // ticks every 500 ms, the same length as the image refresh period.
                if (mCountDownListener != null && mCountDownListener.lastPosition == position && mCountDownListener.countDownTimerView != null) {
                    val countDownView = mCountDownListener.countDownTimerView
                    countDownView?.let {
                        val timer = countDownView.countDownTimer
                        if (timer != null) {
                            timer.cancel()
                            countDownView.countDownTimer = null
                        }
                        val entryString = "Next Update: "
                        countDownView.labelText = entryString
                        countDownView.prefixText = entryString
                        countDownView.isActive = true

                        val cdt = CountDownTimerExt(60000, 500)

                        cdt.timerView = countDownView

                        Log.d("CountDownTimerExt", "Initialized countdown timer for 60 seconds.")
                        countDownView.countDownTimer = cdt
                        cdt.start()
                    }
                }

                // Get Margin
                val r = context.resources
                // px is one dp in pixels, or 1 when resources are missing. At density 2.0, px is
                // 2, so leftmargin is 6 pixels and topmargin is 16.
                val px = if (r != null) {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, r.displayMetrics).toInt()
                } else 1
                val leftmargin = 3 * px
                val topmargin = 8 * px
                var v = 0
                if (shotCount > 0) {
                    while (v < shotCount) {
                        val url = mLiveImageFeedData.screenshots[position].imageURLS[v]
                        val timerIdx = buildTimerKey(position, url)
                        val container2 = LiveImageView(this, context.applicationContext, url, timerIdx)
                        val params2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // The first image gets the smaller 3dp top margin and later ones get 8dp.
                        // Only the last image gets a 3dp bottom margin, so a single URL gets both
                        // 3dp margins.
                        params2.topMargin = if (v == 0) leftmargin else topmargin
                        if (v == shotCount - 1) params2.bottomMargin = leftmargin
                        params2.leftMargin = leftmargin
                        params2.rightMargin = leftmargin
                        container2.layoutParams = params2
                        // The entry is kept under a keyed tag while the plain tag holds the URL.
                        container2.setTag(R.id.article_object_tag, entry)
                        container2.adjustViewBounds = true
                        container2.tag = url
                        mainContainer.addView(container2)
                        ++v
                    }
                }
                // Appended after the pages the container already holds.
                container.addView(mainContainer)
                return mainContainer
            }
        }
        return View(container.context)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Pages are matched by identity, because instantiateItem returns the page view itself as
        // the key object.
        return view === obj
    }

    /**
     * Defines the LiveImageView class that extend the
     * AppCompatImageView. Has to override the onAttachToWindow currently
     * to start the refresh timer for its image and the onDetachedFromWindow
     * to cancel it.
     */
    class LiveImageView(adapter: LiveImagesPagerAdapter, context: Context, val imageUrl: String?, val timerId: String) : AppCompatImageView(context, null) {

        val adapterRef: WeakReference<LiveImagesPagerAdapter> = WeakReference(adapter)

        /**
         * Schedules a timer only when none exists for timerId, so reattaching this view, or a view
         * with the same key, does not add a second one. The first fetch runs immediately and then
         * every 60000 ms, and each Timer runs on its own thread.
         */
        override fun onAttachedToWindow() {
            Log.d("LiveImagesPagerAdapter", "LiveImageView\$onAttachedToWindow $imageUrl")
            val adapter = adapterRef.get()
            if (adapter != null) {
                val url = imageUrl
                Log.d("LiveImagesPagerAdapter", "startBackgroundTimerForImages $url")
                val timers = adapter.mTimers
                if (!timers!!.containsKey(this.timerId)) {
                    val timer = Timer()
                    val task = ImageDownloadTimerTask(this, url, timerId, adapter.mNetworkListener, adapter, adapter.refreshCount, adapter.updateCount)
                    timer.schedule(task, 0, 60000)
                    timers[timerId] = timer
                }
            }
            super.onAttachedToWindow()
        }

        /**
         * Cancels only the timer under this view's key, so other attached views showing the same
         * URL on other pages keep refreshing.
         */
        override fun onDetachedFromWindow() {
            val adapter = adapterRef.get()
            if (adapter != null) {
                adapter.cancelTimerForKey(timerId)
                Log.d("LiveImagesPagerAdapter", "LiveImageView cancelCalled")
            }
            setOnClickListener(null)
            super.onDetachedFromWindow()
        }

    }
}
