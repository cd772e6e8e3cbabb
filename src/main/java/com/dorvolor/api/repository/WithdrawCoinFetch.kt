/*
 * Submits a coin withdrawal through the coin service inside fetch and returns that service's
 * response without a toResource conversion.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.crypto.CipherUtils

suspend fun CoinRepository.coinWithdraw(
    password: String,
    address: String,
    coinId: String,
    toUserId: String,
    amount: String,
    chain: String,
) = fetch {
    Log.d("fetch", "--------fetch---------->")
    // Only the SHA-256 digest of the password is passed to withdrawCoin.
    val pwdSHA256 = CipherUtils.sha256(password)
    val coinApi = apiCoinService
    return@fetch coinApi.withdrawCoin(
        coinId,
        address,
        toUserId,
        amount,
        pwdSHA256,
        chain
    )
}
