/*
 * One proxy provider as the providers editor shows it: its title, subscription URL and refresh
 * interval in seconds.
 */
package com.github.kr328.clash.service.util

/** An editable provider row; the editor writes the fields as the user types. */
data class ProxyProviderUiRow(
    var title: String,
    var url: String,
    var intervalSeconds: Long,
)
