/*
 * One entry of the rule-type picker of the rule edit sheet (see RuleTypeCatalog).
 */
package com.github.kr328.clash.design.util

/**
 * One row in the rule-type picker: the mihomo rule type, the picker group it belongs to,
 * label/hint resources, whether a value is required, the input keyboard and the value validator.
 *
 * [group] (1 = COMMON, 2 = ADVANCED) and [keyboard] (1 = TEXT, 2 = NUMBER) hold enum values
 * stored as 1-based ordinals.
 */
data class RuleTypeMeta(
    val mihomoType: String,
    val group: Int,
    val titleRes: Int = 0,
    val hintRes: Int = 0,
    val requiresValue: Boolean = true,
    val keyboard: Int = 1,
    val validate: (String) -> RuleValueError? = { null },
) {
    override fun hashCode(): Int {
        var hash = mihomoType.hashCode()
        hash = hash * 31 + (group - 1)
        hash = hash * 31 + titleRes
        hash = hash * 31 + hintRes
        hash = hash * 31 + requiresValue.hashCode()
        hash = hash * 31 + (keyboard - 1)
        hash = hash * 31 + validate.hashCode()
        return hash
    }

    override fun toString(): String {
        val groupName = when (group) {
            1 -> "COMMON"
            2 -> "ADVANCED"
            else -> "null"
        }
        val keyboardName = when (keyboard) {
            1 -> "TEXT"
            2 -> "NUMBER"
            else -> "null"
        }
        return "RuleTypeMeta(mihomoType=$mihomoType, group=$groupName, titleRes=$titleRes, " +
            "hintRes=$hintRes, requiresValue=$requiresValue, keyboard=$keyboardName, validate=$validate)"
    }
}
