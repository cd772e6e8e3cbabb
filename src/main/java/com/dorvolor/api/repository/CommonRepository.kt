/*
 * Wraps four CaptchaApi calls so that callers get a result value instead of an exception. Each
 * call runs on Dispatchers.IO, logs under the "fetch" tag, and turns any Exception into a code 500
 * failure with a retry message. Upload params and translation convert the response with
 * toResource. Captcha sending and checking pass either the response or a BaseResponseEntity
 * fallback through toResult, so both outcomes share one conversion path.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResult
import app.ApiResult.Failure
import app.api.service.CaptchaApi
import com.dorvolor.api.entity.CommandParamEntity
import com.dorvolor.api.entity.VerifyResultEntity
import com.dorvolor.api.isNotNullOrEmpty
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.toResource
import com.dorvolor.api.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommonRepository(private val apiCommonService: CaptchaApi) {

    suspend fun getUploadParams(keys: String): ApiResult<CommandParamEntity?> {
        // The catch covers the whole IO block, so an exception thrown inside toResource is also
        // mapped to the 500 failure.
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiCommonService.getUploadToken(keys).toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            return Failure(
                500,
                "Network Error,Please try again"
            )
        }
    }

    suspend fun requestCaptcha(phone: String?, prefix: String?, act: String) =
            (try {
                withContext(Dispatchers.IO) {
                    Log.d("fetch", "--------fetch---------->")
                    apiCommonService.sendCaptcha(phone, prefix, act)
                }
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                // The fallback is a response entity rather than a Failure, so the outer toResult
                // converts it in the same way as a server reply.
                BaseResponseEntity(
                    500,
                    "Network Error,Please try again"
                )
            }).toResult()

    suspend fun translate(
        text: String?,
        target: String
    ): ApiResult<String> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiCommonService.translateText(text, target).toResource()
            }
        } catch (e: Exception) {
            Log.d("fetch", e.localizedMessage ?: "")
            Failure(
                500,
                "Network Error,Please try again"
            )
        }
    }

    suspend fun validCaptcha(code: String, act: String): Boolean =
            (try {
                withContext(Dispatchers.IO) {
                    Log.d("fetch", "--------fetch---------->")
                    apiCommonService.validateCaptcha(code, act)
                }
            } catch (e: Exception) {
                Log.d("fetch", e.message ?: "")
                e.printStackTrace()
                BaseResponseEntity(
                    500,
                    "Network Error,Please try again"
                )
            }).toResult().run {
            // The && chain short-circuits, so the non-null assertion and the VerifyResultEntity
            // cast run only after isSuccessful and isNotNullOrEmpty both hold.
            isSuccessful
                    && isNotNullOrEmpty()
                    && (this.data!! as VerifyResultEntity).isCorrect
        }


}
