/*
 * Looks up the views of a QuickPlanActivity layout by resource id, stores them in the activity's
 * fields, and sends clicks from seven of them to the activity's single Click method. The
 * one-argument constructor searches from the window's decor view, so the activity's content view
 * must already be set when it runs. unbind reverses the binding. It nulls every bound field on the
 * activity and detaches the click listeners. Only the first call is allowed; a second call throws
 * IllegalStateException.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;

public class QuickPlanActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then uses the null value to detect and reject a second unbind
   * call.
   */
  private QuickPlanActivity target;

  /**
   * The clickable views are kept here as well as on the activity, so unbind can still remove their
   * listeners after it has nulled the activity's own fields.
   */
  private View addDeviceClickView;

  private View planSetClickView;

  private View startLayoutClickView;

  private View endLayoutClickView;

  private View titrationTimesClickView;

  private View totalTitrationClickView;

  private View antiChemicalClickView;

  @UiThread
  public QuickPlanActivity_ViewBinding(QuickPlanActivity target) {
    // Searching from the decor view covers the whole window, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuickPlanActivity_ViewBinding(final QuickPlanActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. The quoted description only
    // feeds that error message.
    view = Utils.findRequiredView(source, R.id.add_device, "field 'previewImg' and method 'Click'");
    // castView checks that the found view really is an ImageView and assigns it to the field named
    // in the description.
    target.previewImg = Utils.castView(view, R.id.add_device, "field 'previewImg'", ImageView.class);
    addDeviceClickView = view;
    // ButterKnife's debouncing listener drops a repeated click that arrives before the previous
    // one has been reset on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Each listener here calls the same Click method, so the activity must tell the seven
        // clickable views apart by their ids.
        target.Click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.plan_set, "field 'saveTxt' and method 'Click'");
    target.saveTxt = Utils.castView(view, R.id.plan_set, "field 'saveTxt'", TextView.class);
    planSetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_layout, "field 'startLayout' and method 'Click'");
    target.startLayout = Utils.castView(view, R.id.start_layout, "field 'startLayout'", LinearLayout.class);
    startLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    // Views that have no click handler are found and type-checked in a single call and are not
    // remembered here for unbinding.
    target.startTxt = Utils.findRequiredViewAsType(source, R.id.start_time_txt, "field 'startTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.end_layout, "field 'endLayout' and method 'Click'");
    target.endLayout = Utils.castView(view, R.id.end_layout, "field 'endLayout'", LinearLayout.class);
    endLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    target.endTxt = Utils.findRequiredViewAsType(source, R.id.end_time_txt, "field 'endTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.titration_times_layout, "field 'titrationTimeLayout' and method 'Click'");
    target.titrationTimeLayout = Utils.castView(view, R.id.titration_times_layout, "field 'titrationTimeLayout'", LinearLayout.class);
    titrationTimesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    target.titrationTimeTxt = Utils.findRequiredViewAsType(source, R.id.titration_times_txt, "field 'titrationTimeTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.total_titration_layout, "field 'totalTtitrationLayout' and method 'Click'");
    target.totalTtitrationLayout = Utils.castView(view, R.id.total_titration_layout, "field 'totalTtitrationLayout'", LinearLayout.class);
    totalTitrationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    target.totalTitrationTxt = Utils.findRequiredViewAsType(source, R.id.total_titration_txt, "field 'totalTitrationTxt'", TextView.class);
    target.singleCalResultTxt = Utils.findRequiredViewAsType(source, R.id.single_titration_calculation_txt, "field 'singleCalResultTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.anti_chemical_time_layout, "field 'antiTimeLayout' and method 'Click'");
    target.antiTimeLayout = Utils.castView(view, R.id.anti_chemical_time_layout, "field 'antiTimeLayout'", LinearLayout.class);
    antiChemicalClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    target.antiChemTimeTxt = Utils.findRequiredViewAsType(source, R.id.anti_chemical_time_txt, "field 'antiChemTimeTxt'", TextView.class);
    target.plannumTxt = Utils.findRequiredViewAsType(source, R.id.plan_num_txt, "field 'plannumTxt'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.planLayout = Utils.findRequiredViewAsType(source, R.id.plan_layout, "field 'planLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickPlanActivity target = this.target;
    // Rejects a repeated unbind, because target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be freed even though the activity object outlives this
    // binding.
    target.previewImg = null;
    target.saveTxt = null;
    target.startLayout = null;
    target.startTxt = null;
    target.endLayout = null;
    target.endTxt = null;
    target.titrationTimeLayout = null;
    target.titrationTimeTxt = null;
    target.totalTtitrationLayout = null;
    target.totalTitrationTxt = null;
    target.singleCalResultTxt = null;
    target.antiTimeLayout = null;
    target.antiChemTimeTxt = null;
    target.plannumTxt = null;
    target.recyclerView = null;
    target.planLayout = null;

    // The anonymous listeners capture the activity, so each one is removed before its view
    // reference is dropped.
    addDeviceClickView.setOnClickListener(null);
    addDeviceClickView = null;
    planSetClickView.setOnClickListener(null);
    planSetClickView = null;
    startLayoutClickView.setOnClickListener(null);
    startLayoutClickView = null;
    endLayoutClickView.setOnClickListener(null);
    endLayoutClickView = null;
    titrationTimesClickView.setOnClickListener(null);
    titrationTimesClickView = null;
    totalTitrationClickView.setOnClickListener(null);
    totalTitrationClickView = null;
    antiChemicalClickView.setOnClickListener(null);
    antiChemicalClickView = null;
  }
}
