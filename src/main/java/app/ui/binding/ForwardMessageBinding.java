/*
 * Binds a FrameLayout root that must contain a FragmentContainerView with the
 * forwardMessageToSomeBodyFragment ID. inflate creates activity_forward_message_to_somebody_layout
 * and calls bind. bind checks for that single child and throws naming its ID if absent; the
 * resulting binding exposes only the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.dorvolor.im.R;

public final class ForwardMessageBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public ForwardMessageBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView forwardMessageToSomeBodyFragment) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForwardMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForwardMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching happens through addView, so inflate
    // returns the inflated root and not the parent.
    View root = inflater.inflate(R.layout.activity_forward_message_to_somebody_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForwardMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.forwardMessageToSomeBodyFragment;
      FragmentContainerView forwardMessageToSomeBodyFragment = rootView.findViewById(id);
      if (forwardMessageToSomeBodyFragment == null) {
        break missingId;
      }

      // With one required child, reaching this line means the container exists. The root must also
      // be a FrameLayout, or the cast throws.
      return new ForwardMessageBinding((FrameLayout) rootView, forwardMessageToSomeBodyFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
