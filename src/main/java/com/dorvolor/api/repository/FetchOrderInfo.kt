/*
 * Requests order details by action, number and address from the coin service inside fetch,
 * converting the reply with toResource.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.toResource

suspend fun CoinRepository.orderInfo(
    action: String,
    number: String,
    address: String,
) = fetch {
    Log.d("fetch", "--------fetch---------->")
    val coinApi = apiCoinService
    return@fetch coinApi.getOrder(
        action,
        number,
        address,
    ).toResource()
}
