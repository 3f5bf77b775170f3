/*
 * Runs ActionRunnable directly on the test thread over input futures that are already settled,
 * then reads the output future. A value must pass through the async function; a failure must keep
 * its original cause rather than a wrapper; a cancellation must carry over; and a throw from the
 * function must fail the output instead of escaping run.
 */
package ai.galvenor.sdk.tts

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.SettableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.ExecutionException

class ActionRunnableFutureTest {

    /**
     * Each call uses a fresh, unset output future, and run is called once on the test thread.
     */
    private fun transform(input: SettableFuture<Any?>, function: AsyncFunction<Any?, Any?>): SettableFuture<Any?> {
        val output = SettableFuture.create<Any?>()
        ActionRunnable(1, input, output, function).run()
        return output
    }

    @Test
    fun transformStepPassesResultsAndCarriesFailuresAndCancellation() {
        val triple = AsyncFunction<Any?, Any?> { Futures.immediateFuture((it as Int) * 3) }
        // An input of 2 through triple gives 6.
        assertEquals(6, transform(SettableFuture.create<Any?>().apply { set(2) }, triple).get())

        // a failed input fails the output with the original cause, not the wrapper
        val cause = IllegalStateException("no edition")
        val failed = transform(SettableFuture.create<Any?>().apply { setException(cause) }, triple)
        // assertThrows returns the ExecutionException, so its cause can be compared by identity.
        assertSame(cause, assertThrows(ExecutionException::class.java) { failed.get() }.cause)

        // a cancelled input cancels the output
        assertTrue(transform(SettableFuture.create<Any?>().apply { cancel(false) }, triple).isCancelled)

        // a throwing function fails the output instead of escaping the runnable
        val error = IllegalArgumentException("bad")
        // This function throws instead of returning a future.
        val thrown = transform(SettableFuture.create<Any?>().apply { set(1) }, AsyncFunction<Any?, Any?> { throw error })
        assertSame(error, assertThrows(ExecutionException::class.java) { thrown.get() }.cause)
    }
}
