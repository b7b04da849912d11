/*
 * Immutable record of four subscription counters with value equality and a JSON form. equals,
 * hashCode and toString follow field order upload, download, total, expire, while toJson writes
 * the same values under alphabetical keys, and ProfileList embeds that object for each profile
 * that has usage.
 */
package com.github.kr328.clash.companion.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/** Subscription usage counters. */
public final class Usage {
    public final long upload;
    public final long download;
    public final long total;
    public final long expire;

    public Usage(long upload, long download, long total, long expire) {
        this.upload = upload;
        this.download = download;
        this.total = total;
        this.expire = expire;
    }

    @Override
    public final int hashCode() {
        long upload = this.upload;
        long download = this.download;
        long total = this.total;
        long expire = this.expire;
        // Same folding as the other records: each long becomes (int)(v ^ (v >>> 32)), combined
        // with multiplier 31; upload 1, download 0, total 0 and expire 0 give 1*31*31*31 = 29791.
        return (((((((int) (upload ^ (upload >>> 32))) * 31) + ((int) (download ^ (download >>> 32)))) * 31) + ((int) (total ^ (total >>> 32)))) * 31) + ((int) (expire ^ (expire >>> 32)));
    }

    public final JsonObject toJson() {
        // Insertion order fixes the keys as download, expire, total, upload, which is alphabetical
        // rather than field order.
        Map linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("download", JsonElementKt.JsonPrimitive(Long.valueOf(this.download)));
        // expire is written as the raw long with no date conversion; zero counters are still
        // emitted.
        linkedHashMap.put("expire", JsonElementKt.JsonPrimitive(Long.valueOf(this.expire)));
        linkedHashMap.put("total", JsonElementKt.JsonPrimitive(Long.valueOf(this.total)));
        linkedHashMap.put("upload", JsonElementKt.JsonPrimitive(Long.valueOf(this.upload)));
        return new JsonObject(linkedHashMap);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Usage))
            return false;
        Usage usage = (Usage) obj;
        // Stops at the first differing field; all four must match, mirroring the fields hashCode
        // reads.
        if (this.upload != usage.upload)
            return false;
        if (this.download != usage.download)
            return false;
        if (this.total != usage.total)
            return false;
        return this.expire == usage.expire;
    }

    @Override
    public final String toString() {
        return "Usage(upload=" + this.upload + ", download=" + this.download + ", total=" + this.total + ", expire=" + this.expire + ")";
    }
}
