/*
 * Binds the guest list layout to typed fields. inflate builds the tree from guests_list_activity,
 * and bind looks up the loading overlay, the table and the log text by id. Either all three fields
 * are set or bind throws, naming the first id it could not find. The root view is cast to
 * ConstraintLayout, so the layout's root must be one.
 */
package com.dordemex.ticketvalidator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordemex.ticketvalidator.R;

public final class GuestsListActivityBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot; the public fields point to views inside it.
   */
  private final ConstraintLayout rootView;

  public final RelativeLayout loadingSpinner;

  public final TableLayout tableLayout;

  public final TextView textLog;

  private GuestsListActivityBinding(ConstraintLayout rootView, RelativeLayout loadingSpinner,
      TableLayout tableLayout, TextView textLog) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.tableLayout = tableLayout;
    this.textLog = textLog;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuestsListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is neither attached nor given layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuestsListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so root is the layout itself. Attaching, when asked for, is done
    // by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.guests_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuestsListActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // Checks run in the order loadingSpinner, tableLayout, textLog. When the block is left by
    // break, id holds whichever of them failed first.
    missingId: {
      id = R.id.loadingSpinner;
      RelativeLayout loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.textLog;
      TextView textLog = ViewBindings.findChildViewById(rootView, id);
      if (textLog == null) {
        break missingId;
      }

      // Reached only when all three views were found; the cast fails if the root is not a
      // ConstraintLayout.
      return new GuestsListActivityBinding((ConstraintLayout) rootView, loadingSpinner, tableLayout,
          textLog);
    }
    // Resolves the failed id to its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
