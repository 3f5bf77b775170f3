/*
 * As a fun interface, a lambda can implement it, and invoke lets callers write callback(config).
 */
package com.selrator

import com.sollario.configlib.model.ConfigModel

/** Told when the e-newspaper tab has loaded its config (null when loading failed). */
fun interface TabTouchListener {
    operator fun invoke(config: ConfigModel?)
}
