package com.dorvolor.im.base.component

import app.sync.ConfigFetcher
import com.dorvolor.im.utils.upload.MediaUploadHelper

class ImFileUploadEngine : ConfigFetcher {
    lateinit var mMediaUploadHelper: MediaUploadHelper

    override suspend fun upload(path: String): Pair<String?, Exception?> {
        return try {
            val uploadResult = mMediaUploadHelper.upload("chats", path)
            v.a.a.d("=========uploadResult=======$uploadResult")
            // An empty key counts as a failure even if a url came back.
            if (uploadResult != null && uploadResult.key.isNotEmpty()) {
                Pair(uploadResult.url, null)
            } else {
                Pair(null, NullPointerException())
            }
        } catch (e: Exception) {
            v.a.a.d("=========upload=======" + (e.message))
            Pair(null, e)
        }
    }

    /**
     * upload and release throw until clear has set the helper. clear replaces the helper without
     * cancelling the old one.
     */
    override fun clear() {
        mMediaUploadHelper = MediaUploadHelper()
    }

    fun release() {
        mMediaUploadHelper.cancelAll()
    }
}
