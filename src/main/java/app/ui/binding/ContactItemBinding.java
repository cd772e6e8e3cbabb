package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvolor.im.R;

/**
 * Views of item_recent_chat_view: a selection mark, the avatar and the name.
 */
public final class ContactItemBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final View checkBox;

  @NonNull
  public final ImageView avatarImg;

  @NonNull
  public final TextView tvName;

  public ContactItemBinding(@NonNull View rootView, @NonNull View checkBox, @NonNull ImageView avatarImg, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.avatarImg = avatarImg;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.checkBox;
      View checkBox = rootView.findViewById(id);
      if (checkBox == null) {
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

      return new ContactItemBinding(rootView, checkBox, avatarImg, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
