/*
 * Calls apiCoinService.getCoinAddressList with coinId inside the repository's fetch wrapper.
 */
package com.dorvolor.api.repository

suspend fun CoinRepository.coinAddressList(coinId: String) =
    fetch { apiCoinService.getCoinAddressList(coinId) }
