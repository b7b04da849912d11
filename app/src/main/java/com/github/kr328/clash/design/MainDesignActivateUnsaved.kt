/*
 * The action of the "not saved yet" toast of the profile list: asks the activity to open the
 * profile's editor, where it can be saved before it is made active.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile

/** Sends [profile], which is not imported yet, to the activity's edit requests. */
fun MainDesign.activateUnsaved(profile: Profile) {
    profileEditRequests.trySend(profile)
}
