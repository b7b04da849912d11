/*
 * Sorts presets into strategy kinds by reading flags in their JSON options, then numbers the
 * variants within each kind. entryFor reruns that grouping over a catalog's TCP list, then its UDP
 * list, to find an entry by id. Both are pure functions with no shared state.
 */
package com.github.kr328.clash.design.model

import com.github.kr328.clash.core.model.DesyncPreset
import com.github.kr328.clash.core.model.DesyncPresetCatalog
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/// Стратегии обхода DPI: группировка пресетов и поиск записи по id.
/// Чистая логика поверх [DesyncPreset] — без Android.
object DesyncStrategies {
    // ---- группировка списка пресетов по типу десинхронизации

    /// Группирует пресеты по выведенному из опций [DesyncStrategyKind]. Исключаем
    /// пустые группы; внутри группы — исходный порядок каталога, варианты нумеруются с 1.
    /// Для [udp] никакой эвристики: все стратегии попадают в [DesyncStrategyKind.UdpDecoy].
    fun group(
        presets: List<DesyncPreset>,
        udp: Boolean,
    ): List<Pair<DesyncStrategyKind, List<DesyncStrategyEntry>>> {
        // LinkedHashMap keeps each kind's presets in input order, so variant numbers follow
        // catalog order.
        val byKind = LinkedHashMap<DesyncStrategyKind, MutableList<DesyncPreset>>()
        for (p in presets) {
            val kind = if (udp) {
                DesyncStrategyKind.UdpDecoy
            } else {
                // Checks run in a fixed order and the first match wins; e.g. options with both
                // fake and tlsrec land in Decoy, not RecordSplit.
                when {
                    kindOf(p.options, "fake") -> DesyncStrategyKind.Decoy
                    kindOf(p.options, "disorder") -> DesyncStrategyKind.Disorder
                    kindOf(p.options, "oob") -> DesyncStrategyKind.OutOfBand
                    kindOf(p.options, "random") -> DesyncStrategyKind.Random
                    // tlsrec вместе со split — комбинированная стратегия.
                    kindOf(p.options, "tlsrec") && kindOf(p.options, "split") -> DesyncStrategyKind.Combined
                    kindOf(p.options, "tlsrec") -> DesyncStrategyKind.RecordSplit
                    else -> DesyncStrategyKind.PacketSplit
                }
            }
            byKind.getOrPut(kind) { mutableListOf() }.add(p)
        }
        // Output follows the enum's declaration order, not input order, and mapNotNull drops kinds
        // with no presets.
        return DesyncStrategyKind.values().mapNotNull { k ->
            byKind[k]?.mapIndexed { i, p -> DesyncStrategyEntry(p, k, i + 1) }?.let { k to it }
        }
    }

    /// Опция считается включённой, если она есть и не является ложной/пустой;
    /// непримитивное значение тоже считается включённым.
    private fun kindOf(options: JsonObject, key: String): Boolean {
        val v = options[key] ?: return false
        val p = v as? JsonPrimitive ?: return true
        // A primitive counts as set when it reads as true, or, if not a boolean, when its content
        // is non-blank; e.g. false is unset and "1" is set.
        return p.booleanOrNull ?: p.content.isNotBlank()
    }

    /**
     * A blank id returns null without grouping; TCP entries are searched first, so an id in both
     * lists resolves to its TCP entry.
     */
    fun entryFor(catalog: DesyncPresetCatalog, id: String): DesyncStrategyEntry? {
        if (id.isBlank()) return null
        group(catalog.tcp, udp = false).flatMap { it.second }.firstOrNull { it.preset.id == id }?.let { return it }
        return group(catalog.udp, udp = true).flatMap { it.second }.firstOrNull { it.preset.id == id }
    }
}
