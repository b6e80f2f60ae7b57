/*
 * Shows a three-page swipeable introduction whose pages are inflated once and kept in a list that
 * the pager adapter hands out directly. The button on the third page stores a start status of 1
 * through the "sp_name" preferences, opens MainActivity and finishes this screen. The activity
 * registers itself as page-change listener, but all three callbacks are empty.
 */
package com.sysato.x1dosingpump.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    Button btnNext;
    List<View> guideListView;
    Context mContext;
    ViewPager viewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_guide);
        mContext = this;
        // Assigned before initView so the button listener created there has a preferences helper
        // to write to.
        spUtil = new SharePreferenceUtil(this, "sp_name");
        initView();
    }

    SharePreferenceUtil spUtil = null;

    private void initView() {
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        viewPager = findViewById(R.id.viewpager);

        guideListView = new ArrayList<View>();
        // Inflating with a null parent drops the root layout params from the XML; the pager lays
        // the pages out itself when it adds them.
        View view1 = inflater.inflate(R.layout.view_guide_fragment1, null);
        View view2 = inflater.inflate(R.layout.view_guide_fragment2, null);
        View view3 = inflater.inflate(R.layout.view_guide_fragment3, null);
        // Lookup works on the detached third page because findViewById searches that page's own
        // inflated hierarchy.
        btnNext = view3.findViewById(R.id.btn_next);

        guideListView.add(view1);
        guideListView.add(view2);
        guideListView.add(view3);

        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The last guide page's button marks the guide as seen and opens the main screen
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, MainActivity.class);
                spUtil.setStartStatus(1);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so Back from the main screen
                // does not return here.
                GuideActivity.this.finish();
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideListView.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the cached view; the list keeps it, so the same instance is re-added
            // when the page is created again.
            container.removeView(guideListView.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the page key, which is what isViewFromObject
            // relies on.
            container.addView(guideListView.get(position), 0);
            return guideListView.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because each page's key is its own view object.
            return (view == object);
        }

    }

}
