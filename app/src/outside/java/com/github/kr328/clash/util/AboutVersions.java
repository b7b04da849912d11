/*
 * Holds a version-matching pattern and four values, each computed by the initializer that the
 * given number selects in JsonNull$$ExternalSyntheticLambda0.
 */
package com.github.kr328.clash.util;

import kotlin.SynchronizedLazyImpl;
import kotlin.text.Regex;

import kotlinx.serialization.json.JsonNull$$ExternalSyntheticLambda0;

public abstract class AboutVersions {

    /**
     * Only group 1 is kept, without the optional leading v: "v1.2.3" gives "1.2.3". Any suffix
     * after the third digit run is not part of the match.
     */
    public static final Regex semver = new Regex("v?(\\d+\\.\\d+\\.\\d+)");

    /**
     * SynchronizedLazyImpl runs its initializer at most once, under a lock, on first access to its
     * value.
     */
    public static final SynchronizedLazyImpl app$delegate = new SynchronizedLazyImpl(
            new JsonNull$$ExternalSyntheticLambda0(19)
    );
    public static final SynchronizedLazyImpl appSemver$delegate = new SynchronizedLazyImpl(
            new JsonNull$$ExternalSyntheticLambda0(20)
    );
    public static final SynchronizedLazyImpl coreTag$delegate = new SynchronizedLazyImpl(
            new JsonNull$$ExternalSyntheticLambda0(21)
    );
    public static final SynchronizedLazyImpl core$delegate = new SynchronizedLazyImpl(
            new JsonNull$$ExternalSyntheticLambda0(22)
    );
}
