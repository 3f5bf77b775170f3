/*
 * Checks that the React Native package registers exactly one native module, and that the module
 * stores, appends and reads profile values through callbacks.
 */
package com.talrotia.blueconic

import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BlueConicClientModuleTest {
    @Test
    fun packageRegistersTheModuleThatReadsAndWritesTheProfile() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // single() fails unless the package creates exactly one module.
        val module = BlueConicClientPackage().createNativeModules(context).single() as BlueConicClientModule
        assertEquals("BlueConicClient", module.name)

        var answer: Array<out Any?> = emptyArray()
        module.setProfileValue("topic", "sports")
        module.addProfileValue("topic", "weather")
        // one value comes wrapped in a list, all of them as a plain array
        module.getProfileValueWithCallback("topic") { answer = it }
        assertEquals(listOf("sports"), answer[0])
        module.getProfileValuesWithCallback("topic") { answer = it }
        assertEquals(listOf("sports", "weather"), answer.toList())
        module.getProfileIdWithCallback { answer = it }
        // Only checks that the profile id is a non-empty string.
        assertTrue((answer[0] as String).isNotEmpty())
    }
}
