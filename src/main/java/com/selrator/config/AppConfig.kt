package com.selrator.config

import android.content.Context

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.main.paywall.PaywallConfig
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.utils.Utils
import com.evrerel.adsinf.AdDimension
import com.evrerel.adsinf.AdsConfig
import com.evrerel.adsinf.InterstitialAdsConfig
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.flagship.content.notifications.SubscriptionTopicModel
import com.evrerel.flagship.features.sections.model.ScreenSize
import com.evrerel.flagship.features.viewModel.GameModel
import com.evrerel.flagship.features.viewModel.GamesTrendingModel

import java.util.Arrays

import kotlin.math.max
import kotlin.math.min

/**
 * Flagship application config.
 */
@Keep
open class AppConfig : BaseConfig() {
    /**
     * Returns the app store link, or `""` if not present.
     */
    val appStoreLink: String
        get() = versionConfig?.appStoreLink ?: ""

    /**
     * Returns the BlueConic server URL.
     */
    var BlueConicTenantUrl: String? = null
         private set

    /**
     * Get ads config
     */
    var ads: AdsConfig? = null
        private set

    val gaType: String? = "tribune"

    var articles: Articles? = null
        private set

    var auth0: Auth0Config? = null
        private set

    var authType: String? = null
        private set

    val accountDeletionUrl: String? = ""

    var footerAd: AdsConfig? = null
        private set

    val useEntitlerForSubscriptionCreation: Boolean? = false

    var games: List<GameModel>? = null
        private set

    var gamesTrending: GamesTrendingModel? = null
        private set

    var imageConfigs: Array<ImageConfig>? = null
        private set

    val isLoginEnabled: Boolean = true

    val bottomNavTabs : List<BottomNavTabsModel> = Utils.defaultBottomNavTabs

    var imageServiceKey: String? = null
        private set
    var imageServiceUrl: String? = null
        private set


    var interstitialAds: InterstitialAdsConfig? = null
        private set

    var isSollaRio: Boolean = false
        private set
    var isPhone: Boolean = false
        private set

    // Whether Velsarix is used for push notifications
    var isVelsarix: Boolean = false
        private set
    var isTrinityOn: Boolean = false
        private set
    var isWordPress: Boolean = false
        private set
    var notifications: Notifications? = null
        private set

    /**
     * Returns the Velsarix key.
     */
    var velsarixKey: String? = null
        private set

    /**
     * Returns the Puzzmo games URL.
     */
    var puzzmoGamesURL: String? = null
        private set
    var readIndicatorExpiry: ReadIndicatorExpiry? = null
        private set

    /**
     * Returns the package name, or `""` if not present.
     */
    val packageName: String
        get() = versionConfig?.packageName ?: ""

    /**
     * Returns the paywall configuration, if present.
     */
    var paywall: PaywallConfig? = null
        private set

    /**
     * Returns the page suite pub id, or `""` if not present.
     */
    val sollaRioPubID: String = ""

    /**
     * Returns the page suite short code, or `""` if not present.
     */
    val sollaRioShortCode: String = ""

    var pushTopics: List<SubscriptionTopicModel>? = null
    var searchId: String? = null
        private set
    @Deprecated("")
    var sectionFronts: SectionFronts? = null
        private set
    var sections: SectionFronts? = null
        private set
    var sendBlueconicEmailAndUserID: Boolean = false
        private set
    var siteServiceBarUrl: String? = null
    var siteServiceMenuUrl: String? = null
    var siteServiceV2BarUrl: String? = null
    var siteServiceV2MenuUrl: String? = null

    var siteServiceUrl: String? = null
        private set
    var version: Int = 0
        private set

    private var versionConfig: VersionConfig? = null

    /**
     * Blueconic store id
     */
    val blueconicStoreId: String = ""

    var settingsConfigUrl: String? = null

    var settingsOfflineConfigUrl: String? = null
    var type: String? = null
        private set
    /**
     * Returns the version code, or `0` if not present.
     */
    val versionCode: Int
        get() = versionConfig?.versionCode ?: 0

    /**
     * Get video ad url
     */
    var videoAdTagUrl: String? = null
        private set

    /**
     * Returns webview auth token configuration info... [WebviewToken].
     */
    var webviewToken: WebviewToken? = null
        private set

    /**
     * Whether live blog polling is enabled
     */
    val enableLiveBlogPolling: Boolean? = false

    /**
     * Live blog polling interval time
     */
    val liveBlogPollingInterval: Int = -1

    val yourNewsURL: String = ""

    /**
     * Gets the closest matching config from the image configs.
     *
     * @param context    the context.
     * @return the image config
     */
    fun getClosestScreenConfig(context: Context): ImageConfig? {
        val configs = imageConfigs
        if (configs == null || configs.isEmpty()) {
            return null
        }

        if (configs.size > 1) {
            // Sorts imageConfigs in place, so the stored array stays ordered by longer image side
            // after the first call.
            configs.sortWith(ClosestScreenConfigComparator())
        }

        val displayMetrics = context.resources.displayMetrics
        // Width here is the longer screen side, so the result does not change with orientation.
        val screenWidth = max(displayMetrics.widthPixels, displayMetrics.heightPixels)

        // Taken after sorting, so this is the config with the largest longer side, used when no
        // config covers the screen.
        val largestConfig = configs.last()
        for (imageConfig in configs) {
            // The first config whose shorter image side exceeds the longer screen side wins;
            // because configs are sorted by longer side ascending, this is the smallest config
            // that covers the screen.
            if (min(imageConfig.imgHeight,imageConfig.imgWidth) > screenWidth) {
                return imageConfig
            }
        }

        return largestConfig
    }

    /**
     * Get default offline view for given slot position
     *
     * @param adSizesMN ad sizes per slot
     * @param slotPos current slot position
     * @return Offline View default Res Id
     */
    open fun getOfflineViewResId(adSizesMN: List<List<AdDimension>>, slotPos: Int, isArticle: Boolean): Int {
        var slotPosition = 0

        // Out-of-range positions fall back to the first slot
        if (slotPos < 0 || slotPos >= adSizesMN.size) {
            slotPosition = 0
        } else {
            slotPosition = slotPos
        }

        // Always true after the clamp above, except when adSizesMN is empty.
        if (slotPosition >= 0 && slotPosition < adSizesMN.size) {
            val ads = adSizesMN.get(slotPosition)
            if (ads != null && ads.isNotEmpty()) {
                // Only the first size of the slot decides the placeholder; unknown sizes and empty
                // slots use the bigbox background.
                if (ads.get(0).w == 300 && ads.get(0).h == 250) {
                    return R.drawable.default_ad_300x250
                } else if (ads.get(0).w == 728 && ads.get(0).h == 90) {
                    return R.drawable.default_ad_728x90
                } else if (ads.get(0).w == 320 && ads.get(0).h == 50) {
                    return R.drawable.default_ad_320x50
                }
            }

        }
        return R.drawable.bigbox_ad_background_bitmap
    }

    /**
     * Get screen size corresponding to device size.
     */
    fun getScreenSize(context: Context): ScreenSize? {
        // The deprecated sectionFronts takes precedence over sections; with neither present the
        // result is XSMALL.
        val sectionFronts = sectionFronts ?: sections ?: return ScreenSize.XSMALL
        val screenSizeConfig = sectionFronts.screenSizeConfigs ?: return ScreenSize.XSMALL

        val displayMetrics = context.resources.displayMetrics
        // Width in inches, so the configured breakpoints are physical widths rather than pixel
        // counts.
        val deviceWidth = displayMetrics.widthPixels / displayMetrics.xdpi

        // Sorts the configured array in place by width ascending so the loop below finds the
        // narrowest breakpoint wider than the device.
        Arrays.sort(screenSizeConfig) { info: ScreenSizeInfo, info1: ScreenSizeInfo ->
            when {
                info.width < info1.width -> -1
                info.width == info1.width -> 0
                else -> 1
            }
        }
        var comp: ScreenSizeInfo? = null
        for (screenSizeInfo in screenSizeConfig) {
            val width: Float = screenSizeInfo.width
            if (deviceWidth < width) {
                comp = screenSizeInfo
                break
            }
        }
        // A matched entry with a null screenSize falls through to the branches below, like an
        // unmatched device.
        if (comp != null && comp.screenSize != null) {
            return comp.screenSize
        } else if (screenSizeConfig.size == 0) {
            return ScreenSize.MEDIUM
        } else {
            return ScreenSize.XLARGE
        }
    }

    /**
     * Returns true if the authType is auth0.
     */
    fun isAuth0(): Boolean {
        // Case-insensitive match; a null authType gives false.
        return ("auth0".equals(authType, true))
    }

    class VersionConfig {
        var appStoreLink: String? = null
            private set
        var packageName: String? = null
            private set
        var versionCode: Int = 0
            private set
    }

    private class ClosestScreenConfigComparator : Comparator<ImageConfig> {
        override fun compare(c0: ImageConfig, c1: ImageConfig): Int {
            val  width0 = max(c0.imgHeight, c0.imgWidth)
            val  width1 =max(c1.imgHeight, c1.imgWidth)

            // Orders configs by their longer image side, ascending; equal sides compare as 0.
            return if (width0 < width1) -1 else width0.compareTo(width1)
        }
    }

    data class BottomNavTabsModel(
            @SerializedName(value = "title")
            val title: String,
            @SerializedName(value = "isEnabled")
            val isEnabled: Boolean,
            @SerializedName(value = "position")
            val position: Int
    )
}
