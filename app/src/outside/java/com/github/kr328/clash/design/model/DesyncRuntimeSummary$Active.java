/*
 * Value object for the active runtime summary, carrying a route count and the needsVpn list;
 * equality, hash and text form are all derived from both fields.
 */
package com.github.kr328.clash.design.model;

import java.util.ArrayList;

import kotlin.text.RegexKt;

public final class DesyncRuntimeSummary$Active extends RegexKt {
    public final int routes;
    public final ArrayList needsVpn;

    public DesyncRuntimeSummary$Active(int routes, ArrayList needsVpn) {
        super(16);
        this.routes = routes;
        this.needsVpn = needsVpn;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DesyncRuntimeSummary$Active)) {
            return false;
        }
        DesyncRuntimeSummary$Active desyncRuntimeActive = (DesyncRuntimeSummary$Active) obj;
        if (this.routes != desyncRuntimeActive.routes) {
            return false;
        }
        // ArrayList.equals is used, so two summaries match only when the lists hold equal elements
        // in the same order.
        if (this.needsVpn.equals(desyncRuntimeActive.needsVpn)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Example: routes 2 gives the list's hash plus 62; equal objects therefore always get
        // equal hashes.
        return this.needsVpn.hashCode() + (this.routes * 31);
    }

    public final String toString() {
        return "Active(routes=" + this.routes + ", needsVpn=" + this.needsVpn + ")";
    }
}
