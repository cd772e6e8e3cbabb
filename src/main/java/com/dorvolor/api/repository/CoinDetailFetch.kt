/*
 * Calls apiCoinService.getCoin with coinId inside the repository's fetch wrapper.
 */
package com.dorvolor.api.repository

suspend fun CoinRepository.coinDetail(coinId: String) =
    fetch { apiCoinService.getCoin(coinId) }
