/*
 * run marks the shared exit holder as SoftRecreate, and repeated calls change nothing.
 */
package com.github.kr328.clash

import kotlin.jvm.internal.Ref

internal class DashboardSoftRecreate(
    private val exit: Ref.ObjectRef<MainActivity.DashboardExit?>,
) {
    fun run() {
        exit.element = MainActivity.DashboardExit.SoftRecreate
    }
}
