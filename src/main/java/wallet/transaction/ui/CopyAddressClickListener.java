/*
 * Click listener that TransactionViewHolder puts on the address view. On a click it reads the
 * address text back from that view, copies it to the clipboard through DeviceUtils using the
 * application context, and shows a success toast. A nonzero interval throttles repeated clicks
 * against lastClickTime, which each listener instance keeps for itself.
 */
package wallet.transaction.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;

import app.util.DeviceUtils;
import app.ViewIds;
import app.utils.ToastHelper;

// Copies the shown address; clicks within the interval of the last handled one are ignored.
public final class CopyAddressClickListener implements View.OnClickListener {
    public long lastClickTime;
    public final long interval;
    public final TransactionViewHolder holder;

    public CopyAddressClickListener(long interval, TransactionViewHolder holder) {
        this.interval = interval;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        if (interval == 0L) {
            View itemView = holder.itemView;
            AppCompatTextView transactionAddress = (AppCompatTextView)itemView.findViewById(ViewIds.transactionAddress);
            // The text is read at click time, so it is whatever the holder's last bind put into
            // the address view.
            String tag = ((String) transactionAddress.getText()).toString();
            DeviceUtils deviceUtils = DeviceUtils.INSTANCE;
            Context context = holder.getContext2();
            Context applicationContext = context.getApplicationContext();
            deviceUtils.copyToClipboard(applicationContext, tag);
            ToastHelper.instance.showToastText(holder.getContext2().getString(R.string.prompt_copy_address_success));

        } else if (android.os.SystemClock.elapsedRealtime() - lastClickTime >= interval) {
            View itemView = holder.itemView;
            AppCompatTextView transactionAddress = (AppCompatTextView)itemView.findViewById(ViewIds.transactionAddress);
            String tag = ((String) transactionAddress.getText()).toString();
            DeviceUtils deviceUtils = DeviceUtils.INSTANCE;
            Context context = holder.getContext2();
            Context applicationContext = context.getApplicationContext();
            deviceUtils.copyToClipboard(applicationContext, tag);
            ToastHelper.instance.showToastText(holder.getContext2().getString(R.string.prompt_copy_address_success));
            // Only handled clicks update lastClickTime. With an interval of 500, a click 300 ms
            // after the last copy is ignored and does not extend the wait.
            lastClickTime = android.os.SystemClock.elapsedRealtime();
        }

    }
}
