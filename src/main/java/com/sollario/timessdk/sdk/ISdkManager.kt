package com.sollario.timessdk.sdk

/** The e-newspaper SDK manager the app holds (see SdkManagerInstance). */
interface ISdkManager
