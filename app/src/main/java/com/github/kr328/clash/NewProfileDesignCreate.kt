/*
 * The new-profile screen's handlers of a picked provider, as function values its provider list
 * calls: a tap asks to create a profile (or to scan a QR code for the QR way), a long press on
 * another app's entry asks for its details.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.NewProfileDesign
import com.github.kr328.clash.design.NewProfileDesign.Request.Create
import com.github.kr328.clash.design.NewProfileDesign.Request.LaunchScanner
import com.github.kr328.clash.design.NewProfileDesign.Request.OpenDetail
import com.github.kr328.clash.design.model.ProfileProvider

/**
 * Chooses a request for the picked provider.
 */
internal class NewProfileDesignCreate(private val receiver: NewProfileDesign) : (ProfileProvider) -> Unit {
    override fun invoke(provider: ProfileProvider) {
        // QR providers launch the scanner. Every other provider goes straight to creation.
        val request = if (provider is ProfileProvider.QR) {
            LaunchScanner(provider)
        } else {
            Create(provider)
        }

        receiver.requests.trySend(request)
    }
}

internal class NewProfileDesignDetail(private val receiver: NewProfileDesign) : (ProfileProvider) -> Boolean {
    override fun invoke(provider: ProfileProvider): Boolean {
        // Only External providers send OpenDetail and return true. Every other kind returns false
        // with nothing sent, which tells the caller the event was not handled here.
        if (provider !is ProfileProvider.External) {
            return false
        }

        receiver.requests.trySend(OpenDetail(provider))
        return true
    }
}
