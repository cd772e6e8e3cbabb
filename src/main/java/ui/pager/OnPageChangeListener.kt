package ui.pager

interface OnPageChangeListener {
    /**
     * RecyclerView.SCROLL_STATE_IDLE, DRAGGING or SETTLING.
     */
    fun onPageScrollStateChanged(state: Int)

    fun onPageSelected(position: Int)
}
