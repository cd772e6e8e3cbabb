/*
 * Shows a coin address row: the address text, plus a stroke image and a tag image that appear only
 * while the address is selected. The row then gets a click listener that forwards at most one tap
 * per 500 ms.
 */
package app.me.coinaddress;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.me.CoinAddress;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class CoinAddressViewHolder extends DelegateHolder<CoinAddress> {

    public CoinAddressViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(CoinAddress coinAddress, int position) {
        View itemView = this.itemView;
        View text = itemView.findViewById(ViewIds.tvCoinAddress);
        ((AppCompatTextView) text).setText(coinAddress.getAddress());

        // Both branches set both images, so a reused row never keeps the selection marks of the
        // address it showed before.
        if (coinAddress.isSelected()) {
            ImageView stroke = (AppCompatImageView) itemView.findViewById(ViewIds.ivCoinAddressStroke);
            stroke.setVisibility(View.VISIBLE);
            ImageView tag = (AppCompatImageView) itemView.findViewById(ViewIds.ivCoinAddressTag);
            tag.setVisibility(View.VISIBLE);
        } else {
            ImageView stroke = (AppCompatImageView) itemView.findViewById(ViewIds.ivCoinAddressStroke);
            // GONE rather than INVISIBLE, so the hidden images take up no layout space.
            stroke.setVisibility(View.GONE);
            ImageView tag = (AppCompatImageView) itemView.findViewById(ViewIds.ivCoinAddressTag);
            tag.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new CoinAddressClickListener(500, this));
    }
}
