/*
 * Decides whether a ProxyPickerRow passes the chosen ProxyPickerFilter, comparing against the
 * given group index for the Group filter.
 */
package com.github.kr328.clash.design.adapter


internal class RowFilterPredicate(
    private val filter: ProxyPickerFilter,
    private val groupIndex: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val row: ProxyPickerRow = (p1 as ProxyPickerRow)
        return when {
            filter == ProxyPickerFilter.All      -> { true }
            filter == ProxyPickerFilter.Group    -> row.groupIndex == groupIndex
            filter == ProxyPickerFilter.Selected -> { row.selected }
            // Rows with a negative delayMs count as untested; 0 and up pass.
            filter == ProxyPickerFilter.Tested   -> { row.delayMs >= 0 }
            filter is ProxyPickerFilter.Provider -> row.provider == filter.name
            else -> {
                // Any filter value not matched above throws.
                throw NoWhenBranchMatchedException()
            }
        }
    }
}
