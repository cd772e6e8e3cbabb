/*
 * Calls apiCoinService.getCoinTransactionInfo with txId inside the repository's fetch wrapper.
 */
package com.dorvolor.api.repository

suspend fun CoinRepository.coinTransferInfo(txId: String) =
    fetch { apiCoinService.getCoinTransactionInfo(txId) }
