/*
 * The interface languages the app offers; each carries the BCP 47 tag handed to the locale
 * manager (empty for the system language).
 */
package com.github.kr328.clash.design.model

enum class AppLanguage(
    /** The language tag, e.g. "ru"; empty means "follow the system". */
    val tag: String,
) {
    System(""),
    English("en"),
    Russian("ru"),
    Chinese("zh"),
}
