package com.sollario.configlib.model

/**
 * The app section of the e-newspaper config: whose app it is, its background colour (a config
 * colour string), its brand colour and its consent settings.
 */
class App(
    var accountGuid: String? = null,
    var publicationGuid: String? = null,
    var backgroundColor: String? = null,
    var brandColour: String? = null,
    var cmpConsent: CmpConsent? = null,
    var appGuid: String? = null,
    var applicationGuid: String? = null,
    var code: String? = null,
    var trackingId: String? = null,
    var trackingConfig: TrackingSystemConfigs? = null,
    var theme: Theme? = null,
    var helperScreens: List<HelperScreen>? = null
) {
    /** The copyright line, the watermark image and the app's identifier (its short code). */
    var copyright: String? = null
    var watermarkUrl: String? = null
    /**
     * identifier is computed from code on every read and has no field of its own, so it follows
     * later changes to code.
     */
    val identifier: String? get() = code
}
