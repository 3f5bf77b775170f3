/*
 * Tests the login forms' input checks and what the forms pass to their host. FormHostActivity
 * implements both fragments' Interaction interfaces, records restore requests and registration
 * data, and supplies a password pattern. host() builds that activity and swaps the fragment in
 * with commitNow, so the fragment's view exists at once. The last test instead runs the real
 * LoginActivity against a local FileServer. Before building the activity, it saves an edited copy
 * of the bundled config in the app's files directory and reinitialises the config.
 */
package com.main.paywall.ui

import android.app.Activity
import android.app.Fragment
import android.os.Looper
import android.widget.Button
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorbeza.LatApp
import com.evrerel.android.commons.config.Constants
import com.main.paywall.login.LoginHelper
import com.selrator.TestCoreApp
import com.selrator.design.widget.AutoResetTextInputLayout
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import replacement.server.FileServer
import java.io.File
import java.time.Duration
import java.util.regex.Pattern

/** Hosts the login forms and notes what they ask of it. */
class FormHostActivity : Activity(), PasswordRestoreFragment.Interaction, EmailRegistrationFragment.Interaction {
    /**
     * Holds one entry per submitEmailForPasswordRestore call, in call order.
     */
    val restoreRequests = ArrayList<String>()
    /**
     * Holds each LoginHelper that a form hands over for registration.
     */
    val registrations = ArrayList<LoginHelper>()
    override fun gotoLogin() {}
    override fun cancelRegistration() {}
    override fun setTitle(title: String) {}
    override fun gotoSignUp() {}
    override fun submitEmailForPasswordRestore(email: String) {
        restoreRequests.add(email)
    }
    override fun showProgress(progress: Boolean) {}
    override fun connectForResgistration(info: LoginHelper) {
        registrations.add(info)
    }
    /**
     * Requires at least one letter, at least one digit and six or more characters of any kind.
     * secret1 and secret2 both match, so in the registration test only their mismatch keeps the
     * button disabled.
     */
    override fun getRegistrationPasswordPatternFromClient(): Pattern? =
        Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)([\\s\\S]){6,}$")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class LoginFormsTest {
    /**
     * Gives the file server a fresh root folder for each test, which JUnit deletes afterwards.
     */
    @get:Rule val folder = TemporaryFolder()
    private val server = FileServer()

    /**
     * Stops the server even when a test fails.
     */
    @After fun stop() = server.stop()

    private fun host(fragment: Fragment): FormHostActivity {
        val host = Robolectric.buildActivity(FormHostActivity::class.java).setup().get()
        // commitNow runs the transaction synchronously, so fragment.view is already set when the
        // test reads it.
        host.fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        return host
    }

    /**
     * Runs posted main-looper work, such as text-change handling, before the state is checked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun passwordRestoreSendsOnlyAValidAddress() {
        val fragment = PasswordRestoreFragment()
        val host = host(fragment)
        val email = fragment.view.findViewById<AutoResetTextInputLayout>(R.id.email_input_layout)
        val submit = fragment.view.findViewById<Button>(R.id.action_submit)

        // An address with nothing after the @ fails validation on submit.
        email.editText!!.setText("reader@")
        idle()
        submit.performClick()
        idle()
        assertEquals(host.getString(R.string.invalid_email_address), email.error.toString())
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is where the error
        // icon appears.
        assertNotNull(email.editText!!.compoundDrawables[2])
        assertFalse(submit.isEnabled)
        assertTrue(host.restoreRequests.isEmpty())

        // typing clears the error and its icon
        email.editText!!.setText("reader@example.com")
        idle()
        assertNull(email.error)
        assertNull(email.editText!!.compoundDrawables[2])
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertEquals(listOf("reader@example.com"), host.restoreRequests)
    }

    @Test
    fun registrationNeedsMatchingPasswordsAndSendsTheForm() {
        val fragment = EmailRegistrationFragment()
        val host = host(fragment)
        val view = fragment.view
        fun field(id: Int) = view.findViewById<EditText>(id)
        val register = view.findViewById<Button>(R.id.action_signup)

        field(R.id.email).setText("reader@example.com")
        field(R.id.zip_code).setText("90012")
        field(R.id.password).setText("secret1")
        field(R.id.re_enter_password).setText("secret2")
        idle()
        // All fields are filled and both passwords match the host pattern, yet the button stays
        // disabled because the two entries differ.
        assertFalse(register.isEnabled)

        field(R.id.re_enter_password).setText("secret1")
        idle()
        assertTrue(register.isEnabled)
        register.performClick()
        // single() also fails if the click sent the form more than once.
        val sent = host.registrations.single()
        assertEquals(LoginHelper.Provider.EMAIL, sent.provider)
        assertEquals("reader@example.com", sent.emailId)
        assertEquals("secret1", sent.password)
        assertEquals("90012", sent.zipCode)
    }

    @Test
    @Config(application = LatApp::class)
    fun cancelOnThePasswordRestoreFormReturnsToTheLoginForm() {
        // a kept server config that signs in on the app's own form (the bundled one uses the Auth0 web page),
        // its paywall API on a server that refuses the sign-in (no account there)
        val app = RuntimeEnvironment.getApplication() as LatApp
        // With port 0, server.start returns the port it actually bound, and that port replaces the
        // bundled local address so the paywall API calls reach this server.
        val bundled = app.resources.openRawResource(R.raw.config).reader().readText().replace("127.0.0.1:8080", "127.0.0.1:${server.start(folder.root, 0)}")
        File(app.filesDir, "config_config.json").writeText(bundled.replace("\"authType\": \"auth0\"", "\"authType\": \"email\""))
        // Reloads the config so the edited file is in effect before LoginActivity is built.
        app.configManager!!.configManager.initConfig(app, Constants.ConfigType.CONFIG)
        // as the settings' sign-in row opens it
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.action_forgot_password).performClick()
        idle()
        assertTrue(login.currentAppFragment is PasswordRestoreFragment)
        login.findViewById<View>(R.id.action_cancel).performClick()
        idle()
        assertTrue(login.currentAppFragment is LoginFragment)

        // a sign-in that the server refuses is told in plain words
        val form = login.currentAppFragment.view
        form.findViewById<EditText>(R.id.email).setText("reader@example.com")
        form.findViewById<EditText>(R.id.password).setText("secret1")
        idle()
        form.findViewById<View>(R.id.action_login).performClick()
        // The server's reply arrives asynchronously. The loop therefore advances the main looper
        // in 100 ms steps with short real sleeps, until a dialog appears or 10 seconds pass.
        val end = System.currentTimeMillis() + 10000
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // If the loop timed out, getLatestDialog is null and the message lookup fails the test.
        assertEquals("Sign-in failed. Check your e-mail and password and try again.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
