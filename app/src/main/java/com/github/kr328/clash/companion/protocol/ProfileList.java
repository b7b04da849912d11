/*
 * Pairs the active profile string with a list of ProfileInfo entries and renders both as a JSON
 * object. Equality and hashing use the active string and the whole list in order. toJson writes
 * active first, then one object per profile, adding a usage object only for profiles that have
 * one.
 */
package com.github.kr328.clash.companion.protocol;


import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;


import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/** Profile enumeration with the active profile. */
public final class ProfileList {
    public static final ProfileList$Companion Companion = new ProfileList$Companion();
    /**
     * equals and hashCode call methods on this string, so a null value makes them throw
     * NullPointerException.
     */
    public final String active;
    /**
     * Kept by reference, so later edits to the caller's list are visible here.
     */
    public final ArrayList<ProfileInfo> profiles;

    public ProfileList(String active, ArrayList<ProfileInfo> profiles) {
        this.active = active;
        this.profiles = profiles;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ProfileList))
            return false;
        ProfileList profileList = (ProfileList) obj;
        if (!this.active.equals(profileList.active))
            return false;
        return this.profiles.equals(profileList.profiles);
    }

    @Override
    public final int hashCode() {
        // Computed as active.hashCode()*31 + profiles.hashCode(); for active "a" (hash 97) and an
        // empty list (hash 1) that is 97*31+1 = 3008.
        return this.profiles.hashCode() + (this.active.hashCode() * 31);
    }

    public final JsonObject toJson() {
        Map linkedHashMap = new LinkedHashMap();
        // Insertion order in the LinkedHashMap makes active the first key and profiles the second.
        linkedHashMap.put("active", JsonElementKt.JsonPrimitive(this.active));
        ArrayList arrayList = new ArrayList(this.profiles.size());
        for (ProfileInfo profileInfo : this.profiles) {
            // Makes a null element throw NullPointerException before its fields are read.
            profileInfo.getClass();
            Map<String, JsonElement> jsonObjectBuilder = new LinkedHashMap<>();
            // Keys go in alphabetical order: id, name, type, updatedAt, then the optional usage.
            jsonObjectBuilder.put("id", JsonElementKt.JsonPrimitive(profileInfo.getId()));
            jsonObjectBuilder.put("name", JsonElementKt.JsonPrimitive(profileInfo.getName()));
            jsonObjectBuilder.put("type", JsonElementKt.JsonPrimitive(profileInfo.getType()));
            jsonObjectBuilder.put("updatedAt", JsonElementKt.JsonPrimitive(Long.valueOf(profileInfo.getUpdatedAt())));
            Usage usage = profileInfo.getUsage();
            // A null usage omits the key entirely instead of writing JSON null, so consumers must
            // treat usage as optional.
            if (usage != null) {
                jsonObjectBuilder.put("usage", usage.toJson());
            }
            arrayList.add(new JsonObject(jsonObjectBuilder));
        }
        linkedHashMap.put("profiles", new JsonArray(arrayList));
        return new JsonObject(linkedHashMap);
    }

    @Override
    public final String toString() {
        return "ProfileList(active=" + this.active + ", profiles=" + this.profiles + ")";
    }
}
