package com.dorbeza.fragments

import android.content.DialogInterface
import com.main.paywall.database.model.User

/** "Yes" of the settings' logout question: logs the user out. */
class LogoutClickListener(private val fragment: SettingsFragment, private val user: User) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.logOutUser(user)
    }
}
