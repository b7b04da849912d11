package com.github.kr328.clash.design.util

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KMutableProperty0

/**
 * Replaces the list an adapter shows ([data]) with [values] and tells the adapter only what
 * changed: rows are matched by [key], a matched row whose value differs is redrawn. The diff is
 * worked out off the main thread.
 */
suspend fun <T> RecyclerView.Adapter<*>.patchDataSet(
    data: KMutableProperty0<List<T>>,
    values: List<T>,
    key: (T) -> Any?,
) {
    val old = data.get()
    val result = withContext(Dispatchers.Default) {
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = old.size
            override fun getNewListSize(): Int = values.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                key(old[oldItemPosition]) == key(values[newItemPosition])
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                old[oldItemPosition] == values[newItemPosition]
        })
    }
    withContext(Dispatchers.Main) {
        @Suppress("UNCHECKED_CAST")
        DataSetPatch(data as KMutableProperty0<List<Any?>>, values, result, this@patchDataSet)()
    }
}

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
        result.dispatchUpdatesTo(AdapterListUpdateCallback(adapter))
    }
}
