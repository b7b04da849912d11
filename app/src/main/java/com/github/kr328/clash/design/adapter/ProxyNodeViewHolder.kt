/*
 * Plain holder wrapping an inflated proxy picker row view.
 */
package com.github.kr328.clash.design.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProxyNodeViewHolder(view: View) : RecyclerView.ViewHolder(view)
