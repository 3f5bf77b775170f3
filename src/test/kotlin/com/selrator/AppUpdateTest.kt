/*
 * Checks how the main screen answers the update info from FakeAppUpdateManager. answer() attaches
 * an AppUpdateInfoListener of the given kind and idles the looper so its success listener runs. A
 * create-kind answer starts the immediate flow only once an update is available, while a
 * resume-kind answer does not start one. A cancelled result for the main screen's request code
 * then finishes the screen.
 */
package com.selrator

import android.app.Activity
import android.os.Looper
import com.dorbeza.activities.MainActivity
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    @Test
    fun storeAnswerStartsTheImmediateUpdateAndCancellingItClosesTheMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val store = FakeAppUpdateManager(main)
        // the main screen's answer to the store's update info: kind 0 on create, 1 on resume
        fun answer(kind: Int) {
            store.appUpdateInfo.addOnSuccessListener(AppUpdateInfoListener(main, store, kind))
            shadowOf(Looper.getMainLooper()).idle()
        }

        answer(0)
        assertFalse(store.isImmediateFlowVisible) // no update out
        // Makes an update with version code 2 available; the first answer had nothing to start.
        store.setUpdateAvailable(2)
        answer(1)
        assertFalse(store.isImmediateFlowVisible) // resume only takes up an update already begun
        answer(0)
        assertTrue(store.isImmediateFlowVisible)

        store.userRejectsUpdate()
        // The request code is the one the main screen used to launch the flow, and !! fails the
        // test if it never set one.
        shadowOf(main).callOnActivityResult(main.activityRequestCode!!, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }
}
