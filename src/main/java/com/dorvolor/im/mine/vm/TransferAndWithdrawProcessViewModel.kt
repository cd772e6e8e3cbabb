/*
 * Builds the step-by-step progress data for a bank transfer, a withdrawal or a coin transfer, each
 * looked up by its record id. getTransferInfo picks one of three builders by a type code. Each
 * builder returns a LiveData whose block fetches the record from its repository, turns the
 * record's status into three styled steps and its amounts into label/value rows, then emits one
 * ProcessInfo. It emits null when the call fails or carries no data. The builders share only the
 * repositories, the currency symbol and toAccount, which the withdrawal builder reads when its
 * block runs.
 */
package com.dorvolor.im.mine.vm

import android.app.Application
import android.graphics.Color
import android.text.TextUtils
import androidx.lifecycle.liveData
import app.repository.RepositoryProvider
import app.api.service.CoinApi
import app.api.service.WalletApi
import net.jalvovia.HttpClient
import app.chat.viewmodel.ApplicationViewModel
import app.model.LabelPair
import app.model.ProcessInfo
import app.model.TextStyleSpec
import app.util.DeviceUtils
import com.dorvolor.api.entity.PayInfoEntity
import com.dorvolor.api.entity.TopUpAndWithdrawResultEntity
import com.dorvolor.api.repository.CoinRepository
import com.dorvolor.api.repository.TransferAccountsRepository
import com.dorvolor.api.repository.UserRepository
import com.dorvolor.im.R
import com.dorvolor.im.base.app.TmmApplication
import java.math.BigDecimal

class TransferAndWithdrawProcessViewModel(application: Application) :
    ApplicationViewModel(application) {

    /**
     * Built here over a WalletApi client and used only for withdrawal records.
     */
    private val userRepository: UserRepository = UserRepository(
        HttpClient.create(WalletApi::class.java)
    )
    /**
     * Taken from the shared provider rather than built here, unlike the other two repositories.
     */
    private val transferAccountsRepository: TransferAccountsRepository = RepositoryProvider.transferAccountsRepository

    /**
     * Used only for coin transfer lookups, keyed by transaction id.
     */
    private val coinRepository: CoinRepository = CoinRepository(
        HttpClient.create(CoinApi::class.java)
    )


    /**
     * Shown as the withdrawal destination row. It must be set before a LiveData from
     * getWithdrawInfo gets an active observer, because the liveData block reads it only when it
     * starts; a null here goes straight into the row.
     */
    var toAccount: String? = null
    /**
     * Read once at construction and prefixed to fiat amounts and fees in the bank and withdrawal
     * results; coin results carry the coin name as a suffix instead.
     */
    private val currencySymbol = DeviceUtils.getTurkeyCurrencySymbol()

    /**
     * 充币和提币结果
     */
    fun getTransferInfo(id: String, type: Int, textColor: Int, unTextColor: Int) =
        when (type) {
            // Type 7 is a withdrawal and 103 a coin transfer; every other code, unknown ones
            // included, falls through to the bank-transfer builder.
            7 -> getWithdrawInfo(id, textColor, unTextColor)

            103 -> getCoinTransferInfo(id, textColor, unTextColor)

            else -> getTransferToBankInfo(id, textColor, unTextColor)
        }

    /**
     * 转账结果
     */
    fun getTransferToBankInfo(id: String, textColor: Int, unTextColor: Int)  =
        liveData<ProcessInfo?> {
            // The three step specs are added in step order (first, middle, last), and the rows
            // follow in the order they are added.
            val styleList = ArrayList<TextStyleSpec>()
            val labelPairList = ArrayList<LabelPair>()
            val response = transferAccountsRepository.getTransferToBankInfo(id)
            val result = response.data
            // A failed call or a body without data emits null instead of throwing, so observers
            // must handle a null ProcessInfo.
            if (response.isSuccessful && result != null) {
                val ctx = getApplication<Application>()
                val colorGreen = Color.parseColor("#32C872")
                val colorGray = Color.parseColor("#DADCE7")


                // Statuses 0 and 1 both render as still in progress: the middle step gets the
                // clock icon at dp_40, and the last step stays gray with the unset marker. A
                // status other than 0, 1 or 2 leaves styleList empty, but the label rows are still
                // emitted.
                if (result.status == 0 || result.status == 1) {

                    styleList.add(
                        TextStyleSpec(
                        ctx.getString(R.string.wallet_withdraw_payment_success),
                        unTextColor,
                        Color.TRANSPARENT,
                        colorGreen,
                        R.drawable.marker, R.dimen.dp_12
                    ))
                    styleList.add(
                        TextStyleSpec(
                        ctx.getString(R.string.wallet_withdraw_bank_processing),
                        textColor,
                        colorGreen,
                        colorGray,
                        R.drawable.ic_wait_clock ,
                            R.dimen.dp_40

                    ))
                    styleList.add(
                        TextStyleSpec(
                        ctx.getString(R.string.wallet_withdraw_transfer_complete),
                        unTextColor,
                        colorGray,
                        Color.TRANSPARENT,
                        R.drawable.un_marker, R.dimen.dp_12
                    ))
                }

                // Status 2 is completed: every step uses textColor, both connector colours of the
                // middle step are green, and the last step shows the success icon at dp_40.
                if (result.status == 2) {
                    styleList.add(TextStyleSpec(
                        ctx.getString(R.string.wallet_withdraw_payment_success),
                        textColor,
                        Color.TRANSPARENT,
                        colorGreen,
                        R.drawable.marker, R.dimen.dp_12
                    ))
                    styleList.add(TextStyleSpec(
                        ctx.getString(R.string.wallet_withdraw_bank_processing),
                        textColor,
                        colorGreen,
                        colorGreen,
                        R.drawable.marker, R.dimen.dp_12
                    ))
                    styleList.add(TextStyleSpec(
                        ctx.getString(R.string.wallet_withdraw_transfer_complete),
                        textColor,
                        colorGreen,
                        Color.TRANSPARENT,
                        R.drawable.ic_payment_succeed,
                        R.dimen.dp_40
                    ))
                }

                labelPairList.add(LabelPair(
                    ctx.getString(R.string.wallet_withdraw_transfer_amount),
                    currencySymbol + result.money
                ))

                // serviceRate is passed as a format argument into the fee label, and the fee value
                // gets the same currency prefix as the amount.
                labelPairList.add(LabelPair(
                    ctx.getString(R.string.wallet_withdraw_service_fee, result.serviceRate),
                    currencySymbol + result.serviceFee
                ))

                emit(ProcessInfo(styleList, labelPairList))
            } else {
                emit(null)
            }
        }


    fun getWithdrawInfo(id: String, textColor: Int, unTextColor: Int) = liveData<ProcessInfo?> {
        val styleList = ArrayList<TextStyleSpec>()
        val labelPairList = ArrayList<LabelPair>()
        // Same flow as the bank builder, but with the withdrawal status codes and an extra
        // destination row.
        val response = userRepository.getWithdrawInfo(id)
        val result = response.data
        if (response.isSuccessful && result != null) {
            val colorGreen = Color.parseColor("#32C872")
            val colorGray = Color.parseColor("#DADCE7")
            val ctx = getApplication<TmmApplication>()
                
            // Withdrawals use 0 for in progress and 1 for completed; any other status leaves the
            // steps empty while the rows are still emitted.
            if (result.status == 0) {


                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.wallet_withdraw_fund),
                    unTextColor,
                    Color.TRANSPARENT,
                    colorGreen,
                    R.drawable.marker, R.dimen.dp_12
                ))
                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.wallet_withdraw_bank_processing),
                    textColor,
                    colorGreen,
                    colorGray,
                    R.drawable.ic_wait_clock,
                    R.dimen.dp_40
                ))
                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.wallet_withdraw_transfer_complete),
                    unTextColor,
                    colorGray,
                    Color.TRANSPARENT,
                    R.drawable.un_marker, R.dimen.dp_12

                ))
            }

            if (result.status == 1) {

                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.wallet_withdraw_fund),
                    textColor,
                    Color.TRANSPARENT,
                    colorGreen,
                    R.drawable.marker, R.dimen.dp_12
                ))
                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.wallet_withdraw_bank_processing),
                    textColor,
                    colorGreen,
                    colorGreen,
                    R.drawable.marker, R.dimen.dp_12
                ))
                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.wallet_withdraw_transfer_complete),
                    textColor,
                    colorGreen,
                    Color.TRANSPARENT,
                    R.drawable.ic_payment_succeed, R.dimen.dp_12
                ))
            }

            labelPairList.add(LabelPair(
                ctx.getString(R.string.wallet_withdraw_amount),
                currencySymbol + result.money
            ))
            // toAccount is read here, when the block runs, not when getWithdrawInfo is called.
            labelPairList.add(LabelPair(
                ctx.getString(R.string.wallet_withdraw_to),
                toAccount
            ))

            labelPairList.add(LabelPair(
                ctx.getString(R.string.wallet_withdraw_service_fee, result.serviceRate),
                currencySymbol + result.serviceFee
            ))

            emit(ProcessInfo(styleList, labelPairList))
        } else {
            emit(null)
        }
    }


    fun getCoinTransferInfo(txId: String, textColor: Int, unTextColor: Int) = liveData<ProcessInfo?> {
        val styleList = ArrayList<TextStyleSpec>()
        val labelPairList = ArrayList<LabelPair>()
        // The coin record has its own shape, so it is first mapped onto the shared result entity,
        // letting the status and row code below read it like the other results.
        val response = coinRepository.coinTransferInfo(txId)
        val data = response.data

        // The entity is built whenever data is present, even for an unsuccessful response;
        // isSuccessful still gates the emit below. Amounts get the coin name as a suffix, and a
        // missing service amount becomes "0.0" followed by the coin name. A percent that is
        // missing, zero or negative becomes an empty string, so "0" gives "" while "0.5" stays
        // "0.5"; a non-numeric percent makes the BigDecimal constructor throw. Backend status 3
        // maps to 1 and every other status to 0, so a coin result always gets steps. The recipient
        // is the alias, or the user name when the alias is empty.
        val result = if (data != null) TopUpAndWithdrawResultEntity(
            response.msg?:"",
            data.iTime.toInt(),
            data.id,
            data.iTime.toInt(),
            data.amountSum+" "+ data.coinName,
            "${data.amount} ${data.coinName}",
            data.iTime.toInt(),
            (data.serviceAmount?:"0.0") +" ${data.coinName}",
            if(BigDecimal(data.serviceAmountPercent?:"0").compareTo(BigDecimal.ZERO)!=1) "" else data.serviceAmountPercent?:"",
            if(data.status==3)1 else 0,
            if(TextUtils.isEmpty(data.alias)) data.userName?:"" else data.alias?:"",
            data.uid?:"",
            PayInfoEntity("", "")
        ) else null
        if (response.isSuccessful && result != null) {
            val colorGreen = Color.parseColor("#32C872")
            val colorGray = Color.parseColor("#DADCE7")
            val ctx = getApplication<TmmApplication>()

            // Mapped status 0 means the transfer still awaits audit: the middle step shows the
            // clock at dp_40 and the last step stays gray.
            if (result.status == 0) {


                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.string_status_transfer_coin),
                    unTextColor,
                    Color.TRANSPARENT,
                    colorGreen,
                    R.drawable.marker, R.dimen.dp_12
                ))
                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.coin_status_wait_audit),
                    textColor,
                    colorGreen,
                    colorGray,
                    R.drawable.ic_wait_clock,
                    R.dimen.dp_40
                ))
                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.wallet_withdraw_transfer_complete),
                    unTextColor,
                    colorGray,
                    Color.TRANSPARENT,
                    R.drawable.un_marker, R.dimen.dp_12

                ))
            }

            // Mapped status 1, from backend status 3, renders all three steps as done, with the
            // success icon on the last step.
            if (result.status == 1) {

                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.string_status_transfer_coin),
                    textColor,
                    Color.TRANSPARENT,
                    colorGreen,
                    R.drawable.marker, R.dimen.dp_12
                ))
                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.coin_status_wait_audit),
                    textColor,
                    colorGreen,
                    colorGreen,
                    R.drawable.marker, R.dimen.dp_12
                ))
                styleList.add(TextStyleSpec(
                    ctx.getString(R.string.wallet_withdraw_transfer_complete),
                    textColor,
                    colorGreen,
                    Color.TRANSPARENT,
                    R.drawable.ic_payment_succeed,
                    R.dimen.dp_40
                ))
            }

            // Unlike the fiat rows, these values already carry the coin name, so no currencySymbol
            // is prefixed.
            labelPairList.add(LabelPair(
                ctx.getString(R.string.wallet_withdraw_transfer_amount),
                result.money
            ))
            labelPairList.add(LabelPair(
                ctx.getString(R.string.coin_withdraw_arrival),
                result.amount
            ))

            // tradeNo holds the recipient name chosen during mapping, not a transaction number.
            labelPairList.add(LabelPair(
                ctx.getString(R.string.string_transfer_to),
                result.tradeNo
            ))
            // An empty serviceRate selects the fee label without a rate. Otherwise the rate is
            // formatted with a percent sign, so "0.5" is shown as "0.5%".
            labelPairList.add(LabelPair(
                if(TextUtils.isEmpty(result.serviceRate)) {
                    ctx.getString(R.string.wallet_withdraw_service_fee_no_rate)
                } else {
                    ctx.getString(R.string.wallet_withdraw_service_fee, result.serviceRate+"%")
                } ,
                result.serviceFee
            ))
            emit(ProcessInfo(styleList, labelPairList))
        } else {
            emit(null)
        }
    }
}
