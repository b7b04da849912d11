/*
 * Remote callback that reports the progress of a profile fetch while it is committed or updated.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.FetchStatus

interface IFetchObserver {
    fun updateStatus(status: FetchStatus)
}
