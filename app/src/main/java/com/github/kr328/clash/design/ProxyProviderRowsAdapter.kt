/*
 * Names the proxy provider rows mode of StaticPageAdapter (built with a row list): its holder is
 * one editable row with the provider's title, URL, refresh interval and a remove button.
 */
package com.github.kr328.clash.design

import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.nemu.clashfest.clash.alpha.R

object ProxyProviderRowsAdapter {
    /** One row; the watchers bound last are kept so a rebind can remove them first. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: EditText = view.findViewById(R.id.proxy_provider_title)
        val url: EditText = view.findViewById(R.id.proxy_provider_url)
        val interval: EditText = view.findViewById(R.id.proxy_provider_interval)
        val remove: View = view.findViewById(R.id.proxy_provider_remove)
        var titleWatcher: TextWatcher? = null
        var urlWatcher: TextWatcher? = null
        var intervalWatcher: TextWatcher? = null
    }
}
