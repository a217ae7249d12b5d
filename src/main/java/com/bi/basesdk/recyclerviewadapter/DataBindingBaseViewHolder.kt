package com.bi.basesdk.recyclerviewadapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder holding a ViewDataBinding
 * @param <T> Type of the ViewDataBinding to be used
 */
open class DataBindingBaseViewHolder<T : ViewDataBinding> (viewDataBinding: T) : RecyclerView.ViewHolder(viewDataBinding.root) {
    /**
     * Keeps the binding typed as T, since itemView holds only its root view.
     */
    val binding: T = viewDataBinding
}
