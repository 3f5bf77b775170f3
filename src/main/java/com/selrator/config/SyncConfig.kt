/*
 * Holds the sections downloaded for offline reading, read from a raw JSON resource by parse, and
 * searches section trees by id.
 */
package com.selrator.config

import android.content.Context
import android.util.Log
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.android.commons.util.Utils

/**
 * Offline sync config: the sections downloaded for offline reading by default.
 */
class SyncConfig : BaseConfig() {
    var sections: List<Section>? = null

    companion object {
        /**
         * Reads the sync config from a raw resource; a resource that can't be read or parsed gives a
         * config with no sections.
         */
        fun parse(context: Context, resId: Int): SyncConfig {
            // Failures while opening, reading or parsing are caught, so parse always returns a
            // SyncConfig.
            return try {
                val json = context.resources.openRawResource(resId).use { Utils.streamToString(it) }
                // A null parse result also falls back to an empty config.
                configFromJsonString(context, json, SyncConfig::class.java) as SyncConfig? ?: SyncConfig()
            } catch (e: Exception) {
                Log.e("SyncConfig", "Can not read sync config", e)
                SyncConfig()
            }
        }

        /**
         * Finds the section with the same id as [section] in [sections] or below them.
         */
        @JvmStatic
        fun findSection(section: Section, sections: List<Section>): Section? {
            for (candidate in sections) {
                // A section with a null id is never matched, even against a target whose id is
                // also null.
                if (candidate.sectionId != null && candidate.sectionId == section.sectionId) {
                    return candidate
                }
                // The search is depth first: a candidate's children are searched before its next
                // sibling, so the first match in that order wins. For example, [a with child b, b]
                // returns the nested b.
                val found = candidate.sections?.let { findSection(section, it) }
                if (found != null) {
                    return found
                }
            }
            return null
        }
    }
}
