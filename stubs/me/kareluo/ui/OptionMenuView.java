// Stand-in for OptionMenuView (me.kareluo.ui): a row or column of option menu entries.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries are built here as plain views, from setItemLayout's layout when it holds a TextView,
 * else from a white 14sp text with 12 by 8 dp padding; attrs is passed to the superclass but not
 * read here.
 */
public class OptionMenuView extends LinearLayout {

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    private final List<OptionMenu> mOptionMenus = new ArrayList<>();
    private OnOptionMenuClickListener mListener;
    private int mItemLayout;

    public OptionMenuView(Context context) {
        this(context, null);
    }

    public OptionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout each entry is inflated from; its TextView (the root or the first one inside)
     * shows the title. 0 uses a plain text entry.
     */
    public void setItemLayout(int layoutRes) {
        mItemLayout = layoutRes;
    }

    public void setOptionMenus(List<OptionMenu> optionMenus) {
        mOptionMenus.clear();
        if (optionMenus != null) mOptionMenus.addAll(optionMenus);
        removeAllViews();
        for (int i = 0; i < mOptionMenus.size(); i++) {
            addView(createItem(i, mOptionMenus.get(i)));
        }
    }

    public List<OptionMenu> getOptionMenus() {
        return mOptionMenus;
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        mListener = listener;
    }

    private View createItem(final int position, final OptionMenu menu) {
        View item = null;
        TextView title = null;
        if (mItemLayout != 0) {
            try {
                item = LayoutInflater.from(getContext()).inflate(mItemLayout, this, false);
                title = findText(item);
            } catch (RuntimeException e) {
                item = null;
            }
        }
        if (item == null || title == null) {
            TextView text = new TextView(getContext());
            int h = dp(12);
            int v = dp(8);
            text.setPadding(h, v, h, v);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item = text;
            title = text;
        }
        title.setText(menu.getTitle());
        item.setEnabled(menu.isEnable());
        // The listener's boolean result is ignored here.
        item.setOnClickListener(v -> {
            if (mListener != null) mListener.onOptionMenuClick(position, menu);
        });
        return item;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findText(group.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
