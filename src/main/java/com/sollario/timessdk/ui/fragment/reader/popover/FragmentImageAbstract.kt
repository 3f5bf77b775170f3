/*
 * Gives image page fragments a common base: T is the type of the parcelable passed under
 * "arg_content". setupArguments stores that value and setupViews builds the ImageOptions and finds
 * the image, detail, title and description views. After the base onViewCreated, the subclass's
 * loadContent is called to fill those views. On each post-resume, a page-viewed action carrying
 * the content is sent to the action manager, with log and Crashlytics breadcrumbs. Errors in these
 * steps are reported through ReaderManager.reportError rather than thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.TouchImageView
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R

abstract class FragmentImageAbstract<T> : BaseFragment(), ITrackableFragment {

    /**
     * The value is assigned through an unchecked cast; T is erased, so a parcelable of another
     * type is not caught here but only where a subclass uses it as its concrete type.
     */
    var content: T? = null
    var imageView: TouchImageView? = null
    var detailsView: View? = null                 //optional may not be apparent
    var title: AppCompatTextView? = null          //Optional
    var description: AppCompatTextView? = null    //Optional

    // Used to load images
    var options: ImageOptions? = null

    /**
     * Each optional text view is coloured with "reader_text_primary" only when setupViews found
     * it.
     */
    open fun applyTextColors() {
        try {
            if (title != null) {
                ReaderManagerInstance.getInstance().stylingManager.applyTextColor(
                    title, "reader_text_primary"
                )
            }
            if (description != null) {
                ReaderManagerInstance.getInstance().stylingManager.applyTextColor(
                    description, "reader_text_primary"
                )
            }
        } catch (throwable: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * Open so subclasses can add parameters; the base action carries only the current content.
     */
    open fun createPageViewedAction(): Action {
        val pageViewedAction = Action(
            Action.ActionName.PAGE_VIEWED,
            this.javaClass.simpleName
        )
        pageViewedAction.addParam(Action.ActionParam.CONTENT, content)
        return pageViewedAction
    }

    /**
     * Reports a page view every time the fragment resumes, not only on first boot; isFirstBoot is
     * just passed to the base class.
     */
    final override fun doOnPostResume(isFirstBoot: Boolean) {
        super.doOnPostResume(isFirstBoot)
        try {
            ReaderManagerInstance.getInstance().actionManager.notify(
                createPageViewedAction()
            )
            Log.d(
                this.javaClass.simpleName,
                "onPageViewed: " + content.toString()
            )
            ReaderManagerInstance.getInstance().applicationContext
            // The Crashlytics breadcrumb is written only when a FirebaseApp is initialised,
            // because FirebaseCrashlytics.getInstance needs one.
            if (!FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext)
                    .isEmpty()
            ) FirebaseCrashlytics.getInstance().log(this.javaClass.simpleName + ".onPageViewed: ")
        } catch (throwable: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_image
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // Clears the image view reference once the view hierarchy is gone; setupViews looks it up
        // again for the next view.
        imageView = null
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // loadContent runs after the base onViewCreated, and any exception from a subclass is
            // reported here instead of crashing.
            loadContent()
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * Sets up arguments which should be non view specific
     */
    override fun setupArguments(arguments: Bundle?) {
        // Null arguments, a missing key or a null parcelable all leave content unchanged.
        if (arguments != null) {
            try {
                val passedObj = arguments.getParcelable<Parcelable>("arg_content")
                if (passedObj != null) {
                    @Suppress("UNCHECKED_CAST")
                    content = passedObj as T
                }
            } catch (throwable: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this.javaClass.simpleName,
                        throwable
                    )
                )
            }
        }
    }

    /**
     * Sets up the image loading options and looks up the views
     */
    override fun setupViews(view: View) {
        super.setupViews(view)

        try {
            // A fresh options object is built for each new view, so settings never carry over
            // between views.
            options = ImageOptions()

            // The three resource IDs come from the reader SDK's drawables, while the placeholder,
            // fallback and error drawables and the placeholder URL are taken from the image and
            // config managers. Any of these is null when that manager is missing.
            options?.placeholderResource = com.sollario.reader_sdk.R.drawable.pagebrowser_placeholder
            options?.errorResource = com.sollario.reader_sdk.R.drawable.pagebrowser_fallback
            options?.fallbackResource = com.sollario.reader_sdk.R.drawable.pagebrowser_fallback

            options?.placeholder =
                SdkManagerInstance.sdkManager?.readerManager?.getImageManager()
                    ?.getPlaceholderDrawable()
            options?.fallback =
                SdkManagerInstance.sdkManager?.readerManager?.getImageManager()
                    ?.getFallbackDrawable()
            options?.error =
                SdkManagerInstance.sdkManager?.readerManager?.getImageManager()
                    ?.getErrorDrawable()
            options?.placeholderUrl =
                SdkManagerInstance.sdkManager?.readerManager?.getConfigManager()
                    ?.getPageBrowserPlaceholderImage()

            options?.errorScaleType = ImageView.ScaleType.FIT_CENTER
            options?.placeholderScaleType = ImageView.ScaleType.FIT_CENTER
            // The error, placeholder and loaded images all use FIT_CENTER, so switching between
            // them does not change the framing.
            options?.loadedScaleType = ImageView.ScaleType.FIT_CENTER
            options?.checkForDownloaded = true

            // If the view with this ID is not a TouchImageView, the cast throws. The catch below
            // reports it, and the remaining lookups and text colouring are skipped.
            imageView = view.findViewById<View>(R.id.layout_imageview) as TouchImageView?
            detailsView = view.findViewById(R.id.image_details)
            // The title and description are searched only inside the details view, so layouts
            // without it leave both as they were.
            if (detailsView != null) {
                title = detailsView?.findViewById(R.id.image_title)
                description = detailsView?.findViewById(R.id.image_description)
            }
            val progressBar = view.findViewById<View>(R.id.progress_bar) as ProgressBar?

            applyTextColors()

        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * Subclasses fill imageView, title and description from content here, using options for the
     * image load.
     */
    abstract fun loadContent()
}
