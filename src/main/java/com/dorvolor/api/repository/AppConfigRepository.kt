/*
 * Fetches the start-up config and the withdraw-fee parameters from ConfigApi on the IO dispatcher.
 * Each reply is converted with toResource, and any exception thrown during the call is turned into
 * a generic failure with code 500.
 */
package com.dorvolor.api.repository

import android.util.Log

import app.ApiResult
import app.api.service.ConfigApi

import com.dorvolor.api.entity.BankCommonParamsEntity
import com.dorvolor.api.entity.login.AppConfigEntity
import com.dorvolor.api.toResource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppConfigRepository constructor(private val apiAppConfigService: ConfigApi) {

    suspend fun getAppConfig(
        phonePrefixVersion: Int,
        generalVersion: Int
    ): ApiResult<AppConfigEntity> {
        return try {
            // Exceptions thrown inside withContext pass out to the catch below, so the caller gets
            // an ApiResult and never an exception.
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiAppConfigService.getStartConfig(phonePrefixVersion, generalVersion)
                    .toResource()
            }
        } catch (exception: Exception) {
            Log.d("fetch", exception.localizedMessage ?: "")
            // The 500 code and the message are set here for every exception, whatever its real
            // cause.
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

    /**
     * Follows the same pattern as getAppConfig, passing money to getWithdrawFee as a string.
     */
    suspend fun getBankCommonParams(money: String): ApiResult<BankCommonParamsEntity> {
        return try {
            withContext(Dispatchers.IO) {
                Log.d("fetch", "--------fetch---------->")
                apiAppConfigService.getWithdrawFee(money).toResource()
            }
        } catch (exception: Exception) {
            Log.d("fetch", exception.localizedMessage ?: "")
            ApiResult.Failure(500, "Network Error,Please try again")
        }
    }

}
