package com.sollario.timessdk.sdk

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity

/** The "delete all data" dialog's OK: deletes every edition, then the app restarts (see HandledActionCompleteListener). */
class DeleteAllDataListener(val activity: AppCompatActivity, val sdkManager: SdkManager) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        sdkManager.deleteAllEditions(activity, HandledActionCompleteListener(activity, sdkManager))
    }
}
