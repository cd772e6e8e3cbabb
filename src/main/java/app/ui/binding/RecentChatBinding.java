/*
 * Holds a text button and a RecyclerView from a layout rooted in a ConsecutiveScrollerLayout.
 * There is no inflate method: the caller inflates the layout and passes the root to bind. bind
 * requires both children and casts the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout;
import com.dorvolor.im.R;

public final class RecentChatBinding implements ViewBinding {
  @NonNull
  public final ConsecutiveScrollerLayout rootView;

  @NonNull
  public final AppCompatTextView btnOtherEnter;

  @NonNull
  public final RecyclerView rvRecentChatList;

  public RecentChatBinding(@NonNull ConsecutiveScrollerLayout rootView,
      @NonNull AppCompatTextView btnOtherEnter, @NonNull RecyclerView rvRecentChatList) {
    this.rootView = rootView;
    this.btnOtherEnter = btnOtherEnter;
    this.rvRecentChatList = rvRecentChatList;
  }

  @Override
  @NonNull
  public ConsecutiveScrollerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentChatBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnOtherEnter;
      AppCompatTextView btnOtherEnter = rootView.findViewById(id);
      if (btnOtherEnter == null) {
        break missingId;
      }

      id = R.id.rvRecentChatList;
      RecyclerView rvRecentChatList = rootView.findViewById(id);
      if (rvRecentChatList == null) {
        break missingId;
      }

      // The root cast ties this binding to a ConsecutiveScrollerLayout top element; wrapping the
      // content in another layout throws ClassCastException here.
      return new RecentChatBinding((ConsecutiveScrollerLayout) rootView, btnOtherEnter,
          rvRecentChatList);
    }
    // The message uses the full resource name, for example naming rvRecentChatList when only
    // btnOtherEnter was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
