/*
 * Pushes new group selections into the profile adapter and runs its sheet refresher, if one is
 * set, only when the map actually changed.
 */
package com.github.kr328.clash.design

class PatchGroupSelections(
    private val design: MainDesign,
    private val selections: Map<String, String>,
) {
    suspend operator fun invoke() {
        with(design.profileAdapter) {
            if (selections == groupSelections) return@with
            groupSelections = selections
            sheetDetailsRefresher?.invoke()
        }
    }
}
