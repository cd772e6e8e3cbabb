/*
 * Runs the moments feed as type 1 for a search, with a TopicHeadBinder registered on its adapter.
 */
package com.dorvolor.im.moments.list.index

import android.os.Bundle
import app.adapter.MultiTypeAdapter
import i.t.d.n.c.topic.TopicHeadBinder

class MomentSearchFragment : MomentsFeedFragment() {

    companion object Factory {
        /**
         * The keyword goes into the arguments bundle under KEYWORD, so it survives fragment
         * recreation.
         */
        fun newInstance(keyword: String): MomentSearchFragment = MomentSearchFragment().apply {
            arguments = Bundle().run {
                putString("KEYWORD", keyword)
                this
            }
        }
    }

    override fun configureAdapter(adapterBuilder: MultiTypeAdapter.Builder) {
        adapterBuilder
            .register(TopicHeadBinder())
    }

    override fun getFeedType(): Int {
        return 1
    }
}
