/*
 * Redraws the rows of both profile lists (the home list and the Profiles tab) on the main thread,
 * so they show the state the dashboard has just read.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Tells both profile adapters that their rows changed. */
suspend fun MainDesign.refreshProfileList() {
    withContext(Dispatchers.Main) {
        profileAdapter.notifyDataSetChanged()
        tabProfileAdapter.notifyDataSetChanged()
    }
}
