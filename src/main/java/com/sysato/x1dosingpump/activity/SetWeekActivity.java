/*
 * Lets the user pick weekdays from a bitmask passed as the "weeks" extra and returns the choice as
 * a binary string plus a text list. The mask becomes seven flags shown by SelectWeekAdapter, with
 * entry 0 standing for the lowest bit. Tapping an item flips its flag, and Save turns the flags
 * back into result extras and finishes.
 */
package com.sysato.x1dosingpump.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.adapter.SelectWeekAdapter;

import java.util.ArrayList;
import java.util.List;

public class SetWeekActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    SelectWeekAdapter mAdapter;
    @BindView(R.id.plan_set)
    TextView saveTxt;
    int weekdays;
    /**
     * Seven flags, where index i stands for bit i of the mask.
     */
    List<Boolean> states=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_week_activity);
        ButterKnife.bind(this);
        initMainToolBar(getString(R.string.set_week));
        Intent intent =getIntent();
        weekdays = intent.getIntExtra("weeks",0);
        // Forces exactly 7 digits: 5 becomes "0000101", and a longer string, such as the 32 digits
        // of a negative value, keeps only its last 7.
        String weekStr=Integer.toBinaryString(weekdays);
        int strLen=weekStr.length();
        if (strLen<7){
            for (int i = 0; i <7-strLen; i++) {
                weekStr="0"+weekStr;
            }
        }
        if (strLen>7){
            weekStr = weekStr.substring(weekStr.length() - 7, weekStr.length());
        }
        saveTxt.setText(getString(R.string.save));
        saveTxt.setVisibility(View.VISIBLE);
        for (int i = 0; i <7; i++) {
            states.add(false);
        }
        for (int i = 0; i < weekStr.length(); i++) {
            char value = weekStr.charAt(i);
            if((value+"").equals("1")){
                // Digit i counts from the left, so 6-i maps the rightmost digit to index 0; for
                // "0000101", i=6 sets index 0 and i=4 sets index 2.
                states.set(6-i,true);
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SelectWeekAdapter(R.layout.view_set_week_adapter,null);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setNewData(states);
        saveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent();
                String weeks="";
                String week_destription="";
                // Walks from index 6 down to 0, so weeks comes out in the same digit order as the
                // incoming string, e.g. "0000101" when indexes 0 and 2 are selected.
                for (int i = states.size() - 1; i >= 0; i--) {
                    if (states.get(i)){
                        weeks=weeks+"1";
                        if (i==0){
                            // Each label goes in front of the text built so far; because the
                            // indexes run downward, the text ends up ordered from index 0 upward
                            // with a trailing separator.
                            week_destription = getString(R.string.one) + "、" +week_destription;
                        }else if (i==1){
                            week_destription =getString(R.string.two) + "、" +week_destription;
                        }else if (i==2){
                            week_destription =getString(R.string.three) + "、" +week_destription;
                        }else if (i==3){
                            week_destription =getString(R.string.four) + "、" +week_destription;
                        }else if (i==4){
                            week_destription =getString(R.string.five) + "、" +week_destription;
                        }else if (i==5){
                            week_destription =getString(R.string.six) + "、" +week_destription;
                        }else if (i==6){
                            week_destription =getString(R.string.week_seven) + "、" +week_destription;
                        }
                    }else {
                        weeks=weeks+"0";
                    }
                }
                // Drops the last 、; with nothing selected the text stays empty and weeks is
                // "0000000".
                if (week_destription.length()>0&&(week_destription.substring(week_destription.length() - 1, week_destription.length()).equals("、") )) {
                    week_destription = week_destription.substring(0, week_destription.length() - 1);
                }
                intent.putExtra("week_binary",weeks);
                intent.putExtra("week_destription",week_destription);
                setResult(RESULT_OK,intent);
                finish();

            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int postion) {
                // Flips the tapped item and hands the same list back to refresh the rows.
                states.set(postion,!states.get(postion));
                mAdapter.setNewData(states);
            }
        });
    }
}
