/*
 * Gives a row's avatar, check box and name views typed fields, built only through bind on a view
 * that has already been inflated. No inflate method is offered, so the caller inflates the row
 * itself and passes the root in. bind then requires all three children and a LinearLayoutCompat
 * root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.dorvolor.im.R;

public final class ContactItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final ShapeableImageView avatarImg;

  @NonNull
  public final AppCompatImageView checkBox;

  @NonNull
  public final MaterialTextView tvName;

  public ContactItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ShapeableImageView avatarImg, @NonNull AppCompatImageView checkBox,
      @NonNull MaterialTextView tvName) {
    this.rootView = rootView;
    this.avatarImg = avatarImg;
    this.checkBox = checkBox;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.avatarImg;
      ShapeableImageView avatarImg = rootView.findViewById(id);
      if (avatarImg == null) {
        break missingId;
      }

      id = R.id.checkBox;
      AppCompatImageView checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.tvName;
      MaterialTextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // Reaching here means all three lookups succeeded. The root cast throws ClassCastException
      // if the row's top element is a different layout type.
      return new ContactItemBinding((LinearLayoutCompat) rootView, avatarImg, checkBox, tvName);
    }
    // Only the first missing ID in lookup order is reported, so a row lacking both checkBox and
    // tvName names checkBox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
