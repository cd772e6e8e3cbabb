package app.ui.binding;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvolor.im.R;

/**
 * Views of frgament_forward_message_single_select_layout: the recent chat list and the button that opens the contact picker.
 */
public final class RecentChatBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final RecyclerView rvRecentChatList;

  @NonNull
  public final TextView btnOtherEnter;

  public RecentChatBinding(@NonNull View rootView, @NonNull RecyclerView rvRecentChatList, @NonNull TextView btnOtherEnter) {
    this.rootView = rootView;
    this.rvRecentChatList = rvRecentChatList;
    this.btnOtherEnter = btnOtherEnter;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentChatBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.rvRecentChatList;
      RecyclerView rvRecentChatList = rootView.findViewById(id);
      if (rvRecentChatList == null) {
        break missingId;
      }

      id = R.id.btnOtherEnter;
      TextView btnOtherEnter = rootView.findViewById(id);
      if (btnOtherEnter == null) {
        break missingId;
      }

      return new RecentChatBinding(rootView, rvRecentChatList, btnOtherEnter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
