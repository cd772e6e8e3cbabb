/*
 * Feeds ViewPager2 pages from two parallel lists that addFragment fills together. The fragments
 * list supplies each page by position, and the titles list supplies a label at the same index.
 * getItemCount and createFragment read the list directly, so fragments must be added before the
 * pager asks for them.
 */
package app.ui;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TitledFragmentAdapter extends FragmentStateAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TitledFragmentAdapter(FragmentManager manager, Lifecycle lifeCycle) {
        // The null checks run after super because the constructor call has to come first.
        super(manager, lifeCycle);
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(lifeCycle, "lifeCycle");
    }

    public final String getTitle(int position) {
        // A position past the end returns an empty string instead of throwing.
        if (position < titles.size()) {
            return titles.get(position);
        }
        return "";
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the instance that was passed to addFragment rather than creating a new fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public final void addFragment(Fragment fragment, String title) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(title, "title");
        fragments.add(fragment);
        // Empty titles are stored as empty strings, so each title keeps its fragment's index. After
        // adding "x", "", "y", getTitle(1) returns "".
        if (!TextUtils.isEmpty(title)) {
            titles.add(title);
        } else {
            titles.add("");
        }

    }

}
