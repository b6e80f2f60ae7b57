/*
 * Wires DeviceDetailActivity's fields and tab clicks to its views, looked up by resource id under
 * a root view. The constructor fills eight view fields and gives the three tab rows click
 * listeners that call OnClick. unbind later reverses this: it nulls those fields and removes the
 * listeners, and it may run only once.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;

public class DeviceDetailActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind uses this to detect a second call.
   */
  private DeviceDetailActivity target;

  /**
   * Kept only so unbind can remove this row's click listener.
   */
  private View lineTabManualView;

  private View lineTabPlanView;

  private View lineTabSetView;

  @UiThread
  public DeviceDetailActivity_ViewBinding(DeviceDetailActivity target) {
    // With no root view given, the activity's window decor view is searched, which includes the
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceDetailActivity_ViewBinding(final DeviceDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.setText = Utils.findRequiredViewAsType(source, R.id.plan_set, "field 'setText'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.iv_tab_plan = Utils.findRequiredViewAsType(source, R.id.iv_tab_plan, "field 'iv_tab_plan'", ImageView.class);
    target.tv_tab_plan_title = Utils.findRequiredViewAsType(source, R.id.tv_tab_plan_title, "field 'tv_tab_plan_title'", TextView.class);
    target.iv_tab_manual = Utils.findRequiredViewAsType(source, R.id.iv_tab_manual, "field 'iv_tab_manual'", ImageView.class);
    target.tv_tab_manual_title = Utils.findRequiredViewAsType(source, R.id.tv_tab_manual_title, "field 'tv_tab_manual_title'", TextView.class);
    target.iv_tab_set = Utils.findRequiredViewAsType(source, R.id.iv_tab_set, "field 'iv_tab_set'", ImageView.class);
    target.tv_tab_set_title = Utils.findRequiredViewAsType(source, R.id.tv_tab_set_title, "field 'tv_tab_set_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.line_tab_manual, "method 'OnClick'");
    lineTabManualView = view;
    // The debouncing listener ignores repeat clicks in quick succession, then forwards the clicked
    // view so OnClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line_tab_plan, "method 'OnClick'");
    lineTabPlanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line_tab_set, "method 'OnClick'");
    lineTabSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceDetailActivity target = this.target;
    // Prevents a second unbind, whose listener removal would hit the already-nulled row views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setText = null;
    target.viewPager = null;
    target.iv_tab_plan = null;
    target.tv_tab_plan_title = null;
    target.iv_tab_manual = null;
    target.tv_tab_manual_title = null;
    target.iv_tab_set = null;
    target.tv_tab_set_title = null;

    // Removing the listeners releases the anonymous classes that hold target.
    lineTabManualView.setOnClickListener(null);
    lineTabManualView = null;
    lineTabPlanView.setOnClickListener(null);
    lineTabPlanView = null;
    lineTabSetView.setOnClickListener(null);
    lineTabSetView = null;
  }
}
