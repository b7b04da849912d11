/*
 * Immutable record of four long counters, up and down plus their totals, with value equality and a
 * JSON form. equals, hashCode and toString all use field declaration order, while toJson emits the
 * same four values as a flat JSON object under alphabetical keys.
 */
package com.github.kr328.clash.companion.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/** A traffic sample: current rates and running totals. */
public final class Traffic {
    public final long up;
    public final long down;
    public final long upTotal;
    public final long downTotal;

    public Traffic(long up, long down, long upTotal, long downTotal) {
        this.up = up;
        this.down = down;
        this.upTotal = upTotal;
        this.downTotal = downTotal;
    }

    @Override
    public final int hashCode() {
        long up = this.up;
        long down = this.down;
        long upTotal = this.upTotal;
        long downTotal = this.downTotal;
        // Each long is folded to an int by XORing its high and low 32 bits, then combined as
        // ((up*31+down)*31+upTotal)*31+downTotal; for up 1, down 2 and zero totals that is
        // 33*31*31 = 31713, and large inputs simply wrap in int arithmetic.
        return (((((((int) (up ^ (up >>> 32))) * 31) + ((int) (down ^ (down >>> 32)))) * 31) + ((int) (upTotal ^ (upTotal >>> 32)))) * 31) + ((int) (downTotal ^ (downTotal >>> 32)));
    }

    public final JsonObject toJson() {
        // LinkedHashMap keeps insertion order, so keys come out alphabetically as down, downTotal,
        // up, upTotal rather than in field order.
        Map linkedHashMap = new LinkedHashMap();
        // Values are written as plain JSON numbers with no scaling or unit conversion, and zero is
        // emitted rather than omitted.
        linkedHashMap.put("down", JsonElementKt.JsonPrimitive(Long.valueOf(this.down)));
        linkedHashMap.put("downTotal", JsonElementKt.JsonPrimitive(Long.valueOf(this.downTotal)));
        linkedHashMap.put("up", JsonElementKt.JsonPrimitive(Long.valueOf(this.up)));
        linkedHashMap.put("upTotal", JsonElementKt.JsonPrimitive(Long.valueOf(this.upTotal)));
        return new JsonObject(linkedHashMap);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Traffic))
            return false;
        Traffic traffic = (Traffic) obj;
        // Fields are compared in declaration order and the first mismatch returns false; hashCode
        // reads the same four fields, so equal samples always hash equally.
        if (this.up != traffic.up)
            return false;
        if (this.down != traffic.down)
            return false;
        if (this.upTotal != traffic.upTotal)
            return false;
        return this.downTotal == traffic.downTotal;
    }

    @Override
    public final String toString() {
        return "Traffic(up=" + this.up + ", down=" + this.down + ", upTotal=" + this.upTotal + ", downTotal=" + this.downTotal + ")";
    }
}
