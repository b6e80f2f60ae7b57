/*
 * Butter Knife view binding for SetWeekActivity. It looks up the day list and the save text into
 * the activity's fields, and unbind clears them. A second unbind throws.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;

/**
 * Assigns SetWeekActivity's day list and the toolbar's save text from the layout.
 */
public class SetWeekActivity_ViewBinding implements Unbinder {
  private SetWeekActivity target;

  @UiThread
  public SetWeekActivity_ViewBinding(SetWeekActivity target) {
    // The window's decor view serves as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetWeekActivity_ViewBinding(SetWeekActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.saveTxt = Utils.findRequiredViewAsType(source, R.id.plan_set, "field 'saveTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetWeekActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.saveTxt = null;
  }
}
