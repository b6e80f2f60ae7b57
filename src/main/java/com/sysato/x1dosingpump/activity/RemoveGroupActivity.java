/*
 * Moves one device, picked by the "mac" intent extra, into a group stored in the "groups" column
 * of the SQLite table. The list shows a default-group label at position 0, followed by each
 * distinct non-empty group name read from that table. Tapping an entry, or confirming a new name
 * in the dialog, updates the device's rows, sets RESULT_OK and finishes. An empty string in
 * "groups" stands for the default group. The database opened in onCreate is shared by every
 * handler and is released through the helper in onDestroy.
 */
package com.sysato.x1dosingpump.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.adapter.GroupAdapter;
import com.sysato.x1dosingpump.utils.AppUtil;
import com.sysato.x1dosingpump.utils.SQLiteHelper;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RemoveGroupActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.add_layout)
    LinearLayout addLayout;

    Activity mContext;
    GroupAdapter mAdapter;
    /**
     * Key of the rows to update; every write uses the where clause "mac=?" with this value.
     */
    String mac;
    /**
     * The device's current group from the intent. Null or empty means it is in the default group.
     */
    String group;
    /**
     * Index 0 holds the default-group label and the rest hold stored group names, so click
     * positions index straight into this list.
     */
    List<String> mList = new ArrayList<>();
    SQLiteDatabase sqLiteDatabase;
    SQLiteHelper sqLiteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_group);
        ButterKnife.bind(this);
        mContext = this;
        initMainToolBar(getString(R.string.move_group));
        mac = getIntent().getStringExtra("mac");
        group = getIntent().getStringExtra("groups");
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with no data; initData supplies the list after the database is open.
        mAdapter = new GroupAdapter(R.layout.view_group_adapter, null);
        recyclerView.setAdapter(mAdapter);

        sqLiteHelper = new SQLiteHelper(this);
        // The database must be opened before initData, which queries it.
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        initData();
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(mContext);
                rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.setTitle(getString(R.string.please_input_new_group_name));
                rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: an empty name first, then an AppUtil.getWordCount
                        // result below 2 or above 20. Each failure shows its own toast and leaves
                        // the dialog open.
                        String groupName = rxDialogEditSureCancel.getEditText().getText().toString();
                        if (TextUtils.isEmpty(groupName)) {
                            showToast(mContext, getString(R.string.name_is_null));
                            return;
                        } else if (AppUtil.getWordCount(groupName) < 2) {
                            showToast(mContext, getString(R.string.txt_length_large_then_1));
                            return;
                        } else if (AppUtil.getWordCount(groupName) > 20) {
                            showToast(mContext, getString(R.string.txt_length_large_then_20));
                            return;
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("groups", groupName);
                        String whereClause = "mac=?";
                        String[] whereArgs = {mac};
                        // Writes the typed name into every row with this mac, so the new group
                        // appears in this list the next time the screen opens.
                        sqLiteDatabase.update(SQLiteHelper.table_name, contentValues, whereClause, whereArgs);
                        // The result is set before finish so the caller sees RESULT_OK. The dialog
                        // is dismissed after finish is requested.
                        setResult(RESULT_OK);
                        showToast(mContext, getString(R.string.move_success));
                        finish();
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.show();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is the default-group entry, so selecting it clears the stored group.
                if (position == 0) {
                    // A null or empty current group already means the default group, so nothing is
                    // written and the screen stays open.
                    if (TextUtils.isEmpty(group)) {
                        showToast(mContext, getString(R.string.device_is_in_group));
                        return;
                    }
                    ContentValues contentValues = new ContentValues();
                    // The default group is written as an empty string. initData skips empty
                    // values, so this entry never appears twice.
                    contentValues.put("groups", "");
                    String whereClause = "mac=?";
                    String[] whereArgs = {mac};
                    sqLiteDatabase.update(SQLiteHelper.table_name, contentValues, whereClause, whereArgs);
                    setResult(RESULT_OK);
                    finish();
                    showToast(mContext, getString(R.string.move_success));
                } else {
                    // Selecting the group the device is already in only shows a toast. For
                    // example, with group "A", tapping "A" writes nothing.
                    if (group != null && group.equals(mList.get(position))) {
                        showToast(mContext, getString(R.string.device_is_in_group));
                        return;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("groups", mList.get(position));
                    String whereClause = "mac=?";
                    String[] whereArgs = {mac};
                    sqLiteDatabase.update(SQLiteHelper.table_name, contentValues, whereClause, whereArgs);
                    setResult(RESULT_OK);
                    finish();
                    showToast(mContext, getString(R.string.move_success));
                }
            }
        });
    }

    private void initData() {
        mList.add(getString(R.string.default_group));
        // Reads every row and column of the table, across all devices, to gather the group names.
        Cursor cursor = sqLiteDatabase.query(SQLiteHelper.table_name, null, null, null, null, null, null, null);
        // On an empty table moveToFirst returns false, and the list keeps only the default label.
        if (cursor.moveToFirst()){
            for (int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                // Null or empty group values are skipped because they mean the default group.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("groups")))) {
                    mList.add(cursor.getString(cursor.getColumnIndex("groups")));
                }
            }
        }
        cursor.close();
        // Several devices in one group would otherwise list that name once per device. The first
        // occurrence is kept, so the default label stays at index 0.
        removeDuplicateWithOrder(mList);
        // The click handler indexes mList, so it relies on the adapter showing this list in this
        // order.
        mAdapter.setNewData(mList);
    }

    /**
     * 删除ArrayList中重复元素，保持顺序
     */
    public static void removeDuplicateWithOrder(List list) {
        // HashSet.add returns false for an element already seen, so only first occurrences are
        // copied. For example, [D, A, B, A] becomes [D, A, B].
        Set set  = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        // The list is cleared and refilled in place so the caller's own reference holds the
        // result.
        list.clear();
        list.addAll(newList);
        System.out.println( " remove duplicate " + list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the helper also closes the database that every handler used.
        sqLiteHelper.close();
    }
}
