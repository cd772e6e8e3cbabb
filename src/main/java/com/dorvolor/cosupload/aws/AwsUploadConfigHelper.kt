/*
 * Keeps upload settings in one lazily created shared instance: a fixed app name, a replaceable
 * bucket name and an optional token.
 */
package com.dorvolor.cosupload.aws

import android.content.Context

class AwsUploadConfigHelper {

    val appName: String = "dorvolor"

    var bucket: String = "dorvolor"
        private set

    /**
     * Null is ignored, keeping the current bucket, which starts as the default.
     */
    fun updateBucket(bucket: String?) {
        if (bucket == null) return
        this.bucket = bucket
    }

    fun init(context: Context) {
    }

    var token: String? = null
        private set

    fun setToken(token: String?) {
        this.token = token
    }

    companion object {

        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AwsUploadConfigHelper()
        }

        fun getInstance(): AwsUploadConfigHelper = instanceLazy.value

        fun getInstanceLazy(): AwsUploadConfigHelper = instanceLazy.value
    }
}
