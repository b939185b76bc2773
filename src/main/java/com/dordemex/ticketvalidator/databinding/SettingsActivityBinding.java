/*
 * Binds the settings layout to typed fields: a LinearLayout root holding one FrameLayout with id
 * settings. inflate builds the tree from settings_activity and passes it to bind, which returns a
 * binding only when that frame is found.
 */
package com.dordemex.ticketvalidator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordemex.ticketvalidator.R;

public final class SettingsActivityBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * The only view bound besides the root; bind throws rather than leave it null.
   */
  public final FrameLayout settings;

  private SettingsActivityBinding(LinearLayout rootView, FrameLayout settings) {
    this.rootView = rootView;
    this.settings = settings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the LinearLayout itself. With attachToParent true, the
    // parent must be non-null.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.settings;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      // Reached only when the frame was found; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new SettingsActivityBinding((LinearLayout) rootView, settings);
    }
    // Runs only after the break. id is still R.id.settings, the sole lookup, so the message names
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
