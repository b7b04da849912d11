/*
 * Calls an IProfileManager that lives in the service process: each method writes the interface
 * token and its arguments in the order IProfileManagerDelegate reads them, sends them under the
 * method's code through suspendTransact, rethrows a remote exception and reads the result.
 * Nullable strings and binders travel as an int flag followed by the value, lists as a count
 * followed by the elements, UUIDs as Serializable.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.service.model.Profile
import java.util.UUID

/**
 * remote is the IProfileManager binder that IRemoteServiceProxy.profile() wraps; each call obtains
 * its own pair of parcels, so calls share nothing but remote.
 */
class IProfileManagerProxy(val remote: IBinder) : IProfileManager {
    /**
     * The type goes as its ordinal; the reply's UUID is read as a Serializable and cast, so
     * anything but a UUID there throws on the cast.
     */
    override suspend fun create(type: Profile.Type, name: String, source: String): UUID =
        call(1, { writeInt(type.ordinal); writeString(name); writeString(source) }) { readSerializable() as UUID }

    /**
     * The reply carries a UUID, read the same way as for create.
     */
    override suspend fun clone(uuid: UUID): UUID =
        call(2, { writeSerializable(uuid) }) { readSerializable() as UUID }

    /**
     * An observer that already is a binder goes as it is; any other is wrapped in a new
     * IFetchObserverDelegate, and a null callback leaves only a zero flag.
     */
    override suspend fun commit(uuid: UUID, callback: IFetchObserver?) =
        call(3, { writeSerializable(uuid); writeNullableBinder(callback?.let { it as? IBinder ?: IFetchObserverDelegate(it) }) })

    override suspend fun release(uuid: UUID) =
        call(4, { writeSerializable(uuid) })

    override suspend fun delete(uuid: UUID) =
        call(5, { writeSerializable(uuid) })

    /**
     * Five values in this exact order: UUID, name, source, the interval as a long and the flagged
     * key; the delegate must read them the same way.
     */
    override suspend fun patch(uuid: UUID, name: String, source: String, interval: Long, ageSecretKey: String?) =
        call(6, { writeSerializable(uuid); writeString(name); writeString(source); writeLong(interval); writeNullableString(ageSecretKey) })

    override suspend fun renameImported(uuid: UUID, name: String): String? =
        call(7, { writeSerializable(uuid); writeString(name) }) { readNullableString() }

    /**
     * The interval crosses as a long after the UUID.
     */
    override suspend fun applySubscriptionUpdateInterval(uuid: UUID, interval: Long) =
        call(8, { writeSerializable(uuid); writeLong(interval) })

    override suspend fun update(uuid: UUID, callback: IFetchObserver?) =
        call(9, { writeSerializable(uuid); writeNullableBinder(callback?.let { it as? IBinder ?: IFetchObserverDelegate(it) }) })

    /**
     * After a nonzero flag, Profile.CREATOR reads the profile's fields straight from this reply at
     * its current position.
     */
    override suspend fun queryByUUID(uuid: UUID): Profile? =
        call(10, { writeSerializable(uuid) }) { if (readInt() != 0) Profile.CREATOR.createFromParcel(this) else null }

    override suspend fun hasPendingConfigEdits(uuid: UUID): Boolean =
        call(11, { writeSerializable(uuid) }) { readInt() != 0 }

    /**
     * List(n) reads the profiles back to back; a count of 2 reads two Profile records, a count of
     * 0 reads none.
     */
    override suspend fun queryAll(): List<Profile> =
        call(12, {}) { List(readInt()) { Profile.CREATOR.createFromParcel(this) } }

    /**
     * writeStringList writes the size and then each string.
     */
    override suspend fun reorder(uuids: ArrayList<String>) =
        call(13, { writeStringList(uuids) })

    /**
     * Same flagged Profile reply as queryByUUID, with no arguments besides the token.
     */
    override suspend fun queryActive(): Profile? =
        call(14, {}) { if (readInt() != 0) Profile.CREATOR.createFromParcel(this) else null }

    /**
     * The profile is written with flags 0 and without a presence flag, since profile cannot be
     * null.
     */
    override suspend fun setActive(profile: Profile) =
        call(15, { profile.writeToParcel(this, 0) })

    override suspend fun mergeRuleProviderYaml(uuid: UUID, ruleProvidersYaml: String, prependRuleLine: String): String? =
        call(16, { writeSerializable(uuid); writeString(ruleProvidersYaml); writeString(prependRuleLine) }) { readNullableString() }

    /**
     * Sends exactly the arguments of code 16 under code 17.
     */
    override suspend fun previewMergeRuleProviderYaml(uuid: UUID, ruleProvidersYaml: String, prependRuleLine: String): String? =
        call(17, { writeSerializable(uuid); writeString(ruleProvidersYaml); writeString(prependRuleLine) }) { readString() }

    override suspend fun readConfigYaml(uuid: UUID): String? =
        call(18, { writeSerializable(uuid) }) { readString() }

    override suspend fun readRuleState(uuid: UUID): String? =
        call(19, { writeSerializable(uuid) }) { readString() }

    override suspend fun readRuleEditorBundle(uuid: UUID): String? =
        call(20, { writeSerializable(uuid) }) { readString() }

    override suspend fun readProxyGroupsPreview(uuid: UUID): String? =
        call(21, { writeSerializable(uuid) }) { readString() }

    override suspend fun readProxyTransports(uuid: UUID): String? =
        call(22, { writeSerializable(uuid) }) { readString() }

    /**
     * The boolean crosses as the int 1 or 0.
     */
    override suspend fun writeConfigScript(uuid: UUID, source: String, enabled: Boolean): String? =
        call(23, { writeSerializable(uuid); writeString(source); writeInt(if (enabled) 1 else 0) }) { readNullableString() }

    override suspend fun checkConfigScript(uuid: UUID, source: String): String? =
        call(24, { writeSerializable(uuid); writeString(source) }) { readNullableString() }

    override suspend fun applyRuleState(uuid: UUID, stateJson: String): String? =
        call(25, { writeSerializable(uuid); writeString(stateJson) }) { readNullableString() }

    override suspend fun previewRuleStateYaml(uuid: UUID, stateJson: String): String? =
        call(26, { writeSerializable(uuid); writeString(stateJson) }) { readString() }

    override suspend fun readConfigScript(uuid: UUID): String? =
        call(27, { writeSerializable(uuid) }) { readString() }

    override suspend fun removeProxyGroup(uuid: UUID, name: String): String? =
        call(28, { writeSerializable(uuid); writeString(name) }) { readNullableString() }

    override suspend fun previewRemoveProxyGroup(uuid: UUID, name: String): String? =
        call(29, { writeSerializable(uuid); writeString(name) }) { readString() }

    /**
     * providers follow the name as a string list, size first.
     */
    override suspend fun appendRelayProxyGroup(uuid: UUID, name: String, providers: ArrayList<String>): String? =
        call(30, { writeSerializable(uuid); writeString(name); writeStringList(providers) }) { readNullableString() }

    override suspend fun previewAppendRelayProxyGroup(uuid: UUID, name: String, providers: ArrayList<String>): String? =
        call(31, { writeSerializable(uuid); writeString(name); writeStringList(providers) }) { readString() }

    override suspend fun readProxyEntryYaml(uuid: UUID, proxyName: String): String? =
        call(32, { writeSerializable(uuid); writeString(proxyName) }) { readString() }

    override suspend fun writeProxyProviderLabelsJson(uuid: UUID, labelsJson: String): String? =
        call(33, { writeSerializable(uuid); writeString(labelsJson) }) { readNullableString() }

    /**
     * A null dialer goes as a zero flag with no string after it.
     */
    override suspend fun setProxyDialerProxy(uuid: UUID, target: String, dialer: String?): String? =
        call(34, { writeSerializable(uuid); writeString(target); writeNullableString(dialer) }) { readNullableString() }

    override suspend fun previewSetProxyDialerProxy(uuid: UUID, target: String, dialer: String?): String? =
        call(35, { writeSerializable(uuid); writeString(target); writeNullableString(dialer) }) { readString() }

    override suspend fun listProxyDialerChains(uuid: UUID): String? =
        call(36, { writeSerializable(uuid) }) { readString() }

    /**
     * Only the UUID goes out; the result is flagged, null when the flag is zero.
     */
    override suspend fun clearAllProxyDialerChains(uuid: UUID): String? =
        call(37, { writeSerializable(uuid) }) { readNullableString() }

    override suspend fun previewClearAllProxyDialerChains(uuid: UUID): String? =
        call(38, { writeSerializable(uuid) }) { readString() }

    override suspend fun readProxyProvidersYaml(uuid: UUID): String? =
        call(39, { writeSerializable(uuid) }) { readString() }

    override suspend fun replaceProxyProvidersYaml(uuid: UUID, yaml: String): String? =
        call(40, { writeSerializable(uuid); writeString(yaml) }) { readNullableString() }

    override suspend fun readRuleProvidersYaml(uuid: UUID): String? =
        call(41, { writeSerializable(uuid) }) { readString() }

    override suspend fun replaceRuleProvidersYaml(uuid: UUID, yaml: String): String? =
        call(42, { writeSerializable(uuid); writeString(yaml) }) { readNullableString() }

    /**
     * The only call keyed by a preview id instead of a profile UUID.
     */
    override suspend fun applyYamlPreview(previewId: String): String? =
        call(43, { writeString(previewId) }) { readString() }

    override suspend fun queryDnsHostsConfigJson(uuid: UUID): String? =
        call(44, { writeSerializable(uuid) }) { readString() }

    override suspend fun previewSetDnsHosts(uuid: UUID, configJson: String): String? =
        call(45, { writeSerializable(uuid); writeString(configJson) }) { readString() }

    /**
     * Any nonzero int in the reply counts as true.
     */
    override suspend fun isDnsHostsManaged(uuid: UUID): Boolean =
        call(46, { writeSerializable(uuid) }) { readInt() != 0 }

    /**
     * No result, so the Unit overload of call is used.
     */
    override suspend fun setDnsHostsManaged(uuid: UUID, managed: Boolean) =
        call(47, { writeSerializable(uuid); writeInt(if (managed) 1 else 0) })

    override suspend fun queryTunnelsConfigJson(uuid: UUID): String? =
        call(48, { writeSerializable(uuid) }) { readString() }

    override suspend fun previewSetTunnels(uuid: UUID, configJson: String): String? =
        call(49, { writeSerializable(uuid); writeString(configJson) }) { readString() }

    override suspend fun isTunnelsManaged(uuid: UUID): Boolean =
        call(50, { writeSerializable(uuid) }) { readInt() != 0 }

    override suspend fun setTunnelsManaged(uuid: UUID, managed: Boolean) =
        call(51, { writeSerializable(uuid); writeInt(if (managed) 1 else 0) })

    override suspend fun previewReplaceProxyProvidersYaml(uuid: UUID, yaml: String): String? =
        call(52, { writeSerializable(uuid); writeString(yaml) }) { readString() }

    override suspend fun readProxyProviderLabelsJson(uuid: UUID): String? =
        call(53, { writeSerializable(uuid) }) { readString() }

    override suspend fun previewReplaceRuleProvidersYaml(uuid: UUID, yaml: String): String? =
        call(54, { writeSerializable(uuid); writeString(yaml) }) { readString() }

    /**
     * Two strings after the UUID, group first and then name.
     */
    override suspend fun rememberProxySelection(uuid: UUID, group: String, name: String) =
        call(55, { writeSerializable(uuid); writeString(group); writeString(name) })

    override suspend fun queryProxySelections(uuid: UUID): String? =
        call(56, { writeSerializable(uuid) }) { readString() }

    override suspend fun readBrandJsonFor(uuid: UUID): String? =
        call(57, { writeSerializable(uuid) }) { readString() }

    override suspend fun readImportedConfigYaml(uuid: UUID): String? =
        call(58, { writeSerializable(uuid) }) { readString() }

    /**
     * darkTheme crosses as 1 or 0; the logo path comes back flagged, null when the flag is zero.
     */
    override suspend fun brandLogoPathFor(uuid: UUID, darkTheme: Boolean): String? =
        call(59, { writeSerializable(uuid); writeInt(if (darkTheme) 1 else 0) }) { readNullableString() }

    /**
     * Writes no UUID first, unlike most calls; the new profile's UUID comes back as a
     * Serializable.
     */
    override suspend fun createDesyncOnly(name: String, settingsJson: String): UUID =
        call(60, { writeString(name); writeString(settingsJson) }) { readSerializable() as UUID }

    /**
     * Sends only the settings JSON, with no UUID.
     */
    override suspend fun checkDesyncSettings(settingsJson: String): String? =
        call(61, { writeString(settingsJson) }) { readNullableString() }

    override suspend fun updateDesyncSettings(uuid: UUID, settingsJson: String): String? =
        call(62, { writeSerializable(uuid); writeString(settingsJson) }) { readNullableString() }

    override suspend fun readDesyncOverlay(uuid: UUID): String? =
        call(63, { writeSerializable(uuid) }) { readString() }

    /**
     * Code 64 is the highest this class sends.
     */
    override suspend fun writeDesyncOverlay(uuid: UUID, overlayJson: String): String? =
        call(64, { writeSerializable(uuid); writeString(overlayJson) }) { readNullableString() }

    /** Sends one transaction: [write] fills the arguments, [read] decodes the reply. */
    private suspend fun <T> call(code: Int, write: Parcel.() -> Unit, read: Parcel.() -> T): T {
        // Both parcels come from the platform pool and go back to it in the finally block.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The token comes first so the serving side can check it before reading any argument.
            data.writeInterfaceToken(DESCRIPTOR)
            // Arguments follow the token in the order the lambda writes them.
            data.write()
            // Runs the blocking transact on Dispatchers.IO and suspends the caller until the reply
            // is filled.
            suspendTransact(remote, code, data, reply)
            // Throws here when the service wrote an exception, as suspendTransaction does for any
            // Exception, before read touches the reply.
            reply.readException()
            // read runs on the reply positioned after the exception header and returns decoded
            // values, which outlive the recycle below.
            return reply.read()
        } finally {
            // Recycling in finally returns both parcels even when transact, readException or read
            // throws.
            data.recycle()
            reply.recycle()
        }
    }

    /**
     * Calls with no result pass an empty read, so the reply is checked only for an exception.
     */
    private suspend fun call(code: Int, write: Parcel.() -> Unit) = call(code, write) { }

    /**
     * Writes 1 and the string, or a lone 0 for null: "abc" becomes the int 1 then "abc", null
     * becomes just 0.
     */
    private fun Parcel.writeNullableString(value: String?) {
        writeInt(if (value != null) 1 else 0)
        if (value != null) writeString(value)
    }

    /**
     * Same flag scheme for binders; writeStrongBinder passes the object itself, so the service can
     * call the observer back.
     */
    private fun Parcel.writeNullableBinder(value: IBinder?) {
        writeInt(if (value != null) 1 else 0)
        if (value != null) writeStrongBinder(value)
    }

    /**
     * Mirrors the flag written by suspendTransaction for non-Unit results: a zero flag returns
     * null without reading a string.
     */
    private fun Parcel.readNullableString(): String? = if (readInt() != 0) readString() else null

    /**
     * Private, so only this class sees the descriptor.
     */
    private companion object {
        /**
         * Must equal the descriptor the serving side checks the token against.
         */
        const val DESCRIPTOR = "com.github.kr328.clash.service.remote.IProfileManager"
    }
}
