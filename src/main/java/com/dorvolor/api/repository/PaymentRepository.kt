/*
 * Hashes payment-password entries with SHA-256 on the IO dispatcher and sends them through
 * PayPasswordApi to reset, change, set or validate the password. Each method converts the reply
 * with toResource, turns any thrown exception into a Failure with code 500, and reduces the
 * outcome to a Boolean. Callers therefore get false instead of an exception when the request
 * fails. No state is shared between calls, so they may be made in any order.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResult
import app.api.service.PayPasswordApi
import app.crypto.CipherUtils
import com.dorvolor.api.entity.VerifyResultEntity
import com.dorvolor.api.isSuccess
import com.dorvolor.api.toResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wraps the injected payment service; holds no state of its own.
 */
class PaymentRepository(
    private val apiPaymentService: PayPasswordApi
){

    /**
     * Resets the password with a captcha plus the new password typed twice; the captcha is sent
     * unhashed.
     */
    suspend fun findPassword(captcha:String, pwd:String, againPwd:String):Boolean{
        val result = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                // Only digests leave the device, so the server compares the two entries as hashes.
                val pwd1 = CipherUtils.sha256(pwd)
                val pwd2 = CipherUtils.sha256(againPwd)
                apiPaymentService.resetPayPassword(captcha, pwd1, pwd2).toResource()
            }
        } catch (e: Exception){
            Log.d("fetch", e.localizedMessage ?: "")
            // The cast lets this Failure share the type of the successful branch so both can go
            // through the same when.
            ApiResult.Failure(500, "Network Error,Please try again") as ApiResult<Boolean>
        }

        // An End result counts as success only with code 200, so End with 400 gives false.
        return when (result) {
            is ApiResult.End ->
                if(result.code == 200){
                    true
                }else{
                    false
                }

            is ApiResult.Success ->
                true
            else ->
                false
        }
    }

    suspend fun modifyPassword(oldPwd:String, pwd:String, againPwd:String):Boolean{
        val result = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                val newPwd = CipherUtils.sha256(pwd)
                val confirmNewPwd = CipherUtils.sha256(againPwd)
                // This local shadows the parameter, so the hashed old password is what gets sent.
                val oldPwd = CipherUtils.sha256(oldPwd)
                apiPaymentService.changePayPassword(oldPwd, newPwd, confirmNewPwd).toResource()
            }
        } catch (e: Exception){
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again") as ApiResult<Boolean>
        }

        return when (result) {
            is ApiResult.End ->
                if(result.code == 200){
                    true
                }else{
                    false
                }

            is ApiResult.Success ->
                true
            else ->
                false
        }
    }


    /**
     * Sets a first password; the new entry and its confirmation are both hashed before sending.
     */
    suspend fun setPassword(pwd:String, againPwd:String):Boolean{
        val result = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                val newPwd = CipherUtils.sha256(pwd)
                val confirmNewPwd = CipherUtils.sha256(againPwd)
                apiPaymentService.setPayPassword(newPwd, confirmNewPwd).toResource()
            }
        } catch (e: Exception){
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again") as ApiResult<Boolean>
        }

        return when (result) {
            is ApiResult.End ->
                if(result.code == 200){
                    true
                }else{
                    false
                }

            is ApiResult.Success ->
                true
            else ->
                false
        }
    }

    /**
     * Checks one entry against the stored password and returns the server's verdict, not just
     * whether the request went through.
     */
    suspend fun verifyPassword(pwd:String):Boolean{
        val result = try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                val pwd1 = CipherUtils.sha256(pwd)
                apiPaymentService.validatePayPassword(pwd1).toResource()
            }
        } catch (e: Exception){
            Log.d("fetch", e.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again") as ApiResult<VerifyResultEntity>
        }

        // A successful reply can still hold isCorrect false; any other result yields false.
        return if (result.isSuccess()) {
            (result as ApiResult.Success<VerifyResultEntity>).value.isCorrect
        } else {
            false
        }
    }
}
