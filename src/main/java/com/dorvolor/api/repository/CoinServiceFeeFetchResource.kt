/*
 * Calls getCoinServiceFee with coinId, address and type, then converts the reply with toResource
 * inside fetch.
 */
package com.dorvolor.api.repository

import com.dorvolor.api.toResource

suspend fun CoinRepository.coinServiceFee(coinId: String, address: String, type: Int) =
    fetch { apiCoinService.getCoinServiceFee(coinId, address, type).toResource() }
