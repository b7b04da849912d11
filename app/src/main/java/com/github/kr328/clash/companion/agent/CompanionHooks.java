/*
 * Declares what the companion gateway asks of the app: the engine and profile operations its
 * routes serve (status, mode, proxies, profiles, providers, connections, delays, settings,
 * actions), traffic, renaming, power actions and their state, and subscription import by name,
 * URL or base64. The checked exceptions tell the routes how to answer: NotFound as 404, Refused
 * as 400, PowerUnavailable and PayloadUnsupported as refusals of their own.
 */
package com.github.kr328.clash.companion.agent;

import com.github.kr328.clash.companion.protocol.ActionInfo;
import com.github.kr328.clash.companion.protocol.ConnectionList;
import com.github.kr328.clash.companion.protocol.Delay;
import com.github.kr328.clash.companion.protocol.ModeState;
import com.github.kr328.clash.companion.protocol.ProfileList;
import com.github.kr328.clash.companion.protocol.ProviderInfo;
import com.github.kr328.clash.companion.protocol.ProxyGroup;
import com.github.kr328.clash.companion.protocol.Setting;
import com.github.kr328.clash.companion.protocol.Traffic;
import java.util.List;
import kotlinx.serialization.json.JsonPrimitive;

/** App-wide controls: traffic, rename, power and import, and the engine operations. */
public interface CompanionHooks {
    Traffic traffic();
    void rename(String name);
    String power(String action) throws PowerUnavailable;
    String powerState();
    void importSubscription(String name, String url, String base64) throws PayloadUnsupported;

    /** The actions a controller may run. */
    List<ActionInfo> actions();
    /** Whether the engine runs. */
    boolean running();
    /** The mode in effect and the modes offered. */
    ModeState mode();
    /** Switches to [mode]; answers the mode in effect afterwards. */
    String setMode(String mode) throws NotFound, Refused;
    /** Selects [proxy] in [group]; answers the group's selection afterwards. */
    String selectProxy(String group, String proxy) throws NotFound, Refused;
    /** Activates the profile [id]; answers the active profile's id. */
    String selectProfile(String id) throws NotFound, Refused;
    /** The imported profiles and the active one. */
    ProfileList profiles();
    /** The engine's providers. */
    List<ProviderInfo> providers();
    /** The proxy groups with their nodes. */
    List<ProxyGroup> proxyGroups();
    /** The active connections and the totals. */
    ConnectionList connections();
    /** Closes connection [id], every connection when null; answers how many were closed. */
    int closeConnections(String id) throws NotFound, Refused;
    /** Tests [proxy] in [group] (the whole group when null) against [url] within [timeout] ms. */
    List<Delay> testDelay(int timeout, String group, String proxy, String url) throws NotFound, Refused;
    /** The settings a controller may change. */
    List<Setting> settings();
    /** Sets [key] to [value]; answers the setting as it reads afterwards. */
    Setting setSetting(String key, JsonPrimitive value) throws NotFound, Refused;
    /** Updates the provider [name] of [kind] ("proxy" or "rule"). */
    void updateProvider(String kind, String name) throws NotFound, Refused;
    /** Health-checks the proxy provider [name]. */
    void healthCheckProvider(String name) throws NotFound, Refused;
    /** Runs the action [id]. */
    void runAction(String id) throws NotFound, Refused;
    /** Updates the profile [id], every URL profile when null. */
    void updateProfile(String id) throws NotFound, Refused;

    /** Checked exception that carries only a message and adds no fields. */
    final class NotFound extends Exception {
        public NotFound(String message) {
            super(message);
        }
    }

    /** Checked exception that carries only a message and adds no fields. */
    final class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    /** The device cannot change the power state (for example the VPN permission is missing). */
    final class PowerUnavailable extends Exception {
        public PowerUnavailable(String message) {
            super(message);
        }
    }

    /** The subscription payload is of a form this device does not take. */
    final class PayloadUnsupported extends Exception {
        public PayloadUnsupported(String message) {
            super(message);
        }
    }
}
