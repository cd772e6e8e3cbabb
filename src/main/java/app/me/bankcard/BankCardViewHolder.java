/*
 * Shows one bank card row. The background resource, the card number and the expiry text are each
 * set only when the model supplies the matching value. After that, the row gets a click listener
 * that allows one tap per 500 ms.
 */
package app.me.bankcard;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.model.BankCardModel;
import com.dorvolor.im.widget.NumberTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class BankCardViewHolder extends DelegateHolder<BankCardModel> {

    public BankCardViewHolder(View view)
    {
        super(view);
    }

    @Override
    public void bind(BankCardModel data, int position) {
        Integer cardBackground = data.getCardBackground();

        if(cardBackground != null) {
            // The unboxed value is used directly as a drawable resource id.
            int bg_res_id = cardBackground.intValue();
            this.itemView.setBackgroundResource(bg_res_id);
        }

        String number = data.getNumber();
        if(number != null) {
            View itemView = this.itemView;
            // The number view is cast to NumberTextView, so the layout must hold that type under
            // this id.
            View tv_number = itemView.findViewById(ViewIds.cardNumberTv);
            ((NumberTextView)tv_number).setText(number);
        }
        String year = data.getExpireYear();
        // Only the year decides whether the expiry is shown; month and year are joined with a
        // slash, e.g. 07 and 27 give 07/27.
        if(year != null) {
            View itemView = this.itemView;
            View tv_expire = itemView.findViewById(ViewIds.expirationDateTv);
            ((AppCompatTextView)tv_expire).setText(data.getExpireMonth() + "/" + year);
        }

        View itemView = this.itemView;
        itemView.setOnClickListener(new BankCardClickListener(500, this));
    }
}
