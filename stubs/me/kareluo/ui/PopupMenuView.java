// Stand-in for OptionMenuView (me.kareluo.ui): a popup of option menu entries shown over or under an anchor view.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

public class PopupMenuView implements OptionMenuView.OnOptionMenuClickListener {
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final PopLayout mPopLayout;
    private final OptionMenuView mOptionMenuView;
    private OptionMenuView.OnOptionMenuClickListener mListener;

    public PopupMenuView(Context context) {
        this(context, 0);
    }

    /**
     * itemLayout is the layout each entry is inflated from (see OptionMenuView.setItemLayout).
     */
    public PopupMenuView(Context context, int itemLayout) {
        mContext = context;
        mPopLayout = new PopLayout(context);
        mOptionMenuView = new OptionMenuView(context);
        mOptionMenuView.setItemLayout(itemLayout);
        mOptionMenuView.setOnOptionMenuClickListener(this);
        mPopLayout.addView(mOptionMenuView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPopupWindow = new PopupWindow(mPopLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    public PopLayout getPopLayout() {
        return mPopLayout;
    }

    public OptionMenuView getMenuView() {
        return mOptionMenuView;
    }

    /**
     * LinearLayout.HORIZONTAL (0) lays the entries in a row, LinearLayout.VERTICAL (1) in a column.
     */
    public void setOrientation(int orientation) {
        mOptionMenuView.setOrientation(orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setMenuItems(List<OptionMenu> optionMenus) {
        mOptionMenuView.setOptionMenus(optionMenus);
    }

    public List<OptionMenu> getMenuItems() {
        return mOptionMenuView.getOptionMenus();
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the menu centred over the anchor, or under it when there is no room above.
     */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        mPopLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mPopLayout.getMeasuredWidth();
        int height = mPopLayout.getMeasuredHeight();
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int anchorCenter = location[0] + anchor.getWidth() / 2;
        int x = Math.max(0, Math.min(screenWidth - width, anchorCenter - width / 2));
        boolean above = location[1] - height > 0;
        mPopLayout.setLook(above, anchorCenter - x);
        mPopLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height = mPopLayout.getMeasuredHeight();
        int y = above ? location[1] - height : location[1] + anchor.getHeight();
        mPopupWindow.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    @Override
    public boolean onOptionMenuClick(int position, OptionMenu menu) {
        if (mListener != null && mListener.onOptionMenuClick(position, menu)) {
            dismiss();
            return true;
        }
        return false;
    }
}
