/*
 * Connects DeviceSetActivity's views and click handling to the inflated layout. The constructor
 * looks up each view by resource ID in the source view, which defaults to the window's decor view.
 * It stores the views into the activity's fields and routes the four clickable views to
 * target.Click through debouncing listeners. unbind reverses all of this and is allowed only once.
 */
package com.sysato.x1dosingpump.activity;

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

public class DeviceSetActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private DeviceSetActivity target;

  /**
   * The clickable views are kept here so that unbind can detach their listeners after the
   * activity's fields are cleared.
   */
  private View calibrationLayoutView;

  private View nameLayoutView;

  private View removeDeviceView;

  private View litDeviceView;

  @UiThread
  public DeviceSetActivity_ViewBinding(DeviceSetActivity target) {
    // Binds against the decor view, so it must run after setContentView, as it does in
    // DeviceSetActivity.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceSetActivity_ViewBinding(DeviceSetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, quoting the description text, when the ID is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.name_layout, "field 'nameLayout' and method 'Click'");
    target.nameLayout = Utils.castView(view, R.id.name_layout, "field 'nameLayout'", LinearLayout.class);
    nameLayoutView = view;
    // The debouncing listener drops a second click that arrives in quick succession, so Click runs
    // once per tap.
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
    // Views without click handling are looked up and cast in one call.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSetActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLayout = null;
    target.calibrationLayout = null;
    target.nameContentTxt = null;
    target.calibrationContentTxt = null;
    target.btnLitDevice = null;
    target.litImg = null;
    target.btnRemoveDevice = null;
    target.litTxt = null;

    // Listeners are removed so that the views no longer call back into the activity after
    // unbinding.
    nameLayoutView.setOnClickListener(null);
    nameLayoutView = null;
    calibrationLayoutView.setOnClickListener(null);
    calibrationLayoutView = null;
    litDeviceView.setOnClickListener(null);
    litDeviceView = null;
    removeDeviceView.setOnClickListener(null);
    removeDeviceView = null;
  }
}
