/*
 * Relaunches MainActivity once the device finishes booting; broadcasts with any other action are
 * ignored.
 */
package com.melteria.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootUpReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when {
            intent.action == Intent.ACTION_BOOT_COMPLETED -> {
                val i = Intent(context, MainActivity::class.java)
                // Receivers have no activity task of their own, so starting an activity from here
                // without this flag would throw.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)

            }
        }
    }
}
