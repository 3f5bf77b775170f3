// Stand-in for the video player SDK (com.quadator.connatixplayersdk.internal.extensions.UpdateConnectionTypeListener).
package com.quadator.connatixplayersdk.internal.extensions

import com.quadator.connatixplayersdk.external.Fallible

/** Listener of the call that tells the player the connection type. */
interface UpdateConnectionTypeListener : Fallible
