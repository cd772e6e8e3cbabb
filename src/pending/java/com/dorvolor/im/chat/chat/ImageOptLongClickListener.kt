package com.dorvolor.im.chat.chat

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorvolor.im.qr.ImageOptFragment
import g.a.a.h.c.b

class ImageOptLongClickListener(private val url: String) : b {

    override fun a(view: View, position: Int): Boolean {
        val activity = view.context
        // A context that is not an AppCompatActivity, such as a wrapper, shows nothing.
        if (activity is AppCompatActivity) {
            ImageOptFragment.newInstance(url).show(activity.supportFragmentManager, "ImageOptFragment")
        }

        return false
    }
}
