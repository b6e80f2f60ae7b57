/*
 * Backs an ExpandableListView of devices, where each inner list of groupList is one group and each
 * DeviceInfoModel in it is one child row. A group header shows the first device's group name, or
 * the localized default-group label when that name is empty, followed by the device count. Rows
 * reuse their views through holder objects kept in the view tag. Taps on a row body or its expand
 * icon are not handled here; they are passed as a (group, child) position pair to the ClickResult
 * given to the constructor.
 */
package com.sysato.x1dosingpump.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.model.DeviceInfoModel;
import com.sysato.x1dosingpump.utils.SharePreferenceUtil;

import java.util.ArrayList;

public class ExpandAdapter extends BaseExpandableListAdapter {
    Activity mContext;
    LayoutInflater layoutInflater;
    /**
     * The outer index is the group position and the inner index is the child position; the adapter
     * reads this list live, so caller edits show only after notifyDataSetChanged.
     */
    ArrayList<ArrayList<DeviceInfoModel>> groupList;
    SharePreferenceUtil spUtil=null;
    ClickResult clickResult;

    public ExpandAdapter(Activity activity, ArrayList<ArrayList<DeviceInfoModel>> mGroupList, ClickResult clickResult) {
        this.mContext = activity;
        this.groupList = mGroupList;
        this.layoutInflater = LayoutInflater.from(mContext);
        spUtil = new SharePreferenceUtil(mContext, "sp_name");
        this.clickResult=clickResult;
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, so child ids repeat across groups; hasStableIds returning false
     * tells the list not to rely on them surviving data changes.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder = null;

        // A new view is inflated only when there is no recycled one, and its TextView is cached in
        // the tag so recycled headers skip findViewById.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = layoutInflater.inflate(R.layout.view_chananel_list_group, null);

            holder.txtview = convertView.findViewById(R.id.group_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The label needs the group's first device, so an empty group is left unlabelled; for
        // example, three devices whose group is "Tank" give "Tank  (3)".
        if (groupList.size() > 0 && groupList.get(groupPosition).size() > 0) {
            // A null or empty group name falls back to the localized default-group label, while
            // the count is still appended.
            if(TextUtils.isEmpty(groupList.get(groupPosition).get(0).getGroup())){
                holder.txtview.setText(mContext.getString(R.string.default_group) + "  (" + groupList.get(groupPosition).size() + ")");
            }else{
                holder.txtview.setText(groupList.get(groupPosition).get(0).getGroup() + "  (" + groupList.get(groupPosition).size() + ")");
            }
        }
        return convertView;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;

        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = layoutInflater.inflate(R.layout.device_list_item_layout, null);
            holder.expandImg = convertView.findViewById(R.id.expand_img);
            holder.snTxt = convertView.findViewById(R.id.device_sn_txt);
            holder.nameTxt = convertView.findViewById(R.id.device_name_txt);
            holder.linearLayout = convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Positions outside the current data leave the row unbound instead of throwing.
        if (groupList.size() > groupPosition && groupList.get(groupPosition).size() > childPosition) {
            holder.snTxt.setText(groupList.get(groupPosition).get(childPosition).getSn());
            holder.nameTxt.setText(groupList.get(groupPosition).get(childPosition).getName());

            // Both listeners are set again on every bind so a recycled row reports its current
            // positions, not those of the row it was first built for.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickResult.toNext(groupPosition,childPosition);
                }
            });
            holder.expandImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickResult.expandClick(groupPosition,childPosition);
                }
            });
        }
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {

        TextView txtview;

    }

    class ChildViewHolder {
        TextView snTxt;
        TextView nameTxt;
        ImageView expandImg;
        LinearLayout linearLayout;
    }
    /**
     * Receives positions only; the implementer resolves the device itself, for example through
     * getChild(groupPosition, childPosition).
     */
    public interface ClickResult{
        void expandClick(int groupPosition,int childPosition);
        void toNext( int groupPosition,int childPosition);
    }
}
