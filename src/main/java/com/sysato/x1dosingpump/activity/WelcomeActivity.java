/*
 * Splash screen that waits 800 ms, then opens the guide on first use or the main screen otherwise,
 * and finishes itself. It also checks, through reflection on AppOpsManager, whether op 24 is
 * allowed. That check runs when results for request codes 11 and 12 come back, and both outcomes
 * still move on to the next screen.
 */
package com.sysato.x1dosingpump.activity;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.utils.SharePreferenceUtil;

import java.lang.reflect.Method;

public class WelcomeActivity extends BaseActivity {
    SharePreferenceUtil spUtil;
    Handler wHandler;
    /**
     * Delay in ms before leaving the splash screen.
     */
    int START_DELAY = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        init();
    }

    private void init() {
        spUtil = new SharePreferenceUtil(WelcomeActivity.this, "sp_name");
        wHandler = new Handler();
        // Posted on wHandler so onDestroy can cancel it if the user leaves first.
        wHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    toNextActivity();
            }
        }, START_DELAY);

    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isFloatWindowOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 the answer comes from checkOp.
            return checkOp(context, 24); // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
        } else {
            // Before API 19 it only tests one bit of the application flags, 134217728 (1<<27).
            return ((context.getApplicationInfo().flags & 134217728) == 134217728);
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkOp(int, int, String) is looked up by reflection on the manager's runtime
                // class and called with this app's package name; the result counts as allowed only
                // if it equals MODE_ALLOWED, and any lookup or call failure returns false.
                Class clazz = Class.forName(manager.getClass().getName());
                Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(),
                        context.getPackageName());
                Log.e("rock"," property: " + property );
                return AppOpsManager.MODE_ALLOWED == property;
            } catch (Exception e) {
                Log.i(TAG, "Exception:" + e);
                e.printStackTrace();
                return false;
            }
        } else {
            Log.e("rock", "Below API 19 cannot invoke!");
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For codes 11 and 12 the app moves on either way, and a toast reports when the check
        // fails; other codes are ignored.
        if (requestCode == 11){
            if(isFloatWindowOpAllowed(this)){
                toNextActivity();
            }else{
                toNextActivity();
                Toast.makeText(this,getString(R.string.open_failed),Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 12){
            if (isFloatWindowOpAllowed(this)) {
                toNextActivity();
            } else {
                Toast.makeText(this, getString(R.string.open_failed), Toast.LENGTH_SHORT).show();
                toNextActivity();
            }
        }


    }

    private void toNextActivity() {
        Intent intent = new Intent();
        // A start status of 0 sends the user to GuideActivity, and any other value sends them to
        // MainActivity.
        if (spUtil.getStartStatus() == 0) {
            intent.setClass(this, GuideActivity.class);
        }
        else{
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null token removes every pending callback, including the delayed navigation.
        wHandler.removeCallbacksAndMessages(null);
    }

}
