/*
 * Stand-in for the native engine library's profile-fetch callback type: the engine reports each
 * step as a JSON FetchStatus and ends with complete, passing null on success or its error text.
 */
package com.github.kr328.clash.core.bridge

interface FetchCallback {
    /**
     * Progress of the fetch, as JSON.
     */
    fun report(statusJson: String)

    /**
     * The fetch ended; [error] is null on success.
     */
    fun complete(error: String?)
}
