/*
 * Fills MainActivity's view fields with views looked up by id, either in the window's decor view
 * or in a given root view, and sets them back to null on unbind. Every lookup is required: a
 * missing id or a view of the wrong class throws, naming the quoted field in the message. unbind
 * works once, because it clears target before nulling the fields and a second call finds it null.
 */
package com.sysato.x1dosingpump.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysato.x1dosingpump.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the whole window, so the layout must already be set on the activity when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup casts the found view to the given class; the quoted string only serves the error
    // message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.eListView = Utils.findRequiredViewAsType(source, R.id.expand_listview, "field 'eListView'", ExpandableListView.class);
    target.deviceLayout = Utils.findRequiredViewAsType(source, R.id.have_device_layout, "field 'deviceLayout'", LinearLayout.class);
    target.noDeviceLayout = Utils.findRequiredViewAsType(source, R.id.no_device_layout, "field 'noDeviceLayout'", LinearLayout.class);
    target.versionTxt = Utils.findRequiredViewAsType(source, R.id.version_txt, "field 'versionTxt'", TextView.class);
    target.addTxt = Utils.findRequiredViewAsType(source, R.id.plan_set, "field 'addTxt'", TextView.class);
    target.addDeviceHintTxt = Utils.findRequiredViewAsType(source, R.id.add_device_hint, "field 'addDeviceHintTxt'", TextView.class);
    target.addDviceImg = Utils.findRequiredViewAsType(source, R.id.add_device, "field 'addDviceImg'", ImageView.class);
    target.devicenumTxt = Utils.findRequiredViewAsType(source, R.id.binded_device_num_txt, "field 'devicenumTxt'", TextView.class);
    target.explanseImg = Utils.findRequiredViewAsType(source, R.id.explane_img, "field 'explanseImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind, or one after clearing, fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views be released while the activity object itself lives on.
    target.refreshLayout = null;
    target.eListView = null;
    target.deviceLayout = null;
    target.noDeviceLayout = null;
    target.versionTxt = null;
    target.addTxt = null;
    target.addDeviceHintTxt = null;
    target.addDviceImg = null;
    target.devicenumTxt = null;
    target.explanseImg = null;
  }
}
