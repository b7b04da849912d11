/*
 * Activity result contract of the QR import: the user picks a picture of a QR code (a screenshot
 * or a photo) and the code in it is decoded with zxing. The result is the code's text, or null
 * when nothing was picked or the picture holds no readable QR code.
 */
package com.github.kr328.clash.qr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.activity.result.contract.ActivityResultContract
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * [context] is the activity that registers the contract; it opens the picked picture, also when
 * the result reaches an activity made anew.
 */
class ScanQrCode(private val context: Context) : ActivityResultContract<Unit?, String?>() {
    override fun createIntent(context: Context, input: Unit?): Intent {
        return Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        val uri = intent?.data ?: return null
        if (resultCode != Activity.RESULT_OK) return null
        val resolver = context.contentResolver
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        return decode(bitmap.width, bitmap.height, IntArray(bitmap.width * bitmap.height).also {
            bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        })
    }

    companion object {
        /** The text of the QR code in the ARGB [pixels] of a [width] x [height] picture, or null. */
        fun decode(width: Int, height: Int, pixels: IntArray): String? {
            val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
            return try {
                QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text
            } catch (e: ReaderException) {
                null
            }
        }
    }
}
