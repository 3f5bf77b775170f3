/*
 * Decides one feature for a reader by turning the reader's id into a bucket and comparing it with
 * the rollout percent, so a percent of 0 includes nobody and 100 includes everybody. floorMod
 * keeps the bucket in 0 to 99 even for negative hash codes: a hash of -7 gives 93, where % would
 * give -7.
 */
package com.fensaza

import com.fensaza.models.user.VWOUserContext

/**
 * Feature flag client (VWO feature management) for one feature: a reader is in the rollout when
 * the bucket of the reader's id (0 to 99) is below the rollout percent.
 */
class VWO(val featureKey: String, private val rolloutPercent: Int) {

    /** The flag for this reader. */
    fun a(user: VWOUserContext): VwoFlag = VwoFlag(featureKey, bucketOf(user.id) < rolloutPercent)

    companion object {
        /** The app's client; null until [VwoFmeHelper.a] set it up, and flags then fail closed. */
        @JvmField
        var c: VWO? = null

        /** The reader's bucket, 0 to 99, stable for an id. */
        @JvmStatic
        fun bucketOf(id: String): Int = Math.floorMod(id.hashCode(), 100)
    }
}
