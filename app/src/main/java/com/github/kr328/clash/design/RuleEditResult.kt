/*
 * What the rule edit sheet hands back when the user saves: the rule's type, value, policy and
 * whether it is enabled.
 */
package com.github.kr328.clash.design

/** A saved rule edit: `type,value,policy`, on or off. */
data class RuleEditResult(
    val type: String,
    val value: String,
    val policy: String,
    val enabled: Boolean,
)
