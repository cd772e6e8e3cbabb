/*
 * Click listener on the transaction id view. On a click it reads the id text shown in the holder's
 * row, copies it to the clipboard through DeviceUtils with the application context, and shows the
 * txid success toast. With a nonzero interval, clicks closer than that interval to the last
 * handled copy are ignored.
 */
package wallet.transaction.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;

import app.util.DeviceUtils;
import app.ViewIds;
import app.utils.ToastHelper;

// Copies the shown transaction id; clicks within the interval of the last handled one are ignored.
public final class CopyTxIdClickListener implements View.OnClickListener {
    public long lastClickTime;
    public final long interval;
    public final TransactionViewHolder holder;

    public CopyTxIdClickListener(long interval, TransactionViewHolder holder) {
        this.interval = interval;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // An interval of 0 copies on every click and never records a click time.
        if (interval == 0L) {
            View itemView = holder.itemView;
            AppCompatTextView transactionId = (AppCompatTextView)itemView.findViewById(ViewIds.transactionId);
            // Reads the view's current text rather than a stored item, so it copies exactly what
            // bind last displayed.
            String tag = ((String) transactionId.getText()).toString();
            DeviceUtils deviceUtils = DeviceUtils.INSTANCE;
            Context context = holder.getContext2();
            Context applicationContext = context.getApplicationContext();
            deviceUtils.copyToClipboard(applicationContext, tag);
            ToastHelper.instance.showToastText(holder.getContext2().getString(R.string.prompt_copy_txid_success));

        } else if (android.os.SystemClock.elapsedRealtime() - lastClickTime >= interval) {
            View itemView = holder.itemView;
            AppCompatTextView transactionId = (AppCompatTextView)itemView.findViewById(ViewIds.transactionId);
            String tag = ((String) transactionId.getText()).toString();
            DeviceUtils deviceUtils = DeviceUtils.INSTANCE;
            Context context = holder.getContext2();
            Context applicationContext = context.getApplicationContext();
            deviceUtils.copyToClipboard(applicationContext, tag);
            ToastHelper.instance.showToastText(holder.getContext2().getString(R.string.prompt_copy_txid_success));
            // Set after the copy and the toast. With an interval of 500 and a copy that finishes
            // at 8000, the next copy can happen from 8500.
            lastClickTime = android.os.SystemClock.elapsedRealtime();
        }

    }
}
