package com.github.kr328.clash.design

import com.github.kr328.clash.design.model.RemoteSection

/**
 * What the user asks the remote side to do. The design turns each gesture
 * into one of these.
 */
internal sealed class Request {
    /** Set this room's name. */
    data class Rename(val name: String) : Request()

    data class SetMode(val mode: String) : Request()

    data class SelectNode(val group: String, val node: String) : Request()

    data class SetBool(val key: String, val value: Boolean) : Request()

    data class SetEnum(val key: String, val value: String) : Request()

    data class SelectProfile(val id: String) : Request()

    /**
     * A null id names no single profile.
     */
    data class UpdateProfile(val id: String?) : Request()

    data class UpdateProvider(val kind: String, val name: String) : Request()

    data class PingNode(val group: String, val node: String) : Request()

    data class RunAction(val id: String) : Request()

    /**
     * Carries no data, so one shared instance serves.
     */
    object Power : Request()

    /** Open a browsable section. */
    data class ShowSection(val section: RemoteSection) : Request()
}
