/*
 * Handles a tap on an announcement by marking it read and opening a bottom sheet with its source,
 * body and actions. When a uuid is given, the read hash is stored in the raw announcement
 * preferences under a uuid-suffixed key and the new-item dot is hidden. The link and support
 * buttons pass their string to filesAction. The support button falls back to supportTarget when no
 * support string is given. After visibilities are set, the action row is adjusted so a lone
 * visible button spans the row.
 */
package com.github.kr328.clash.design

import android.content.ClipData
import android.content.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

class AnnouncementClickListener(
    private val uuid: UUID?,
    private val design: MainDesign,
    private val hash: String,
    private val body: String?,
    private val link: String?,
    private val support: String?,
    private val source: String?,
    private val supportTarget: () -> Unit,
    private val filesAction: (String) -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (uuid != null) {
            design.uiStore.rawAnnouncementPrefs.edit()
                .run {
                    // A blank hash removes the key instead of storing an empty value, so this uuid
                    // is left without a recorded read hash.
                    if (hash.isBlank()) remove("announcement_read_hash_$uuid")
                    else putString("announcement_read_hash_$uuid", hash)
                }
                .apply()
            design.binding.mainAnnouncementNewDot.visibility = View.GONE
        }
        val dialogAction: (String) -> Unit = { filesAction(it) }
        val dialogContext = design.context
        val bottomSheet = BottomSheetDialog(dialogContext)
        val layoutInflater = LayoutInflater.from(dialogContext)
        val view = layoutInflater
            .inflate(R.layout.dialog_announcement, null, false)
        val sourceText = view.findViewById<TextView>(R.id.announcement_sheet_source)
        // The source line is hidden when the source is null or blank; otherwise it is shown
        // through a formatted string.
        if (source.isNullOrBlank()) {
            sourceText.visibility = View.GONE
        } else {
            sourceText.visibility = View.VISIBLE
            sourceText.text = dialogContext.getString(R.string.announcement_sheet_from, source)
        }
        view.findViewById<TextView>(R.id.announcement_sheet_body).text = body
        val openLink = view.findViewById<MaterialButton>(R.id.announcement_sheet_open_link)
        if (link.isNullOrBlank()) {
            openLink.visibility = View.GONE
        } else {
            openLink.visibility = View.VISIBLE
            // Opening the link first hands the link string to filesAction and then dismisses the
            // sheet.
            openLink.setOnClickListener {
                dialogAction(link)
                bottomSheet.dismiss()
            }
        }
        val aboutSupport = view.findViewById<MaterialButton>(R.id.announcement_sheet_support)
        if (support != null) support.isBlank()
        // The support button is always shown, because supportTarget covers the case with no
        // support string.
        aboutSupport.visibility = View.VISIBLE
        aboutSupport.setOnClickListener {
            bottomSheet.dismiss()
            // The sheet is dismissed before either action runs.
            if (support.isNullOrBlank()) supportTarget() else dialogAction(support)
        }
        val copy = view.findViewById<MaterialButton>(R.id.announcement_sheet_copy)
        copy.setOnClickListener {
            // The body is copied as plain text with no label, and nothing happens if the clipboard
            // service is unavailable.
            dialogContext.getSystemService(ClipboardManager::class.java)
                ?.setPrimaryClip(ClipData.newPlainText(null, body))
        }
        val row = openLink.parent as? LinearLayout
        if (row != null) {
            var visibleActions = 0
            var i = 0
            while (i < row.childCount) {
                if (row.getChildAt(i).visibility == View.VISIBLE) visibleActions++
                i++
            }
            // For example, if the row holds copy, open-link and support but only support is
            // visible, the count is 1, so support gets weight 0 and MATCH_PARENT width.
            if (visibleActions <= 1) {
                i = 0
                while (i < row.childCount) {
                    val child = row.getChildAt(i)
                    if (child.visibility == View.VISIBLE) {
                        (child.layoutParams as? LinearLayout.LayoutParams)
                            ?.weight = 0f
                        (child.layoutParams as? LinearLayout.LayoutParams)
                            ?.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    i++
                }
            }
        }
        bottomSheet.setContentView(view)
        bottomSheet.show()
    }
}
