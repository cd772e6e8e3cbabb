/*
 * Declares callbacks for a pager's scroll-state changes and its newly selected page position.
 */
package ui.pager;

public interface OnPageChangeListener {
    void onPageScrollStateChanged(int state);
    void onPageSelected(int position);
}
