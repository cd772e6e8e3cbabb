/*
 * Holds typed references to the views of the activity_camera_layout layout so callers avoid
 * repeated lookups. The inflate overloads create the layout and hand the new root to bind. bind
 * looks up each required child by ID and throws if one is absent; otherwise it casts the root to
 * FrameLayout and builds the holder. Fields are final and set once in the constructor, so a
 * binding always reflects the view tree it was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.button.MaterialButton;
import com.hluhovskyi.camerabutton.CameraButton;
import com.otaliastudios.cameraview.CameraView;
import com.dorvolor.im.R;

public final class CameraActivityBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final CameraView camera;

  @NonNull
  public final CameraButton cameraButton;

  @NonNull
  public final SubsamplingScaleImageView imageView;

  @NonNull
  public final MaterialButton toolbarRightBtn;

  public CameraActivityBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView back,
      @NonNull CameraView camera, @NonNull CameraButton cameraButton,
      @NonNull SubsamplingScaleImageView imageView, @NonNull MaterialButton toolbarRightBtn) {
    this.rootView = rootView;
    this.back = back;
    this.camera = camera;
    this.cameraButton = cameraButton;
    this.imageView = imageView;
    this.toolbarRightBtn = toolbarRightBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere; the caller does the placing, for example through setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new root rather than the parent, while a non-null
    // parent still supplies layout params. Attaching is done separately below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_camera_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its ID; a missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.back;
      AppCompatImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.camera;
      CameraView camera = rootView.findViewById(id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.camera_button;
      CameraButton cameraButton = rootView.findViewById(id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      SubsamplingScaleImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.toolbarRightBtn;
      MaterialButton toolbarRightBtn = rootView.findViewById(id);
      if (toolbarRightBtn == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a FrameLayout; any other root type fails here
      // with ClassCastException, after all lookups have succeeded.
      return new CameraActivityBinding((FrameLayout) rootView, back, camera, cameraButton,
          imageView, toolbarRightBtn);
    }
    // getResourceName turns the recorded int ID into its full resource name for the message. For
    // example, a layout lacking camera_button reports that name, since back and camera were
    // already found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
