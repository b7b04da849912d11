/*
 * Activity result contract that lets the user pick an installed app through the system's app
 * chooser, titled by a string resource. The result is the picked app's package name, or null.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.StringRes

class AppsPickerContract(@StringRes private val titleRes: Int) : ActivityResultContract<Unit, String?>() {
    override fun createIntent(context: Context, input: Unit): Intent =
        Intent(Intent.ACTION_PICK_ACTIVITY)
            .putExtra(Intent.EXTRA_INTENT, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            .putExtra(Intent.EXTRA_TITLE, context.getString(titleRes))

    override fun parseResult(resultCode: Int, intent: Intent?): String? =
        if (resultCode == Activity.RESULT_OK) intent?.component?.packageName else null
}
