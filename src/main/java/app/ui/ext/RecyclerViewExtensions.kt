/*
 * Extension forms of the RecyclerViewExtKt helpers for dividers, linear layout, adapters,
 * load-more paging and status layouts; each function only forwards, and its defaults are filled in
 * here on the caller's side.
 */
@file:JvmName("RecyclerViewExtensions")

package app.ui.ext

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter
import app.crypto.CounterState
import com.dorvolor.im.R
import com.dorvolor.im.widget.EmptyStateRecyclerViewHelper
import com.dorvolor.im.widget.MultiStatusLayout

/**
 * The defaults read the divider colour and both offsets from this view's context and resources on
 * every call; thickness stays -1 unless given.
 */
fun RecyclerView.addLinearItemDecoration(
    colorDivider: Int = ContextCompat.getColor(context, R.color.divider_ECEDF2),
    startOffset: Int = resources.getDimensionPixelSize(R.dimen.dp_20),
    endOffset: Int = resources.getDimensionPixelSize(R.dimen.dp_0_5),
    thickness: Int = -1
) = RecyclerViewExtKt.addLinearItemDecoration(this, colorDivider, startOffset, endOffset, thickness)

fun RecyclerView.addPositionZeroLinearItemDecoration() = RecyclerViewExtKt.addPositionZeroLinearItemDecoration(this)

fun RecyclerView.buildCells(): MultiTypeAdapter.Builder = RecyclerViewExtKt.buildCells(this)

fun RecyclerView.setLinearLayout(): RecyclerView = RecyclerViewExtKt.setLinearLayout(this)

/**
 * Only offset has a default, 1; pageHelper and load are required and passed through unchanged.
 */
fun RecyclerView.setupLoadMore(offset: Int = 1, pageHelper: CounterState, load: () -> Unit) =
    RecyclerViewExtKt.setupLoadMore(this, offset, pageHelper, load)

fun <T> RecyclerView.setupAdapter(
    cell: ItemDelegate<T, DelegateHolder<T>>,
    listener: ItemEventListener<T>? = null
): MultiTypeAdapter = RecyclerViewExtKt.setupAdapter(this, cell, listener)

/**
 * setupStateLayout also takes a Lifecycle, which createStateHelper does not; both return the
 * EmptyStateRecyclerViewHelper built by RecyclerViewExtKt.
 */
fun RecyclerView.setupStateLayout(
    lifecycle: Lifecycle,
    click: (MultiStatusLayout, Int) -> Unit
): EmptyStateRecyclerViewHelper = RecyclerViewExtKt.setupStateLayout(this, lifecycle, click)

fun RecyclerView.createStateHelper(click: (MultiStatusLayout, Int) -> Unit): EmptyStateRecyclerViewHelper =
    RecyclerViewExtKt.createStateHelper(this, click)
