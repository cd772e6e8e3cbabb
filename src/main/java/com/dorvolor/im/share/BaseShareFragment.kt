/*
 * Builds a bottom sheet that shows a horizontal row of operation items and sends a tap on any of
 * them to handleOperate, using the item's id. Subclasses supply loadData and the two operation
 * callbacks. The lifecycle sets the order of calls: onCreate applies the transparent style,
 * onCreateView inflates the layout, and onViewCreated builds mTopAdapter and wires the
 * RecyclerView. Only after that does onActivityCreated call loadData, so a subclass can safely
 * fill mTopAdapter there.
 */
package com.dorvolor.im.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.im.R
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import moments.operate.OperateItem
import app.utils.ToastHelper
import app.voice.decor.DividerDecoration

abstract class BaseShareFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in onViewCreated. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTopAdapter: SimpleCellDelegateAdapter

    abstract fun onPrimaryOperate()

    abstract fun onTertiaryOperate()

    abstract fun loadData()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so mTopAdapter is already attached to the list when data
        // arrives.
        loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, or the transparent theme is
        // not applied.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_share_operate_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Transparent and dp_20 across the row, so it spaces the items without drawing a line.
        val topDivider = DividerDecoration(
            ContextCompat.getColor(requireContext(), R.color.transparent),
            size = resources.getDimensionPixelSize(R.dimen.dp_20),
            orientation = RecyclerView.HORIZONTAL
        )

        val builder = SimpleCellDelegateAdapter.Builder()
        // This is the only delegate registered, and its matcher accepts every OperateItem, so each
        // row uses item_moment_operate.
        builder.register(
            MomentOperateDelegate(R.layout.item_moment_operate),
            object : ItemEventListener<OperateItem> {
                override fun onItemEvent(
                    view: View?,
                    position: Int,
                    item: OperateItem,
                    secondaryViewId: Boolean
                ) {
                    // The item's id is the operation code that handleOperate switches on.
                    handleOperate(item.id)
                }
            })
        mTopAdapter = builder.build()

        requireView().findViewById<RecyclerView>(R.id.rvTopOperate).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvTopOperate).adapter = mTopAdapter
        // Tells the RecyclerView that adapter changes do not alter its own size, which spares it a
        // relayout on each update.
        requireView().findViewById<RecyclerView>(R.id.rvTopOperate).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvTopOperate).addItemDecoration(topDivider)

    }

    /**
     * Code 1 calls onPrimaryOperate, 2 only shows the stay-tuned toast, and 3 calls
     * onTertiaryOperate. Any other value dismisses the sheet.
     */
    fun handleOperate(type: Int) {
        when (type) {
            1 -> onPrimaryOperate()

            2 -> {
                ToastHelper.instance.showToastText(getString(R.string.prompt_stay_tuned))
            }
            3 -> onTertiaryOperate()
            else -> dismiss()
        }
    }
}
