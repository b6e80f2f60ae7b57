/*
 * Wires the four rows of TutorialListActivity to its Click method through ButterKnife and keeps
 * each view so unbind can detach its listener. The activity receives no field values, so unbinding
 * only nulls the target and removes the listeners.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;

public class TutorialListActivity_ViewBinding implements Unbinder {
  private TutorialListActivity target;

  private View rlX1View;

  private View rlP1View;

  private View rlUserProtocolView;

  private View rlPrivacyPolicyView;

  @UiThread
  public TutorialListActivity_ViewBinding(TutorialListActivity target) {
    // Searches from the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialListActivity_ViewBinding(final TutorialListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if a row is missing from the layout; one local view variable is
    // reused for all four rows, and each row is saved in its own field first.
    view = Utils.findRequiredView(source, R.id.rl_x1, "method 'Click'");
    rlX1View = view;
    // Debouncing drops quick repeat clicks, so a double tap opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_p1, "method 'Click'");
    rlP1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_protocol, "method 'Click'");
    rlUserProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_privacy_policy, "method 'Click'");
    rlPrivacyPolicyView = view;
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
    // Throws on a second call, because target is nulled just after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    rlX1View.setOnClickListener(null);
    rlX1View = null;
    rlP1View.setOnClickListener(null);
    rlP1View = null;
    rlUserProtocolView.setOnClickListener(null);
    rlUserProtocolView = null;
    rlPrivacyPolicyView.setOnClickListener(null);
    rlPrivacyPolicyView = null;
  }
}
