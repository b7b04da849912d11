/*
 * Checks for the text a text-field dialog accepts: a validator says whether its OK may close the
 * dialog with the typed text.
 */
package com.github.kr328.clash.design.util

/** True when the typed text may be accepted. */
typealias Validator = (String) -> Boolean

/** Accepts any text, blank included. */
val ValidatorAcceptAll: Validator = { true }

/** Accepts text with at least one non-blank character. */
val ValidatorNotBlank: Validator = { it.isNotBlank() }
