/*
 * Wraps each BankCardApi call (list, single card, delete, add) in a fetch block and converts its
 * outcome with toResult. Both calls that take a payment password send only its SHA-256 hash.
 */
package com.dorvolor.api.repository

import android.util.Log
import androidx.collection.ArrayMap
import app.api.service.BankCardApi
import app.crypto.CipherUtils
import com.dorvolor.api.fetch
import com.dorvolor.api.toResult

class BankCardRepository(
    private val apiBankCardService: BankCardApi
) {
    suspend fun fetchBankCardList() = fetch{
        Log.d("fetch", "--------fetch---------->");apiBankCardService.getBankCards()
    }.toResult()

    suspend fun fetchBankCardInfo(id:String) = fetch{
        Log.d("fetch", "--------fetch---------->"); apiBankCardService.getBankCard(id)
    }.toResult()

    //解绑
    suspend fun unBindBankCard(id: String, payPwd: String) = fetch{
        Log.d("fetch", "--------fetch---------->")
        // The payment password is hashed with CipherUtils.sha256 before deleteBankCard receives
        // it.
        apiBankCardService.deleteBankCard(
            id,
            CipherUtils.sha256(payPwd)
    )}.toResult()

    //绑定
    suspend fun bindBankCard(type: Int, name:String, number:String,payPwd: String, expireYear:String?,  expireMonth:String?, securityCode:String?,) = fetch{
        Log.d("fetch", "--------fetch---------->")
        // Only non-null optional fields are added, so missing ones are left out rather than sent
        // empty. For example, expireYear "27" with the other two null gives one entry,
        // expire_year.
        val  others: ArrayMap<String, String> = ArrayMap()
        expireYear?.let { others["expire_year"] = it}
        expireMonth?.let { others["expire_month"] = it }
        securityCode?.let {others["security_code"] = it }
        // The labeled return ends only the fetch lambda, giving addBankCard's response to
        // toResult.
        return@fetch apiBankCardService. addBankCard(type, name, number, CipherUtils.sha256(payPwd), others)
    }.toResult()

}
