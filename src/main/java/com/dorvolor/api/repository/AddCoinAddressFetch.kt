/*
 * Passes coinId to apiCoinService.applyCoinAddress inside the repository's fetch wrapper.
 */
package com.dorvolor.api.repository

suspend fun CoinRepository.addCoinAddress(coinId: String) =
    fetch { apiCoinService.applyCoinAddress(coinId) }
