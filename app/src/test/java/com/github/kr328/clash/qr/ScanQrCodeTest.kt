/*
 * ScanQrCode's decoding: the text of a QR code drawn into a picture, and null for a picture
 * without one.
 */
package com.github.kr328.clash.qr

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanQrCodeTest {
    @Test
    fun decodesTheCodeInAPicture() {
        val text = "https://sub.example/link?token=1"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val pixels = IntArray(300 * 300) { i -> if (matrix.get(i % 300, i / 300)) 0xFF000000.toInt() else -1 }
        assertEquals(text, ScanQrCode.decode(300, 300, pixels))
    }

    @Test
    fun blankPictureGivesNull() {
        assertNull(ScanQrCode.decode(100, 100, IntArray(100 * 100) { -1 }))
    }
}
