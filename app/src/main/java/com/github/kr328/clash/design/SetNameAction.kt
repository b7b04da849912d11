/*
 * Stores the TV name, which the close-all dialog reads later, and puts it in the title.
 */
package com.github.kr328.clash.design

import com.nemu.clashfest.clash.alpha.R

class SetNameAction(
    private val design: CompanionRemoteDesign,
    private val name: String,
) : () -> Unit {
    override fun invoke() = with(design) {
        tvName = name
        binding.remoteTitle.text = context.getString(R.string.remote_tv_title, name)
    }
}
