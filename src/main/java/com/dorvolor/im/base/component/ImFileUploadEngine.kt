/*
 * Adapts MediaUploadHelper to ConfigFetcher. A path given to fetchConfig is uploaded under
 * "chats", and the outcome comes back as a pair of URL or exception instead of a thrown error.
 */
package com.dorvolor.im.base.component

import app.sync.ConfigFetcher
import timber.log.Timber
import com.dorvolor.im.utils.upload.MediaUploadHelper

class ImFileUploadEngine : ConfigFetcher {
    lateinit var mMediaUploadHelper: MediaUploadHelper

    override suspend fun fetchConfig(path: String): Pair<String?, Exception?> {
        return try {
            val uploadResult = mMediaUploadHelper.upload("chats", path)
            Timber.d("=========uploadResult=======$uploadResult")
            // A null result or an empty key counts as failure and is reported as a
            // NullPointerException in the second slot.
            if (uploadResult != null && uploadResult.key.isNotEmpty()) {
                Pair(uploadResult.url, null)
            } else {
                Pair(null, NullPointerException())
            }
        } catch (e: Exception) {
            Timber.d("=========upload=======" + (e.message))
            Pair(null, e)
        }
    }

    /**
     * fetchConfig and release throw until clear has set the helper. clear replaces the helper without
     * cancelling the old one.
     */
    override fun clear() {
        mMediaUploadHelper = MediaUploadHelper()
    }

    fun release() {
        mMediaUploadHelper.cancelAll()
    }
}
