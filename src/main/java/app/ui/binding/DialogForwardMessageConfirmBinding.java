/*
 * Holds typed references to the confirm dialog's views. bind looks up each view by ID inside a
 * labelled block and returns a binding only when all of them are found. There is no inflate method
 * here, so callers inflate the layout themselves and pass its root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvolor.im.R;

/**
 * Views of dialog_forward_message_confirm: the one recipient or the list of them, the forwarded text, a note field and the two buttons.
 */
public final class DialogForwardMessageConfirmBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final View cancelBtn;

  @NonNull
  public final RecyclerView rvSelectList;

  @NonNull
  public final ImageView avatarImg;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvForwardContent;

  @NonNull
  public final EditText edtPsText;

  @NonNull
  public final TextView confirmBtn;

  /**
   * The constructor does no checks; the arguments must come from the same inflated layout.
   */
  public DialogForwardMessageConfirmBinding(@NonNull View rootView, @NonNull View cancelBtn, @NonNull RecyclerView rvSelectList, @NonNull ImageView avatarImg, @NonNull TextView tvName, @NonNull TextView tvForwardContent, @NonNull EditText edtPsText, @NonNull TextView confirmBtn) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.rvSelectList = rvSelectList;
    this.avatarImg = avatarImg;
    this.tvName = tvName;
    this.tvForwardContent = tvForwardContent;
    this.edtPsText = edtPsText;
    this.confirmBtn = confirmBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogForwardMessageConfirmBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    // break missingId leaves the block and skips the return, so id still holds the ID of the view
    // that failed. Example: if tvName is missing, id equals R.id.tvName, and the later lookups
    // never run.
    missingId: {
      id = R.id.cancelBtn;
      View cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.rvSelectList;
      // The generic findViewById casts on assignment, so a view with this ID but a different class
      // throws ClassCastException instead of reaching the null check.
      RecyclerView rvSelectList = rootView.findViewById(id);
      if (rvSelectList == null) {
        break missingId;
      }

      id = R.id.avatarImg;
      ImageView avatarImg = rootView.findViewById(id);
      if (avatarImg == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvForwardContent;
      TextView tvForwardContent = rootView.findViewById(id);
      if (tvForwardContent == null) {
        break missingId;
      }

      id = R.id.edtPsText;
      EditText edtPsText = rootView.findViewById(id);
      if (edtPsText == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      TextView confirmBtn = rootView.findViewById(id);
      if (confirmBtn == null) {
        break missingId;
      }

      // Reached only when all seven views were found.
      return new DialogForwardMessageConfirmBinding(rootView, cancelBtn, rvSelectList, avatarImg, tvName, tvForwardContent, edtPsText, confirmBtn);
    }
    // getResourceName gives the full package:type/entry form, so the message ends in something
    // like id/tvName.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, means callers never receive a half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
