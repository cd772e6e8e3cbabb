/*
 * Supplies fragments by class name: the search results fragment is built directly with its
 * no-argument constructor, and every other class name goes to the default reflective lookup in
 * FragmentFactory.
 */
package app.chat.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.dorvolor.im.search.SearchResultsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SearchFragmentFactory extends FragmentFactory {

    @Override
    public Fragment instantiate(ClassLoader classLoader, String className) {
        Intrinsics.checkNotNullParameter(classLoader, "classLoader");
        Intrinsics.checkNotNullParameter(className, "className");

        final Fragment fragment;

        // Compares against the fully qualified class name, so only an exact match takes the direct
        // path.
        if (Intrinsics.areEqual(className, SearchResultsFragment.class.getName())) {
            fragment = new SearchResultsFragment();
        } else {
            fragment = super.instantiate(classLoader, className);
        }
        Intrinsics.checkNotNullExpressionValue(fragment, "when (className) {\n     …Loader, className)\n\n    }");
        return fragment;
    }

}
