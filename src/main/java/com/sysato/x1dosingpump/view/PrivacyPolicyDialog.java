/*
 * Shows a privacy notice that back and outside taps cannot close, and stores the user's choice in
 * shared preferences. onCreate sets the layout and the window, creates the preference helper, then
 * calls initView. initView wires the two buttons and turns two ranges of the notice text into
 * tappable links, each opening UserProtocolActivity with a "type" extra of 1 or 2. Both buttons
 * store a "privacy" flag and close the dialog. The later button does so only when a listener was
 * given through setOnLater, and then calls it.
 */
package com.sysato.x1dosingpump.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.activity.UserProtocolActivity;
import com.sysato.x1dosingpump.utils.SharePreferenceUtil;

public class PrivacyPolicyDialog extends RxDialog implements View.OnClickListener {

    /**
     * Created in onCreate, so onClick relies on the dialog having been shown first.
     */
    private SharePreferenceUtil spUtil = null;
    private OnLaterListener onLater;
    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public PrivacyPolicyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width matches the screen; the height stays as the theme and layout set it.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        spUtil = new SharePreferenceUtil(getContext(), "sp_name");
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_later).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);

        TextView tvPrivacy = findViewById(R.id.tv_privacy);

        String str;
        String all;
        // The device language decides which fixed offsets mark the two link ranges: "zh" uses one
        // set and every other language uses the other.
        String language = getContext().getResources().getConfiguration().locale.getLanguage();
        str = getContext().getResources().getString(R.string.privacy_policies);
        // The notice is the privacy_policies string followed by privacy_personal. Every span
        // offset counts from the end of the first string, so the second string must be long
        // enough, because setSpan rejects a range that runs past the text.
        all = str + getContext().getResources().getString(R.string.privacy_personal);
        SpannableString spanableInfoFlicker = new SpannableString(all);
        ForegroundColorSpan privacy = new ForegroundColorSpan(getContext().getResources().getColor(R.color.emphasize_function));
        // For "zh" the first range runs from str.length()+5 to str.length()+20; otherwise it runs
        // from +11 to +43. The colour span and the clickable span below use exactly these bounds.
        spanableInfoFlicker.setSpan(privacy, str.length() + (language.equals("zh") ? 5 : 11), str.length() + (language.equals("zh") ?  20 : 43), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanableInfoFlicker.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                getContext().startActivity(new  Intent(getContext(), UserProtocolActivity.class).putExtra("type", 1));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, str.length() + (language.equals("zh") ? 5 : 11), str.length() + (language.equals("zh") ?  20 : 43), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan pp = new ForegroundColorSpan(getContext().getResources().getColor(R.color.emphasize_function));
        // The second range runs from +21 to +34 for "zh" and from +46 to +70 otherwise; its link
        // opens the protocol page with type 2.
        spanableInfoFlicker.setSpan(pp, str.length() + (language.equals("zh") ? 21 : 46), str.length() + (language.equals("zh") ?  34 : 70), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanableInfoFlicker.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                getContext().startActivity(new  Intent(getContext(), UserProtocolActivity.class).putExtra("type", 2));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, str.length() + (language.equals("zh") ? 21 : 46), str.length() + (language.equals("zh") ?  34 : 70), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPrivacy.setText(spanableInfoFlicker);

        // 使链接可点击
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_later :
                // Without a listener the later button does nothing and the dialog stays open.
                if (null != onLater) {
                    // Later stores true and agree stores false under the "privacy" key in the
                    // "sp_name" preferences.
                    spUtil.putBoolean("privacy", true);
                    dismiss();
                    // onBack runs after dismiss, so the dialog is already closing when the
                    // callback acts.
                    onLater.onBack();
                }
                break;
            case R.id.tv_agree :
                spUtil.putBoolean("privacy", false);
                dismiss();
        }
    }

    /**
     * The later button responds only after a listener has been set here.
     */
    public void setOnLater(OnLaterListener onLater) {
        this.onLater = onLater;
    }

    public interface OnLaterListener {
        void onBack();
    }
}
