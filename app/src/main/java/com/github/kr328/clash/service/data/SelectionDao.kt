/*
 * Access to the `selections` table: the proxy chosen in each group, saved per profile.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

interface SelectionDao {
    /** Saves [selection], replacing the choice saved for the same profile and group. */
    fun setSelected(selection: Selection)

    /** Forgets the choice saved for group [proxy] of profile [uuid]. */
    fun removeSelected(uuid: UUID, proxy: String)

    /** Every choice saved for profile [uuid]. */
    suspend fun querySelections(uuid: UUID): List<Selection>
}
