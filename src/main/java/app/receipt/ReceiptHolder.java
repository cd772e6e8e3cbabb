/*
 * Immutable wrapper that holds one receipt entity and returns it unchanged.
 */
package app.receipt;

import com.dorvolor.api.entity.ReceiptEntity;

public final class ReceiptHolder {
    public final ReceiptEntity receipt;

    public ReceiptHolder(ReceiptEntity receiptEntity) {
        this.receipt = receiptEntity;
    }

    public final ReceiptEntity getReceipt() {
        return this.receipt;
    }
}
