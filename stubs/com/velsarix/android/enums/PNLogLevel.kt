// Stand-in for the Velsarix push SDK (com.velsarix.android.enums.PNLogLevel).
package com.velsarix.android.enums

/** Log levels, least severe first. */
enum class PNLogLevel { DEBUG, INFO, ERROR }
