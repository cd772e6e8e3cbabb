/*
 * Gson result whose only value, read from the JSON key idt, is the transaction id.
 */
package app.pay.api;

import com.google.gson.annotations.SerializedName;

public final class TransactionIdResult {

    @SerializedName("idt")
    public String transactionId;

    public final String getTransactionId() {
        return this.transactionId;
    }
}
