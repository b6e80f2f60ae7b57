/*
 * Binds the save text, the days text and the days layout of SetPlanDaysActivity, and sends clicks
 * on the save text and the days layout to its Click method. unbind clears the fields and listeners
 * and may run only once.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;

public class SetPlanDaysActivity_ViewBinding implements Unbinder {
  private SetPlanDaysActivity target;

  private View planSetClickView;

  private View setDaysLayoutClickView;

  @UiThread
  public SetPlanDaysActivity_ViewBinding(SetPlanDaysActivity target) {
    // Searching from the decor view requires the activity's content view to be set already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetPlanDaysActivity_ViewBinding(final SetPlanDaysActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.plan_set, "field 'saveTxt' and method 'Click'");
    target.saveTxt = Utils.castView(view, R.id.plan_set, "field 'saveTxt'", TextView.class);
    planSetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    // Display-only view: it is bound without a listener and is not kept for unbinding.
    target.setDaysTxt = Utils.findRequiredViewAsType(source, R.id.set_days_txt, "field 'setDaysTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.set_days_layout, "field 'setDaysLayout' and method 'Click'");
    target.setDaysLayout = Utils.castView(view, R.id.set_days_layout, "field 'setDaysLayout'", LinearLayout.class);
    setDaysLayoutClickView = view;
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
    SetPlanDaysActivity target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveTxt = null;
    target.setDaysTxt = null;
    target.setDaysLayout = null;

    // The listeners capture the activity, so they are detached before the view references are
    // dropped.
    planSetClickView.setOnClickListener(null);
    planSetClickView = null;
    setDaysLayoutClickView.setOnClickListener(null);
    setDaysLayoutClickView = null;
  }
}
