/*
 * Shows the moments feed as type 4 and scrolls it to the top whenever the activity view model's
 * commentCount is set to 3.
 */
package com.dorvolor.im.moments.list.favorites

import android.os.Bundle
import com.dorvolor.im.moments.list.index.MomentsFeedFragment

class MomentsFavoritesFragment : MomentsFeedFragment() {

    override fun getFeedType(): Int {
        return 4
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityViewModel.commentCount.observe(viewLifecycleOwner, {
            it?.let {
                if (it == 3) {
                    scrollToTop()
                    // Reset to -1 so that LiveData does not redeliver 3 to a re-attached observer
                    // and scroll again.
                    activityViewModel.commentCount.value = -1
                }
            }
        })
    }
}
