package com.github.kr328.clash

import com.github.kr328.clash.service.util.FetchHeadersFile

// Looks up a single header value in the fetched subscription headers.
class MainSubscriptionMetaHeaderLookup(private val headers: FetchHeadersFile) : (String) -> Any? {
    /**
     * Returns whatever the headers file holds for the name, which may be null when the header was
     * not fetched.
     */
    override fun invoke(name: String): Any? {
        return headers.get(name)
    }
}
