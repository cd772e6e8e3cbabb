/*
 * Passes the addCoin string to apiCoinService.addCoinType through the repository's fetch.
 */
package com.dorvolor.api.repository

suspend fun CoinRepository.addCoin(addCoin: String) =
    fetch { apiCoinService.addCoinType(addCoin) }
