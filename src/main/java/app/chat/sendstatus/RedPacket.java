/*
 * Immutable value that describes a red packet for display: the sender, the wishes, the body text,
 * the amount, an approximate amount, the lucky and exact-amount flags and an optional coin id.
 * RedPacketViewHolder reads it to decide which views to show and how to format the amount.
 * ThrottledWalletClickListener calls isCoin to choose which screen to open.
 */
package app.chat.sendstatus;

public final class RedPacket {
    public final String senderName;
    public final String bestWishes;
    public final String money;

    public final String coinId;

    public final String senderAvatar;
    public final String text;
    public final String approxMoney;
    public final boolean lucky;
    public final boolean exactAmount;

    /**
     * The parameter order differs from the field order, so callers must pass senderAvatar second,
     * text fourth and coinId last.
     */
    public RedPacket(String senderName , String senderAvatar , String bestWishes , String text , String money , String approxMoney , boolean lucky , boolean exactAmount , String coinId) {
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.bestWishes = bestWishes;
        this.text = text;
        this.money = money;
        this.approxMoney = approxMoney;
        this.lucky = lucky;
        this.exactAmount = exactAmount;
        this.coinId = coinId;
    }

    public final String getSenderName() {
        return this.senderName;
    }

    public final String getSenderAvatar() {
        return this.senderAvatar;
    }

    public final String getBestWishes() {
        return this.bestWishes;
    }

    public final String getText() {
        return this.text;
    }

    public final String getMoney() {
        return this.money;
    }

    public final String getApproxMoney() {
        return this.approxMoney;
    }

    public final boolean isExactAmount() {
        return this.exactAmount;
    }

    public final boolean isLucky() {
        return this.lucky;
    }

    /**
     * A packet counts as a coin packet only when coinId is non-null and non-empty, so both null
     * and "" mean it is not a coin packet.
     */
    public final boolean isCoin() {
        CharSequence coinId = this.coinId;
        return !(coinId == null || coinId.length() == 0);
    }

    public final String getCoinId() {
        return this.coinId;
    }

}
