/*
 * Holds one currency entry for a selectable list: a name and description shown as text, a decimal
 * count, and a selected flag that CurrencyViewHolder reads to set its selection icon.
 */
package app.chat.sendstatus;

public final class Currency {
    public final String currencyName;
    public final String currencyDesc;
    /**
     * Only field that can change after construction, through setSelected; every other field is
     * fixed by the constructor.
     */
    public boolean selected;
    public final int decimals;

    public Currency(String currencyName , String currencyDesc , boolean selected , int decimals) {
        this.currencyName = currencyName;
        this.currencyDesc = currencyDesc;
        this.selected = selected;
        this.decimals = decimals;
    }

    public final String getCurrencyName() {
        return currencyName;
    }

    public final String getCurrencyDesc() {
        return currencyDesc;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final int getDecimals() {
        return decimals;
    }

}
