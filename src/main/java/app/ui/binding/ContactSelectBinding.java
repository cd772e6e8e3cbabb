/*
 * Binds a ConstraintLayout-rooted view holding an avatar, several text views, an edit text, a
 * RecyclerView and two text buttons. bind looks up eight child IDs in a fixed order and fails on
 * the first absent one; it then wraps the root in an immutable holder. There is no inflate method,
 * so whoever inflates the layout must call bind with its root. The constructor receives every
 * looked-up view in the same order bind finds them.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.dorvolor.im.R;

public final class ContactSelectBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView avatarImg;

  @NonNull
  public final AppCompatTextView cancelBtn;

  @NonNull
  public final AppCompatTextView confirmBtn;

  @NonNull
  public final AppCompatEditText edtPsText;

  @NonNull
  public final RecyclerView rvSelectList;

  @NonNull
  public final MaterialTextView tvForwardContent;

  @NonNull
  public final AppCompatTextView tvName;

  public ContactSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView avatarImg, @NonNull AppCompatTextView cancelBtn,
      @NonNull AppCompatTextView confirmBtn, @NonNull AppCompatEditText edtPsText,
      @NonNull RecyclerView rvSelectList, @NonNull AppCompatTextView title,
      @NonNull MaterialTextView tvForwardContent, @NonNull AppCompatTextView tvName) {
    this.rootView = rootView;
    this.avatarImg = avatarImg;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.edtPsText = edtPsText;
    this.rvSelectList = rvSelectList;
    this.tvForwardContent = tvForwardContent;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSelectBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.avatarImg;
      ShapeableImageView avatarImg = rootView.findViewById(id);
      if (avatarImg == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      AppCompatTextView cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      AppCompatTextView confirmBtn = rootView.findViewById(id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.edtPsText;
      AppCompatEditText edtPsText = rootView.findViewById(id);
      if (edtPsText == null) {
        break missingId;
      }

      id = R.id.rvSelectList;
      RecyclerView rvSelectList = rootView.findViewById(id);
      if (rvSelectList == null) {
        break missingId;
      }

      // The title view is required like the others: a layout without it makes bind throw before
      // any binding is built.
      id = R.id.title;
      AppCompatTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvForwardContent;
      MaterialTextView tvForwardContent = rootView.findViewById(id);
      if (tvForwardContent == null) {
        break missingId;
      }

      id = R.id.tvName;
      AppCompatTextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list exactly. Several arguments
      // share the AppCompatTextView type, so a swap would still compile but would wire the wrong
      // views to the wrong fields.
      return new ContactSelectBinding((ConstraintLayout) rootView, avatarImg, cancelBtn, confirmBtn,
          edtPsText, rvSelectList, title, tvForwardContent, tvName);
    }
    // With eight required IDs, the message names only the first missing one in the order above.
    // For example, a layout without rvSelectList reports rvSelectList even if title and tvName are
    // also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
