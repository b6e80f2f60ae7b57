/*
 * Binds AddDeviceActivity's three view fields from its layout and routes clicks on img_scan to the
 * activity's Click method through a debouncing listener. unbind reverses this by clearing the
 * fields and the click listener; calling it a second time throws.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.view.RippleAnimationView;

public class AddDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; null after unbinding.
   */
  private AddDeviceActivity target;

  /**
   * Kept so unbind can detach the click listener from this view.
   */
  private View imgScanView;

  @UiThread
  public AddDeviceActivity_ViewBinding(AddDeviceActivity target) {
    // Uses the window's decor view as the root when searching for the bound views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookup fails with the given description if img_scan is absent from the
    // layout.
    view = Utils.findRequiredView(source, R.id.img_scan, "field 'imgScan' and method 'Click'");
    target.imgScan = Utils.castView(view, R.id.img_scan, "field 'imgScan'", ImageView.class);
    imgScanView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession before
    // forwarding to Click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    target.hintTxt = Utils.findRequiredViewAsType(source, R.id.add_hint_txt, "field 'hintTxt'", TextView.class);
    target.rippleAnimationView = Utils.findRequiredViewAsType(source, R.id.spreadView, "field 'rippleAnimationView'", RippleAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceActivity target = this.target;
    // A cleared target marks the bindings as already released, so a second unbind is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgScan = null;
    target.hintTxt = null;
    target.rippleAnimationView = null;

    // Removing the listener stops the view from calling into the released activity.
    imgScanView.setOnClickListener(null);
    imgScanView = null;
  }
}
