/*
 * The order the Profiles tab lists profiles in: as the user arranged them, the active one first,
 * by name, or the most recently updated first.
 */
package com.github.kr328.clash.design.model

enum class ProfileSortMode {
    Manual,
    ActiveFirst,
    Name,
    LastUpdated,
}
