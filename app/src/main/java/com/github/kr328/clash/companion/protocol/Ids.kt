/*
 * The random source for device ids and pairing tokens.
 */
package com.github.kr328.clash.companion.protocol

import java.security.SecureRandom

object Ids {
    /** A cryptographically strong generator, shared. */
    val random = SecureRandom()
}
