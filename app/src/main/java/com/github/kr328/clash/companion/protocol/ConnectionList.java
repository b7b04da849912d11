/*
 * Holds a snapshot of cumulative upload and download counts plus a list of ConnectionInfo entries,
 * and renders it as a JSON object. Equality and hashing cover both totals and the whole list, so
 * two snapshots match only when every connection compares equal in the same order. toJson walks
 * the list once, building one object per connection, then adds the two totals. Nothing is cached,
 * so each call rebuilds the tree from whatever the list holds at that moment.
 */
package com.github.kr328.clash.companion.protocol;


import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;


import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;


/** Connection totals and the list of active connections. */
public final class ConnectionList {
    public static final ConnectionList$Companion Companion = new ConnectionList$Companion();
    public final long uploadTotal;
    public final long downloadTotal;
    public final ArrayList<ConnectionInfo> connections;

    /**
     * Keeps the caller's list reference, so later edits to that list show up in equals, hashCode,
     * toJson and toString.
     */
    public ConnectionList(long uploadTotal, long downloadTotal, ArrayList<ConnectionInfo> connections) {
        this.uploadTotal = uploadTotal;
        this.downloadTotal = downloadTotal;
        this.connections = connections;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ConnectionList))
            return false;
        ConnectionList connectionList = (ConnectionList) obj;
        if (this.uploadTotal != connectionList.uploadTotal)
            return false;
        if (this.downloadTotal != connectionList.downloadTotal)
            return false;
        return this.connections.equals(connectionList.connections);
    }

    @Override
    public final int hashCode() {
        long upload = this.uploadTotal;
        long download = this.downloadTotal;
        // Each long is folded to an int by XORing its high and low halves, then combined with
        // multiplier 31 in the order upload, download, list; for upload 1, download 2 and an empty
        // list (hash 1) this gives (1*31+2)*31+1 = 1024.
        return ((((int) (download ^ (download >>> 32))) + ((((int) (upload ^ (upload >>> 32))) + 0) * 31)) * 31) + this.connections.hashCode();
    }

    public final JsonObject toJson() {
        // LinkedHashMap keeps insertion order, so the object's keys come out as connections,
        // downloadTotal, uploadTotal.
        Map linkedHashMap = new LinkedHashMap();
        // Presized to the number of connections, since the list is a collection.
        ArrayList arrayList = new ArrayList(this.connections.size());
        for (ConnectionInfo connectionInfo : this.connections) {
            // Forces a NullPointerException on a null element before any of its fields are read.
            connectionInfo.getClass();
            Map<String, JsonElement> jsonObjectBuilder = new LinkedHashMap<>();
            // Per-connection keys are added in alphabetical order from chains to upload; numeric
            // fields are boxed as Long first.
            jsonObjectBuilder.put("chains", stringArray(connectionInfo.getChains()));
            jsonObjectBuilder.put("download", JsonElementKt.JsonPrimitive(Long.valueOf(connectionInfo.getDownload())));
            jsonObjectBuilder.put("host", JsonElementKt.JsonPrimitive(connectionInfo.getHost()));
            jsonObjectBuilder.put("id", JsonElementKt.JsonPrimitive(connectionInfo.getId()));
            jsonObjectBuilder.put("network", JsonElementKt.JsonPrimitive(connectionInfo.getNetwork()));
            jsonObjectBuilder.put("process", JsonElementKt.JsonPrimitive(connectionInfo.getProcess()));
            jsonObjectBuilder.put("rule", JsonElementKt.JsonPrimitive(connectionInfo.getRule()));
            jsonObjectBuilder.put("start", JsonElementKt.JsonPrimitive(Long.valueOf(connectionInfo.getStart())));
            jsonObjectBuilder.put("upload", JsonElementKt.JsonPrimitive(Long.valueOf(connectionInfo.getUpload())));
            // One object per connection in list order, so the JSON array matches the list index
            // for index.
            arrayList.add(new JsonObject(jsonObjectBuilder));
        }
        // An empty list still yields an empty array under this key rather than dropping it.
        linkedHashMap.put("connections", new JsonArray(arrayList));
        linkedHashMap.put("downloadTotal", JsonElementKt.JsonPrimitive(Long.valueOf(this.downloadTotal)));
        linkedHashMap.put("uploadTotal", JsonElementKt.JsonPrimitive(Long.valueOf(this.uploadTotal)));
        return new JsonObject(linkedHashMap);
    }

    @Override
    public final String toString() {
        return "ConnectionList(uploadTotal=" + this.uploadTotal + ", downloadTotal=" + this.downloadTotal + ", connections=" + this.connections + ")";
    }

    /** [values] as a JSON array of strings. */
    private static JsonArray stringArray(java.util.List<String> values) {
        ArrayList<JsonElement> elements = new ArrayList<>(values.size());
        for (String value : values) {
            elements.add(JsonElementKt.JsonPrimitive(value));
        }
        return new JsonArray(elements);
    }
}
