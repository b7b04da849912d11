/*
 * Supplies delay values for proxy rows through one of two lookups chosen by $r8$classId. Behavior
 * 0 takes a Proxy and tries, in order, its own delay, a nested-group delay when the name is a key
 * of proxyDetails, a cached standalone ping, and finally -1. The other behavior takes a group name
 * and checks the cache before resolving it as a nested group.
 */
package com.github.kr328.clash.design.adapter;

import com.github.kr328.clash.core.model.Proxy;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class ProxyDelayLookup implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ ProxyNodeRowBinder f$0;
    public final /* synthetic */ UUID f$1;
    public final /* synthetic */ LinkedHashSet f$2;

    public /* synthetic */ ProxyDelayLookup(ProxyNodeRowBinder proxyNodeRowBinder, UUID uuid, LinkedHashSet linkedHashSet, int i) {
        this.$r8$classId = i;
        this.f$0 = proxyNodeRowBinder;
        this.f$1 = uuid;
        this.f$2 = linkedHashSet;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.$r8$classId) {
            case 0:
                Proxy proxy = (Proxy) value;
                ProxyNodeRowBinder proxyNodeRowBinder = this.f$0;
                int delay = proxy.delay;
                // Zero counts as a measured delay; only negative values fall through.
                if (delay >= 0) {
                    return Integer.valueOf(delay);
                }
                Object proxyDetails = proxyNodeRowBinder.adapter.proxyDetails;
                String name = proxy.name;
                if (((Map) proxyDetails).containsKey(name)) {
                    return Integer.valueOf(ProxyNodeRowBinder.nestedGroupDelay$resolve(this.f$2, proxyNodeRowBinder, this.f$1, name));
                }
                // The cache key joins UUID and name with "|": for UUID u and name "hk" it is
                // "u|hk".
                String key = this.f$1 + "|" + name;
                Integer cached = (Integer) proxyNodeRowBinder.adapter.standalonePingDelays.get(key);
                if (cached != null) {
                    return Integer.valueOf(cached.intValue());
                }
                // Returned when no source knows a delay.
                return -1;
            default:
                String groupName = (String) value;
                ProxyNodeRowBinder proxyNodeRowBinder2 = this.f$0;
                LinkedHashMap linkedHashMap = proxyNodeRowBinder2.adapter.standalonePingDelays;
                String groupKey = this.f$1 + "|" + groupName;
                Integer cachedDelay = (Integer) linkedHashMap.get(groupKey);
                // Unlike behavior 0, a cached value here wins over nested-group resolution.
                return Integer.valueOf(cachedDelay != null ? cachedDelay.intValue() : ProxyNodeRowBinder.nestedGroupDelay$resolve(this.f$2, proxyNodeRowBinder2, this.f$1, groupName));
        }
    }
}
