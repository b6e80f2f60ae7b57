/*
 * Generated view binder for SetFragment. Its constructor looks up each view by id in the inflated
 * layout, stores it in the fragment's fields, and routes clicks on five views to
 * SetFragment.Click. It keeps those five clickable views so that unbind can later detach their
 * listeners. unbind nulls the fragment's view fields and may run only once per binder.
 */
package com.sysato.x1dosingpump.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;

/**
 * One instance belongs to one fragment and one inflated layout. It is meant to be used on the UI
 * thread, as the annotation states.
 */
public class SetFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private SetFragment target;

  /**
   * Kept only so that unbind can remove the click listeners; time_set has no matching fragment
   * field.
   */
  private View nameLayoutView;
  private View calibrationLayoutView;
  private View litDeviceView;
  private View removeDeviceView;
  private View timeSetView;

  @UiThread
  public SetFragment_ViewBinding(final SetFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the layout lacks the id, so a layout
    // change fails at binding time.
    view = Utils.findRequiredView(source, R.id.name_layout, "field 'nameLayout' and method 'Click'");
    target.nameLayout = Utils.castView(view, R.id.name_layout, "field 'nameLayout'", LinearLayout.class);
    nameLayoutView = view;
    // DebouncingOnClickListener drops further clicks that arrive while one is still being
    // dispatched, so a fast double tap reaches Click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calibration_layout, "field 'calibrationLayout' and method 'Click'");
    target.calibrationLayout = Utils.castView(view, R.id.calibration_layout, "field 'calibrationLayout'", LinearLayout.class);
    calibrationLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    // Views with no click handler are looked up and cast in one call.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_serial = Utils.findRequiredViewAsType(source, R.id.tv_serial, "field 'tv_serial'", TextView.class);
    target.nameContentTxt = Utils.findRequiredViewAsType(source, R.id.name_content_txt, "field 'nameContentTxt'", TextView.class);
    target.calibrationContentTxt = Utils.findRequiredViewAsType(source, R.id.calibration_content_txt, "field 'calibrationContentTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lit_device, "field 'btnLitDevice' and method 'Click'");
    target.btnLitDevice = Utils.castView(view, R.id.lit_device, "field 'btnLitDevice'", LinearLayout.class);
    litDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    target.litImg = Utils.findRequiredViewAsType(source, R.id.lit_img, "field 'litImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.remove_device, "field 'btnRemoveDevice' and method 'Click'");
    target.btnRemoveDevice = Utils.castView(view, R.id.remove_device, "field 'btnRemoveDevice'", Button.class);
    removeDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    target.litTxt = Utils.findRequiredViewAsType(source, R.id.lit_txt, "field 'litTxt'", TextView.class);
    target.tv_down = Utils.findRequiredViewAsType(source, R.id.tv_down, "field 'tv_down'", TextView.class);
    // Only the click is bound here; the fragment keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.time_set, "method 'Click'");
    timeSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetFragment target = this.target;
    // A second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, which is why its timer and BLE callbacks
    // check them before updating text.
    target.nameLayout = null;
    target.calibrationLayout = null;
    target.tv_name = null;
    target.tv_serial = null;
    target.nameContentTxt = null;
    target.calibrationContentTxt = null;
    target.btnLitDevice = null;
    target.litImg = null;
    target.btnRemoveDevice = null;
    target.litTxt = null;
    target.tv_down = null;

    // Listeners are removed so the views no longer call back into the fragment.
    nameLayoutView.setOnClickListener(null);
    nameLayoutView = null;
    calibrationLayoutView.setOnClickListener(null);
    calibrationLayoutView = null;
    litDeviceView.setOnClickListener(null);
    litDeviceView = null;
    removeDeviceView.setOnClickListener(null);
    removeDeviceView = null;
    timeSetView.setOnClickListener(null);
    timeSetView = null;
  }
}
