/*
 * Click handler that installs a placeholder brand logo. It renders the app's own icon to a bitmap,
 * writes it to a fixed PNG in the app's files directory and registers that path with the
 * BrandStore for the given UUID.
 */
package com.github.kr328.clash.design

import android.graphics.Bitmap
import android.view.View
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import com.github.kr328.clash.service.branding.BrandStore
import java.io.File
import java.util.UUID

class MockLogoClickListener(
    private val design: MainDesign,
    private val store: BrandStore,
    private val uuid: UUID,
    private val scale: Float,
) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        val context = design.context
        // If the icon cannot be loaded there is nothing to render, so the tap does nothing.
        val drawable = runCatching { context.packageManager.getApplicationIcon(context.packageName) }.getOrNull()
            ?: return
        // Render the app icon at the chosen scale, save it as a PNG and use it as
        // both logo paths; any failure is ignored.
        runCatching {
            // The edge length in pixels is 96 times scale, truncated, so a scale of 2.5 gives 240.
            val px = (96f * scale).toInt()
            val bitmap = drawable.toBitmap(px, px)
            // The file name is fixed, so each tap overwrites the previous mock logo.
            val mockFile = File(context.filesDir, "brand_mock_logo.png")
            mockFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            store.setLogoPaths(uuid, mockFile.absolutePath, mockFile.absolutePath)
            Toast.makeText(context, "Mock logo set — press Apply", Toast.LENGTH_SHORT).show()
        }
    }
}
