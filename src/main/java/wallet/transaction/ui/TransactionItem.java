/*
 * Display-ready, flattened form of a CoinTransactionEntity, which TransactionViewHolder reads
 * through getters. update copies the entity's fields, turns a null title, status or service amount
 * into an empty string, formats the time as a date string, parses the status color with a
 * fallback, and maps the entity's visibility flags to View visibility constants.
 */
package wallet.transaction.ui;

import android.graphics.Color;
import android.view.View;

import com.dorvolor.api.entity.me.CoinTransactionEntity;

import java.util.Date;

import app.res.ids.DateFormats;

public final class TransactionItem {
    public String id = "";
    public String title = "";
    public String coinName = "";
    public String amount = "";
    public String address = "";
    public String txId = "";
    public String date = "";
    public String tradeStatus = "";
    public String serviceAmount = "";
    /**
     * Zero until update runs; after that it holds the parsed status color or the fallback.
     */
    public int statusColor;
    public long time;
    /**
     * Defaults to 0, which is View.VISIBLE, until update sets it.
     */
    public int addressVisibility;
    /**
     * Starts as GONE, and update keeps it GONE.
     */
    public int operateVisibility = View.GONE;
    public int serviceFeeVisibility = View.GONE;

    public final String getTitle() {
        return this.title;
    }

    public final String getAddress() {
        return this.address;
    }

    public final int getAddressVisibility() {
        return this.addressVisibility;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getDate() {
        return this.date;
    }

    public final long getTime() {
        return this.time;
    }

    public final String getId() {
        return this.id;
    }

    public final String getCoinName() {
        return this.coinName;
    }

    public final int getOperateVisibility() {
        return this.operateVisibility;
    }

    public final String getServiceAmount() {
        return this.serviceAmount;
    }

    public final int getServiceFeeVisibility() {
        return this.serviceFeeVisibility;
    }

    public final int getStatusColor() {
        return this.statusColor;
    }

    // Falls back to the default color when the value is missing or can't be parsed.
    public final int parseStatusColor(String strColor) {
        // Color.parseColor throws on strings it can't read, such as "red-ish". The catch sends
        // those to the fallback below, and a null input falls through to it as well.
        try {
            if (strColor != null) {
                return Color.parseColor(strColor);
            }

        } catch (Exception ignored) {
        }

        return Color.parseColor("#0BCADE");
    }

    public final String getTradeStatus() {
        return this.tradeStatus;
    }

    public final String getTxId() {
        return this.txId;
    }

    public final void update(CoinTransactionEntity entity) {
        this.id = entity.getId();
        entity.getAct();
        entity.getCoinId();
        entity.getStatus();
        this.coinName = entity.getCoinName();
        this.amount = entity.getAmount();

        String entityServiceAmount = entity.getServiceAmount();
        if (entityServiceAmount == null) {
            entityServiceAmount = "";
        }

        this.serviceAmount = entityServiceAmount;
        this.address = entity.getAddress();
        this.txId = entity.getTxId();
        this.time = entity.getITime();
        // getITime is treated as seconds and multiplied by 1000 to give Date its milliseconds; for
        // example, 1500 becomes 1500000.
        String formattedDate = DateFormats.formatToString(new Date(entity.getITime() * 1000), DateFormats.DATE_FORMAT);
        this.date = formattedDate;
        String text = entity.getTradeTitle();
        if (text == null) {
            text = "";
        }

        this.title = text;
        text = entity.getTradeStatus();
        if (text == null) {
            text = "";
        }

        this.tradeStatus = text;
        this.statusColor = this.parseStatusColor(entity.getStatusColor());
        // Only a flag of exactly 1 shows the address: 1 gives 0 (View.VISIBLE), and any other
        // value gives 8 (View.GONE).
        this.addressVisibility = entity.getAddressVisible() == 1 ? 0 : 8;
        // The service fee row follows the same rule.
        this.serviceFeeVisibility = entity.getServiceFeeVisible() == 1 ? View.VISIBLE : View.GONE;
        entity.getStatus();
        this.operateVisibility = View.GONE;
    }


}
