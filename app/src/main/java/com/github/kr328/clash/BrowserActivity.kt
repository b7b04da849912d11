/*
 * Opens a web page in the browser the system picks.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.Intent
import android.net.Uri

object BrowserActivity {
    /** Opens [url]; [newTask] starts the browser in a task of its own. */
    fun openUrl(context: Context, url: String, newTask: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
