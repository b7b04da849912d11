package com.github.kr328.clash.design.util

import androidx.camera.view.`PreviewView$1`
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KMutableProperty0

/**
 * Applies an already computed diff: swaps the backing list held by [property] for
 * [newDataset], then dispatches [result] to [adapter].
 */
internal class DataSetPatch(
    private val property: KMutableProperty0<List<Any?>>,
    private val newDataset: List<Any?>,
    private val result: DiffUtil.DiffResult,
    private val adapter: RecyclerView.Adapter<*>,
) {
    operator fun invoke() {
        property.set(newDataset)
        result.dispatchUpdatesTo(`PreviewView$1`(25, adapter))
    }
}
