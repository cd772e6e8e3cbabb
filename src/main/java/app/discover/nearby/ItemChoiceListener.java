/*
 * Callback that reports a chosen item's position together with its title.
 */
package app.discover.nearby;

public interface ItemChoiceListener {

    void onItemChosen(int itemPosition, String itemTitle);
}
