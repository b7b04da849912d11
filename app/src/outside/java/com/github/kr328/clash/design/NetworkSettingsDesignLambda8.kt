/*
 * Click handler that shows the local proxy credentials using its stored title resource, activity
 * and text.
 */
package com.github.kr328.clash.design

import android.view.View
import com.github.kr328.clash.NetworkSettingsActivity

class NetworkSettingsDesignLambda8(val titleRes: Int, val activity: NetworkSettingsActivity, val text: String) : View.OnClickListener {
    override fun onClick(view: View?) {
        AppCrashedDesign.showLocalProxyCredentials(this.titleRes, this.activity, this.text)
    }
}
