package com.github.kr328.clash.design

import com.github.kr328.clash.design.model.RemoteProviderRow

// Row actions for a provider tile: probe health and update a provider.

internal fun healthCheckProviderAction(design: CompanionRemoteDesign, row: RemoteProviderRow): () -> Unit =
    { design.requests.trySend(CompanionRemoteDesign.Request.HealthCheckProvider(row.name)) }

/**
 * The provider kind travels with the name for updates, while a health check sends only the name;
 * both requests use trySend, so a refused send is dropped silently.
 */
internal fun updateProviderAction(design: CompanionRemoteDesign, row: RemoteProviderRow): () -> Unit =
    { design.requests.trySend(CompanionRemoteDesign.Request.UpdateProvider(row.kind, row.name)) }
