/*
 * Butter Knife view binding for RemoveGroupActivity. The constructor writes the two required views
 * into the activity's fields. unbind nulls them and can run only once.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;

/**
 * Assigns RemoveGroupActivity's group list and "new group" row from the layout.
 */
public class RemoveGroupActivity_ViewBinding implements Unbinder {
  private RemoveGroupActivity target;

  @UiThread
  public RemoveGroupActivity_ViewBinding(RemoveGroupActivity target) {
    // The decor view is used as the root, so this must run after setContentView or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemoveGroupActivity_ViewBinding(RemoveGroupActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.addLayout = Utils.findRequiredViewAsType(source, R.id.add_layout, "field 'addLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoveGroupActivity target = this.target;
    // target is nulled below, so a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.addLayout = null;
  }
}
