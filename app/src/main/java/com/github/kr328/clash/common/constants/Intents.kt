/*
 * Intent actions the app uses: the ones the service broadcasts to the app's own receivers and the
 * ones launcher shortcuts and other apps send to control the proxy.
 */
package com.github.kr328.clash.common.constants

object Intents {
    private const val PREFIX = "com.github.kr328.clash.action"

    /** Shortcut/external control: toggle the proxy. */
    const val ACTION_TOGGLE_CLASH = "$PREFIX.TOGGLE_CLASH"

    /** Shortcut/external control: start the proxy. */
    const val ACTION_START_CLASH = "$PREFIX.START_CLASH"

    /** Shortcut/external control: stop the proxy. */
    const val ACTION_STOP_CLASH = "$PREFIX.STOP_CLASH"

    /** Opens the main screen with the node picker shown. */
    const val ACTION_OPEN_NODE_PICKER = "$PREFIX.OPEN_NODE_PICKER"

    /** The engine started. */
    const val ACTION_CLASH_STARTED = "$PREFIX.CLASH_STARTED"

    /** The engine stopped. */
    const val ACTION_CLASH_STOPPED = "$PREFIX.CLASH_STOPPED"

    /** The service process was created again (the app must reconnect). */
    const val ACTION_SERVICE_RECREATED = "$PREFIX.SERVICE_RECREATED"

    /** A profile was created, changed or removed; extra "uuid" names it. */
    const val ACTION_PROFILE_CHANGED = "$PREFIX.PROFILE_CHANGED"

    /** The engine loaded a profile. */
    const val ACTION_PROFILE_LOADED = "$PREFIX.PROFILE_LOADED"

    /** A profile update finished; extra "uuid" names the profile. */
    const val ACTION_PROFILE_UPDATE_COMPLETED = "$PREFIX.PROFILE_UPDATE_COMPLETED"

    /** A profile update failed; extras "uuid" (the profile) and "reason" (the message). */
    const val ACTION_PROFILE_UPDATE_FAILED = "$PREFIX.PROFILE_UPDATE_FAILED"

    /** A proxy group selection changed. */
    const val ACTION_PROXY_SELECTION_CHANGED = "$PREFIX.PROXY_SELECTION_CHANGED"

    /** An engine override (mode and the like) changed. */
    const val ACTION_OVERRIDE_CHANGED = "$PREFIX.OVERRIDE_CHANGED"

    /** Connections were closed or changed. */
    const val ACTION_CONNECTIONS_CHANGED = "$PREFIX.CONNECTIONS_CHANGED"
}
