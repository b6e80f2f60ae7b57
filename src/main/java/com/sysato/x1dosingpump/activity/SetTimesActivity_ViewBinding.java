/*
 * Connects the firmware date and time labels of SetTimesActivity to their views and routes clicks
 * on the sync button to its Click method; unbind clears all of these again.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;

public class SetTimesActivity_ViewBinding implements Unbinder {
  private SetTimesActivity target;

  private View syncView;

  @UiThread
  public SetTimesActivity_ViewBinding(SetTimesActivity target) {
    // The one-argument form searches the activity's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetTimesActivity_ViewBinding(final SetTimesActivity target, View source) {
    this.target = target;

    target.tvFirmwareDate = Utils.findRequiredViewAsType(source, R.id.tv_firmware_date, "field 'tvFirmwareDate'", TextView.class);
    target.tvFirmwareTime = Utils.findRequiredViewAsType(source, R.id.tv_firmware_time, "field 'tvFirmwareTime'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_sync, "method 'Click'");
    syncView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls Click once and
    // does not start two syncs.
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
    SetTimesActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFirmwareDate = null;
    target.tvFirmwareTime = null;

    syncView.setOnClickListener(null);
    syncView = null;
  }
}
