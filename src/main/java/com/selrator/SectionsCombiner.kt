/*
 * The result is always the same titles list object; the sections argument is not read.
 */
package com.selrator

import com.selrator.config.Section
import rx.functions.Func2

/** The section tabs' titles, taken again whenever the sections menu changes. */
class SectionsCombiner : Func2<List<String>, List<Section>, Collection<String>> {

    override fun call(titles: List<String>, sections: List<Section>): Collection<String> = titles
}
