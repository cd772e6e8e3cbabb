/*
 * A view binding holding only a root. inflate inflates the layout, adds it to the parent only when
 * asked, and then passes it to bind, which wraps the view without any lookups, so bind never fails
 * because a view is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvolor.im.R;

/**
 * Views of activity_forward_message_to_some_body: only its root.
 */
public final class ActivityForwardMessageToSomeBodyBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  public ActivityForwardMessageToSomeBodyBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForwardMessageToSomeBodyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root's layout attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForwardMessageToSomeBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the returned root is the inflated view and not
    // the parent.
    View root = inflater.inflate(R.layout.activity_forward_message_to_some_body, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or addView fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForwardMessageToSomeBodyBinding bind(@NonNull View rootView) {
    return new ActivityForwardMessageToSomeBodyBinding(rootView);
  }
}
