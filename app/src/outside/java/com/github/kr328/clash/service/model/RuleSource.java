/*
 * Lists the two places a rule can come from, manual or provider, and keeps a companion object and
 * a lazily built serializer as static fields.
 */
package com.github.kr328.clash.service.model;

import kotlin.time.DurationKt;

import kotlinx.serialization.json.JsonNull$$ExternalSyntheticLambda0;

public enum RuleSource {
    MANUAL,
    PROVIDER;

    public static final RuleSource$Companion Companion = new RuleSource$Companion();
    // Lazily created serializer for this enum
    public static final Object $cachedSerializer$delegate = DurationKt.lazy(new JsonNull$$ExternalSyntheticLambda0(18));

    RuleSource() {
    }
}
