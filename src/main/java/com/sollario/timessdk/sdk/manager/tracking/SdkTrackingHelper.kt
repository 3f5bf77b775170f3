package com.sollario.timessdk.sdk.manager.tracking

/** Made when tracking is set up; the tracking manager keeps no helper state of its own. */
class SdkTrackingHelper
