/*
 * Holder for a status page row. It shows the model's error title and button title and sends taps
 * on the button to the adapter, dropping repeat taps within 500 ms.
 */
package app.status;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.dorvolor.im.state.AppStatePageModel;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class AppStateViewHolder extends DelegateHolder<AppStatePageModel> {
    public AppStateViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(AppStatePageModel status, int position) {
        View itemView = this.itemView;
        AppCompatTextView statusTextView = (AppCompatTextView) itemView.findViewById(ViewIds.statusTextView);
        statusTextView.setText(status.getErrorTitle());
        View buttonParent = this.itemView;
        MaterialButton operateButton = (MaterialButton) buttonParent.findViewById(ViewIds.statusOperateView);
        operateButton.setText(status.getBtnTitle());
        View clickParent = this.itemView;
        View operateView = clickParent.findViewById(ViewIds.statusOperateView);
        // The button's listener is replaced on each bind, which also restarts its click window.
        operateView.setOnClickListener(new StatusClickListener(500, this));
    }
}
