/*
 * Runs the applet API calls on the IO dispatcher and hands back result objects instead of
 * throwing. The two paged calls, search and my applets, share one flow: they send the
 * CounterState's count and limit, and on success copy the page total into max, report the item
 * count through onProgress, and may call increment. The same CounterState is both read and updated
 * on each call, so paging state carries over from one call to the next. The other calls map single
 * responses with toResource, and any exception becomes a failure with code 500.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.ApiResponse
import app.ApiResult
import app.api.service.AppletApi
import app.crypto.CounterState
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.api.entity.applets.AuthorizationCodeEntity
import com.dorvolor.api.entity.applets.AuthorizationInfoEntity
import com.dorvolor.api.toResource
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; paging state lives only in the CounterState each caller passes in.
 */
class AppletsRepository(
  private val apiAppletsService: AppletApi
) {

  /*get search applets*/
  suspend fun appletsList(
    pagination: CounterState,
    keyword: String
  ): ApiResponse<List<AppletsEntity>> {
    return try {
      withContext(Dispatchers.IO) {
        val responseData =
          apiAppletsService.searchApplets(pagination.count, pagination.limit, keyword)
        val pageResponse = responseData.data ?: null
        if (responseData.isSuccess()) {
          // When the call succeeds but pageData is null, pagination is left untouched and the
          // returned data is null.
          pageResponse?.pageData?.let {
            pagination.max = pageResponse.page
            pagination.onProgress(pageResponse.count)
            run {
              // With limit 20, a page of 12 or 20 items calls increment, while a page of 25 does
              // not.
              if (it.size <= pagination.limit) pagination.increment()
            }
          }
          ApiResponse(
            code = responseData.code,
            msg = responseData.msg,
            data = pageResponse?.pageData
          )
        } else {
          ApiResponse<List<AppletsEntity>>(
            code = responseData.code,
            msg = responseData.msg
          )
        }
      }
    } catch (e: Exception) {
      // This also runs when the exception comes from the success branch, such as from onProgress,
      // so max can be reset after a good response.
      pagination.max = 0
      Log.d("fetch", e.message ?: "")
      e.printStackTrace()
       // Every exception yields code 500 with a fixed message, so callers cannot tell a network
       // error from another failure.
       ApiResponse<List<AppletsEntity>>(
         code = HttpURLConnection.HTTP_INTERNAL_ERROR,
         msg = "Network Error,Please try again"
       )
    }
  }

  /*get authorization code*/
  suspend fun authorizationCode(id: String): ApiResult<AuthorizationCodeEntity> {
    return try {
      withContext(Dispatchers.IO) {
        Log.d("fetch", "--------fetch---------->")
        // An exception thrown by the request or by toResource is caught below and becomes a
        // Failure with code 500.
        apiAppletsService.getAuthorizationCode(id).toResource()
      }
    } catch (e: Exception) {
      Log.d("fetch", e.localizedMessage ?: "")
      ApiResult.Failure(
        code = HttpURLConnection.HTTP_INTERNAL_ERROR,
        msg = "Network Error,Please try again"
      )
    }
  }

  /*get authorization info*/
  suspend fun authorizationInfo(id: String, scope: String): ApiResult<AuthorizationInfoEntity> {
    return try {
      withContext(Dispatchers.IO) {
        Log.d("fetch", "--------fetch---------->")
        apiAppletsService.getAuthorizationInfo(id, scope).toResource()
      }
    } catch (e: Exception) {
      Log.d("fetch", e.localizedMessage ?: "")
      ApiResult.Failure(
        code = HttpURLConnection.HTTP_INTERNAL_ERROR,
        msg = "Network Error,Please try again"
      )
    }
  }

  /*applets collection*/
  suspend fun collection(id: String): ApiResult<*> {
    return try {
      withContext(Dispatchers.IO) {
        Log.d("fetch", "--------fetch---------->")
        // The result type is left as a star projection because callers only check the outcome, not
        // the body.
        apiAppletsService.collectApplet(id).toResource()
      }
    } catch (e: Exception) {
      Log.d("fetch", e.localizedMessage ?: "")
      ApiResult.Failure(
        code = HttpURLConnection.HTTP_INTERNAL_ERROR,
        msg = "Network Error,Please try again"
      )
    }
  }

  /*get my applets*/
  suspend fun myAppletsList(pagination: CounterState): ApiResponse<List<AppletsEntity>> {
    return try {
      withContext(Dispatchers.IO) {
        val responseData =
          apiAppletsService.getMyApplets(pagination.count, pagination.limit)
        val pageResponse = responseData.data ?: null
        if (responseData.isSuccess()) {
          pageResponse?.pageData?.let {
            pagination.max = pageResponse.page
            pagination.onProgress(pageResponse.count)
            run {
              // Uses the same rule as the search call: increment runs only when the page holds no
              // more than limit items.
              if (it.size <= pagination.limit) pagination.increment()
            }
          }
          ApiResponse(
            code = responseData.code,
            msg = responseData.msg,
            data = pageResponse?.pageData
          )
        } else {
          ApiResponse<List<AppletsEntity>>(
            code = responseData.code,
            msg = responseData.msg
          )
        }
      }
    } catch (e: Exception) {
      // Setting max to 0 marks the paged list as having no known pages after a failed fetch.
      pagination.max = 0
      Log.d("fetch", e.message ?: "")
      e.printStackTrace()
      ApiResponse<List<AppletsEntity>>(
        code = HttpURLConnection.HTTP_INTERNAL_ERROR, msg = "Network Error,Please try again"
      )
    }
  }

  /*applets uncollection */
  suspend fun unCollection(id: String): ApiResult<*> {
    return try {
      withContext(Dispatchers.IO) {
        Log.d("fetch", "--------fetch---------->")
        // Failures here are reported the same way as in collection.
        apiAppletsService.cancelApplet(id).toResource()
      }
    } catch (e: Exception) {
      Log.d("fetch", e.localizedMessage ?: "")
      ApiResult.Failure(
        code = HttpURLConnection.HTTP_INTERNAL_ERROR,
        msg = "Network Error,Please try again"
      )
    }
  }

}
