/*
 * Runs the per-proxy health check for one group, passing testUrl through unchanged.
 */
package com.github.kr328.clash

suspend fun MainProxyRuntime.pingGroup(groupName: String, testUrl: String?) {
    runPerProxyHealthCheck(groupName, testUrl)
}
