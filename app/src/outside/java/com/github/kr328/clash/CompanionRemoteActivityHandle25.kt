/*
 * Handles this request by delegating entirely to forget().
 */
package com.github.kr328.clash

private suspend fun CompanionRemoteActivity.handle25() {
    forget()
}
