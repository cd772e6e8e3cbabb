/*
 * Checks a coin address through the coin service inside fetch and returns the reply converted by
 * toResource.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.toResource

suspend fun CoinRepository.isCoinAddress(
    address: String,
) = fetch {
    Log.d("fetch", "--------fetch---------->")
    val coinApi = apiCoinService
    return@fetch coinApi.verifyCoinAddress(
        address = address,
    ).toResource()
}
