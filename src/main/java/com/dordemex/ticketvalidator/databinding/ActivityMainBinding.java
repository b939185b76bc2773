/*
 * Binds the main screen layout to typed fields. inflate builds the view tree from activity_main
 * and hands it to bind, which finds the two buttons, the validated-entries text, the loading
 * overlay and the result text by id. bind either returns a binding with every field non-null or
 * throws, so callers never hold a partly filled binding. The layout's root must be a
 * ConstraintLayout.
 */
package com.dordemex.ticketvalidator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dordemex.ticketvalidator.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Held privately and reached only through getRoot; the five public fields are views found
   * beneath it.
   */
  private final ConstraintLayout rootView;

  public final Button btnGuests;

  public final Button btnScanner;

  public final TextView entradasValidadas;

  public final RelativeLayout loadingSpinner;

  public final TextView textResult;

  private ActivityMainBinding(ConstraintLayout rootView, Button btnGuests, Button btnScanner,
      TextView entradasValidadas, RelativeLayout loadingSpinner, TextView textResult) {
    this.rootView = rootView;
    this.btnGuests = btnGuests;
    this.btnScanner = btnScanner;
    this.entradasValidadas = entradasValidadas;
    this.loadingSpinner = loadingSpinner;
    this.textResult = textResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false means the root is neither attached nor given layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent, and bind searches the right tree. When attachToParent is true, parent must be
    // non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // Lookups run in field order and stop at the first absent view. If btnGuests is present but
    // btnScanner is not, id still holds R.id.btnScanner when the block exits, so only that name is
    // reported.
    missingId: {
      id = R.id.btnGuests;
      Button btnGuests = ViewBindings.findChildViewById(rootView, id);
      if (btnGuests == null) {
        break missingId;
      }

      id = R.id.btnScanner;
      Button btnScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnScanner == null) {
        break missingId;
      }

      id = R.id.entradasValidadas;
      TextView entradasValidadas = ViewBindings.findChildViewById(rootView, id);
      if (entradasValidadas == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      RelativeLayout loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.textResult;
      TextView textResult = ViewBindings.findChildViewById(rootView, id);
      if (textResult == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, btnGuests, btnScanner,
          entradasValidadas, loadingSpinner, textResult);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
