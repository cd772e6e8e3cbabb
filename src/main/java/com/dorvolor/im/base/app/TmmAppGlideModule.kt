/*
 * Configures Glide at startup: logging is limited to errors, and every request defaults to
 * PREFER_RGB_565, which decodes to 16-bit bitmaps where the image allows and uses half the memory
 * per pixel of ARGB_8888.
 */
package com.dorvolor.im.base.app

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

class TmmAppGlideModule : AppGlideModule() {

    //在这个方法中采用创造者布局提供的API，对Glide进行设置
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 6 = Log.ERROR
        builder.setLogLevel(6);
        val requestOptions= RequestOptions().format(DecodeFormat.PREFER_RGB_565)
        builder.setDefaultRequestOptions(requestOptions)
    }
}
