/*
 * Gson-mapped withdrawal details: amount, coin id and name, receiving address, service fee and the
 * user's balance. Each comes from the snake_case key in its annotation. Every value, amounts
 * included, is kept as a String, and a key missing from the JSON leaves its field null.
 */
package app.pay.api;

import com.google.gson.annotations.SerializedName;

public final class WithdrawInfo {

    @SerializedName("amount")
    public String amount;

    @SerializedName("coin_id")
    public String coinId;

    @SerializedName("coin_name")
    public String coinName;

    @SerializedName("receive_address")
    public String receiveAddress;

    @SerializedName("service_fee")
    public String serviceFee;

    @SerializedName("user_balance")
    public String userBalance;

    public final String getAmount() {
        return this.amount;
    }

    public final String getCoinId() {
        return this.coinId;
    }

    public final String getCoinName() {
        return this.coinName;
    }

    public final String getReceiveAddress() {
        return this.receiveAddress;
    }

    public final String getServiceFee() {
        return this.serviceFee;
    }

    public final String getUserBalance() {
        return this.userBalance;
    }
}
