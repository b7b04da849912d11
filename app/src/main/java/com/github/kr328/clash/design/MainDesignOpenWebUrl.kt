/*
 * Opens a web link of the main screen (About sheet links, brand chips) in the user's browser.
 */
package com.github.kr328.clash.design

import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Starts a viewer for [url] from [view]'s context; with no app to open it (or a malformed link)
 * nothing happens.
 */
internal fun MainDesign.openWebUrl(view: View, url: String) {
    runCatching {
        view.context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
