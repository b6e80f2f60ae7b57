/*
 * Butter Knife view binding for PlanFragment. The constructor assigns the view fields. Three views
 * get debounced listeners that all call the same target.Click with the tapped view, so Click must
 * tell them apart by id. These three views are also kept in this object so unbind can remove their
 * listeners after nulling the fragment's fields. unbind works once.
 */
package com.sysato.x1dosingpump.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * Binds PlanFragment's views and routes clicks on the add button, the container volume and the
 * cycle row to Click.
 */
public class PlanFragment_ViewBinding implements Unbinder {
  private PlanFragment target;

  /**
   * These are kept separately because circle_select_layout has no field on the fragment, and
   * unbind needs all three views to clear listeners.
   */
  private View floatAddBtnView;
  private View liquidFramelayoutView;
  private View circleSelectLayoutView;

  /**
   * There is only an explicit-root constructor, because the fragment's views live under its own
   * root view rather than under a window.
   */
  @UiThread
  public PlanFragment_ViewBinding(final PlanFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", SwipeMenuRecyclerView.class);
    target.planNumTxt = Utils.findRequiredViewAsType(source, R.id.plan_num_txt, "field 'planNumTxt'", TextView.class);
    // One lookup serves both the field and the listener. The description string names both, for
    // the error thrown if the view is missing.
    view = Utils.findRequiredView(source, R.id.liquid_framelayout, "field 'liquidLayout' and method 'Click'");
    target.liquidLayout = Utils.castView(view, R.id.liquid_framelayout, "field 'liquidLayout'", FrameLayout.class);
    liquidFramelayoutView = view;
    // The debouncing listener keeps a rapid double tap from calling Click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through so Click can branch on its id.
        target.Click(p0);
      }
    });
    target.containerVolumeTxt = Utils.findRequiredViewAsType(source, R.id.container_volume_txt, "field 'containerVolumeTxt'", TextView.class);
    target.dayAllVolumeTxt = Utils.findRequiredViewAsType(source, R.id.day_all_drip_value_txt, "field 'dayAllVolumeTxt'", TextView.class);
    target.remainVolumeTxt = Utils.findRequiredViewAsType(source, R.id.remain_volume_txt, "field 'remainVolumeTxt'", TextView.class);
    target.remainTimeTxt = Utils.findRequiredViewAsType(source, R.id.remain_time_txt, "field 'remainTimeTxt'", TextView.class);
    target.circleTxt = Utils.findRequiredViewAsType(source, R.id.circle_txt, "field 'circleTxt'", TextView.class);
    target.dayTxt = Utils.findRequiredViewAsType(source, R.id.day_txt, "field 'dayTxt'", TextView.class);
    target.circleImg = Utils.findRequiredViewAsType(source, R.id.circle_img, "field 'circleImg'", ImageView.class);
    target.circleNextDayTxt = Utils.findRequiredViewAsType(source, R.id.circle_nextday_txt, "field 'circleNextDayTxt'", TextView.class);
    // This follows the same pattern as the container row: one lookup, then a cast for the field,
    // then a listener.
    view = Utils.findRequiredView(source, R.id.float_add_btn, "field 'floatBtn' and method 'Click'");
    target.floatBtn = Utils.castView(view, R.id.float_add_btn, "field 'floatBtn'", ImageButton.class);
    floatAddBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    // headLine is kept as a plain View, so no cast is needed.
    target.headLine = Utils.findRequiredView(source, R.id.head_line, "field 'headLine'");
    // circle_select_layout has a click handler but no field.
    view = Utils.findRequiredView(source, R.id.circle_select_layout, "method 'Click'");
    circleSelectLayoutView = view;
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
    PlanFragment target = this.target;
    // target is cleared below, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.planNumTxt = null;
    target.liquidLayout = null;
    target.containerVolumeTxt = null;
    target.dayAllVolumeTxt = null;
    target.remainVolumeTxt = null;
    target.remainTimeTxt = null;
    target.circleTxt = null;
    target.dayTxt = null;
    target.circleImg = null;
    target.circleNextDayTxt = null;
    target.floatBtn = null;
    target.headLine = null;

    // Removing the listeners drops their references to the fragment, so the views no longer keep
    // it reachable after unbind.
    floatAddBtnView.setOnClickListener(null);
    floatAddBtnView = null;
    liquidFramelayoutView.setOnClickListener(null);
    liquidFramelayoutView = null;
    circleSelectLayoutView.setOnClickListener(null);
    circleSelectLayoutView = null;
  }
}
