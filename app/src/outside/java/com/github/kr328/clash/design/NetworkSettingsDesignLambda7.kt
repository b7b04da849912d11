/*
 * Maps one dialog button click to one of four actions chosen by classId: show the local proxy
 * credentials, open PropertiesActivity for a profile UUID from either of two hosts, or send a
 * rename request. What target and argument hold depends on the branch.
 */
package com.github.kr328.clash.design

import android.content.DialogInterface
import android.widget.EditText
import com.github.kr328.clash.MainProfileActions
import com.github.kr328.clash.NetworkSettingsActivity
import com.github.kr328.clash.NewProfileActivity
import com.github.kr328.clash.PropertiesActivity
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

/**
 * classId must match the types stored in target and argument, or the casts below throw
 * ClassCastException.
 */
class NetworkSettingsDesignLambda7(@JvmField val target: Any?, @JvmField val classId: Int, @JvmField val argument: Any?) : DialogInterface.OnClickListener {
   override fun onClick(dialog: DialogInterface?, which: Int) {
      when(classId) {
         0 -> AppCrashedDesign.showLocalProxyCredentials(
            R.string.local_proxy_credentials,
            argument as NetworkSettingsActivity,
            target as String
         )
         // Here target is a MainProfileActions whose activity starts the intent, and argument is
         // the profile UUID.
         1 -> {
             val activity = (target as MainProfileActions).activity
             val intent = getIntent(PropertiesActivity::class)
             intent.setUUID(argument as UUID)
             activity.startActivity(intent)
         }
         2 -> {
             val intent = getIntent(PropertiesActivity::class)
             intent.setUUID(argument as UUID)
             (target as NewProfileActivity).startActivity(intent)
         }
         else -> {
             // The name is trimmed and only a non-empty result is sent. trySend does not suspend,
             // so if the channel cannot accept the request the rename is not delivered.
             val name = (target as EditText).text.toString().trim()
             if (name.length > 0) {
                (argument as CompanionRemoteDesign).requests.trySend(CompanionRemoteDesign.Request.Rename(name))
             }
         }
      }
   }
}
