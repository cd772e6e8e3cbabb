/*
 * Forwards the params map straight to getCoinTransactions; the lambda given to fetch yields the
 * reply's toResource conversion.
 */
package com.dorvolor.api.repository

import android.util.ArrayMap
import com.dorvolor.api.toResource

suspend fun CoinRepository.coinTransactionList(params: ArrayMap<String, String>) =
    fetch { apiCoinService.getCoinTransactions(params).toResource() }
