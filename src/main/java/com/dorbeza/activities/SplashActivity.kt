/*
 * Shows a splash screen with the current date, waits delayMillis and then moves on. On API 33 and
 * above it requests POST_NOTIFICATIONS if it is not yet granted. Whether the request is granted or
 * denied, the launcher's callback calls openNextScreen. That method picks MainActivity or
 * onboarding from the stored onboarding flag and finishes the splash.
 */
package com.dorbeza.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.android.commons.util.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    /**
     * Length, in milliseconds, of the pause before the permission check.
     */
    val delayMillis: Long = 1000
    val tag = "SplashActivity"
    
    // Permission launcher for notification permission
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        openNextScreen()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Forces light mode for this screen, matching the dark status-bar icons requested by
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.statusBarColor = getColor(R.color.transparent)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_splash)

        val tvTimestamp = findViewById<TextView>(R.id.tv_timestamp)

        // Configurar la fecha actual
        val dateFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())
        // The pattern gives the full weekday, month name, two-digit day and four-digit year in the
        // device locale.
        val currentDate = dateFormat.format(Date())
        tvTimestamp.text = currentDate
        
        // Check permission and proceed after splash delay
        lifecycleScope.launch {
            // Running inside lifecycleScope cancels the wait if the activity is destroyed first.
            delay(delayMillis)
            checkPermissionAndProceed(this@SplashActivity)
        }
        
        Utils.configureActivity(this@SplashActivity)

    }

    /**
     * "your_news_on_boarded" defaults to false, so a fresh install goes to onboarding. finish()
     * removes the splash from the back stack in both branches.
     */
    fun openNextScreen() {
        val prefs = getSharedPreferences("GlobalAppSettings", MODE_PRIVATE)
        val firstLaunch = prefs.getBoolean("your_news_on_boarded", false)

        if (firstLaunch) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, YourNewsOnBoardingActivity::class.java))
            finish()
        }
    }
    
    /**
     * The finishing and destroyed checks stop navigation after the user has left. Any exception is
     * logged under tag rather than crashing.
     */
    fun checkPermissionAndProceed(activityContext: SplashActivity) {
        try {
            // Close splash and open main or onboarding screen
            if (!activityContext.isFinishing && !activityContext.isDestroyed) {
                // Check if we have notification permission for Android 13+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val hasPermission = ContextCompat.checkSelfPermission(
                        activityContext, 
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                    
                    if (hasPermission) {
                        // Permission granted, proceed to next screen
                        activityContext.openNextScreen()

                    } else {
                        // Request permission, then proceed to next screen
                        activityContext.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)

                    }
                } else {
                    // No permission needed for older versions, proceed directly
                    activityContext.openNextScreen()
                }
            }
        } catch (e: Exception) {
            Log.e(activityContext.tag, e.stackTraceToString())
        }
    }

}
