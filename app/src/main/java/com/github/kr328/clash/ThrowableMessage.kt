/*
 * How the app words a caught throwable in its logs.
 */
package com.github.kr328.clash

/** A throwable's message for logs, or its class name when it has none. */
fun Throwable.throwableMessage(): String = message ?: javaClass.name
