/*
 * Exposes the activity's rules-hub opener as a suspend callable object.
 */
package com.github.kr328.clash

class OpenRulesHub(private val activity: MainActivity) {
    suspend operator fun invoke() {
        activity.profileActions.openRulesHub()
    }
}
