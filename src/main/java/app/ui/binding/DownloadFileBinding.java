/*
 * Wraps a ConstraintLayout screen that has a toolbar, a text view, an open button and an image
 * view. inflate builds activity_download_file_layout and passes its root to bind. bind checks four
 * child IDs in order and throws naming the first absent one; otherwise it constructs the binding,
 * whose final fields are set once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.dorvolor.im.R;

public final class DownloadFileBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView fileTv;

  @NonNull
  public final MaterialButton openBtn;

  @NonNull
  public final MaterialToolbar toolbar;

  public DownloadFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView fileLogoImg, @NonNull AppCompatTextView fileTv,
      @NonNull MaterialButton openBtn, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.fileTv = fileTv;
    this.openBtn = openBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving placement and layout params to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the inflated root itself. The explicit addView then
    // attaches it, which throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_download_file_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadFileBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    missingId: {
      // fileLogoImg is looked up first, so its absence is reported before any other. It is
      // required here and passed to the constructor, which keeps fileTv, openBtn and toolbar as
      // fields.
      id = R.id.fileLogoImg;
      AppCompatImageView fileLogoImg = rootView.findViewById(id);
      if (fileLogoImg == null) {
        break missingId;
      }

      id = R.id.fileTv;
      AppCompatTextView fileTv = rootView.findViewById(id);
      if (fileTv == null) {
        break missingId;
      }

      id = R.id.openBtn;
      MaterialButton openBtn = rootView.findViewById(id);
      if (openBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new DownloadFileBinding((ConstraintLayout) rootView, fileLogoImg, fileTv, openBtn,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
