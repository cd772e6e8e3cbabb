/*
 * Fills one transaction row from a TransactionItem. It sets the title, the status text in the
 * item's status color, the amount and the service fee each followed by the coin name, the address,
 * the transaction id, the date, and the visibility of the fee, address and operate views. It
 * attaches CopyAddressClickListener and CopyTxIdClickListener to the address and id views, and
 * when clicked those listeners read back from the views the text this bind wrote.
 */
package wallet.transaction.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class TransactionViewHolder extends DelegateHolder<TransactionItem> {
    public TransactionViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(TransactionItem transaction, int position) {
        View itemView = this.itemView;
        AppCompatTextView transactionName = (AppCompatTextView) itemView.findViewById(ViewIds.transactionName);
        transactionName.setText(transaction.getTitle());
        View itemView2 = this.itemView;
        int statusId = ViewIds.transactionStatus;
        AppCompatTextView transactionStatus = (AppCompatTextView) itemView2.findViewById(statusId);
        transactionStatus.setText(transaction.getTradeStatus());
        View itemView3 = this.itemView;
        ((AppCompatTextView) itemView3.findViewById(statusId)).setTextColor(transaction.getStatusColor());
        View itemView4 = this.itemView;
        AppCompatTextView transactionAmount = (AppCompatTextView) itemView4.findViewById(ViewIds.transactionAmount);
        // The amount and coin name are joined by a space; for example, amount "1.5" and coin "ABC"
        // give "1.5 ABC".
        transactionAmount.setText(transaction.getAmount() + " " + transaction.getCoinName());
        View itemView5 = this.itemView;
        int serviceFeeId = ViewIds.transactionServiceFee;
        AppCompatTextView transactionServiceFee = (AppCompatTextView) itemView5.findViewById(serviceFeeId);
        // Written even when the fee row is hidden. An empty service amount gives a leading space
        // before the coin name.
        transactionServiceFee.setText(transaction.getServiceAmount() + " " + transaction.getCoinName());
        View itemView6 = this.itemView;
        AppCompatTextView transactionServiceFee2 = (AppCompatTextView) itemView6.findViewById(serviceFeeId);
        transactionServiceFee2.setVisibility(transaction.getServiceFeeVisibility());
        View itemView7 = this.itemView;
        AppCompatTextView transactionServiceFeeTitle = (AppCompatTextView) itemView7.findViewById(ViewIds.transactionServiceFeeTitle);
        // The fee value and its title share one visibility, so they appear or hide together.
        transactionServiceFeeTitle.setVisibility(transaction.getServiceFeeVisibility());
        View itemView8 = this.itemView;
        int addressId = ViewIds.transactionAddress;
        AppCompatTextView transactionAddress = (AppCompatTextView) itemView8.findViewById(addressId);
        transactionAddress.setText(transaction.getAddress());
        View itemView9 = this.itemView;
        AppCompatTextView transactionAddress2 = (AppCompatTextView) itemView9.findViewById(addressId);
        transactionAddress2.setVisibility(transaction.getAddressVisibility());
        View itemView10 = this.itemView;
        AppCompatTextView transactionAddressTitle = (AppCompatTextView) itemView10.findViewById(ViewIds.transactionAddressTitle);
        // The address and its title likewise share the address visibility.
        transactionAddressTitle.setVisibility(transaction.getAddressVisibility());
        View itemView11 = this.itemView;
        AppCompatTextView transactionAddress3 = (AppCompatTextView) itemView11.findViewById(addressId);
        // New copy listeners are created on each bind, each with its own 500 ms throttle.
        transactionAddress3.setOnClickListener(new CopyAddressClickListener(500L, this));
        View itemView12 = this.itemView;
        AppCompatTextView transactionId = (AppCompatTextView) itemView12.findViewById(ViewIds.transactionId);
        transactionId.setText(transaction.getTxId());
        View itemView13 = this.itemView;
        AppCompatTextView transactionId2 = (AppCompatTextView) itemView13.findViewById(ViewIds.transactionId);
        transactionId2.setOnClickListener(new CopyTxIdClickListener(500L, this));
        View itemView14 = this.itemView;
        AppCompatTextView transactionDate = (AppCompatTextView) itemView14.findViewById(ViewIds.transactionDate);
        transactionDate.setText(transaction.getDate());
        View itemView15 = this.itemView;
        AppCompatTextView transactionOperate = (AppCompatTextView) itemView15.findViewById(ViewIds.transactionOperate);
        // TransactionItem.update always sets this to GONE, so the operate view stays hidden for
        // updated items.
        transactionOperate.setVisibility(transaction.getOperateVisibility());

    }
}
