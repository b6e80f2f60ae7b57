/*
 * Menu screen that opens a tutorial or a legal text: each of four rows starts TutorialActivity
 * with an index or UserProtocolActivity with a type.
 */
package com.sysato.x1dosingpump.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sysato.x1dosingpump.R;

public class TutorialListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucentStatus(true);
        StatusBarLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_list);
        ButterKnife.bind(this);
        initMainToolBar(getString(R.string.tutorial));
    }

    /**
     * Row to target: rl_x1 gives index 0 and rl_p1 index 1 for TutorialActivity, while
     * rl_user_protocol gives type 1 (user agreement) and rl_privacy_policy type 2 (privacy
     * policy), the two values UserProtocolActivity checks.
     */
    @OnClick({R.id.rl_x1, R.id.rl_privacy_policy, R.id.rl_p1,R.id.rl_user_protocol})
    public void Click(View view) {
        switch (view.getId()) {
            case R.id.rl_x1:
                startActivity(new Intent(this, TutorialActivity.class).putExtra("index", 0));
                break;
            case R.id.rl_p1:
                startActivity(new Intent(this, TutorialActivity.class).putExtra("index", 1));
                break;
            case R.id.rl_user_protocol:
                startActivity(new Intent(this, UserProtocolActivity.class).putExtra("type", 1));
                break;
            case R.id.rl_privacy_policy:
                startActivity(new Intent(this, UserProtocolActivity.class).putExtra("type", 2));
                break;
        }
    }
}
