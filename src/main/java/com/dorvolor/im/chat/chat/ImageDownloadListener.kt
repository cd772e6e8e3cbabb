/*
 * Handles long presses in the big-image viewer by opening an ImageOptFragment for the URL given at
 * construction. The fragment is shown on the activity's fragment manager under the tag
 * ImageOptFragment, and the method returns false afterwards.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorvolor.im.qr.ImageOptFragment
import cc.shinichi.library.view.listener.OnBigImageLongClickListener

class ImageDownloadListener(private val url: String) : OnBigImageLongClickListener {

    override fun onLongClick(view: View, position: Int): Boolean {
        val activity = view.context
        // A context that is not an AppCompatActivity, such as a wrapper, shows nothing.
        if (activity is AppCompatActivity) {
            ImageOptFragment.newInstance(url).show(activity.supportFragmentManager, "ImageOptFragment")
        }

        return false
    }
}
