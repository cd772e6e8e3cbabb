/*
 * Creates an order from action, number, address and pwd through the coin service inside fetch,
 * returning the reply converted by toResource.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.toResource

suspend fun CoinRepository.payOrder(
    action: String,
    number: String,
    address: String,
    pwd: String,
) = fetch {
    Log.d("fetch", "--------fetch---------->")
    val coinApi = apiCoinService
    return@fetch coinApi.createOrder(
        action,
        number,
        address,
        pwd,
    ).toResource()
}
