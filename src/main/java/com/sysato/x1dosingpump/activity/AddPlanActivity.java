/*
 * Collects one plan's time of day and volume and returns them to the caller when Save is pressed.
 * onCreate reads the extras and fills the two rows. It then wires three click handlers that share
 * the time and volume fields. The time row opens a 24-hour picker seeded from the current time.
 * The volume row opens an input dialog that checks the entry before storing it. Save reads both
 * fields and sends them back.
 */
package com.sysato.x1dosingpump.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.utils.AppUtil;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Adds (plan_set_type 1) or edits (plan_set_type 2) one dosing plan: a time of day and a volume.
 * Save returns RESULT_OK with "position" as given, "time" as HH:mm and "volume" in ml.
 */
public class AddPlanActivity extends BaseActivity {
    TextView saveTxt;
    LinearLayout timeLayout;
    TextView timeTxt;
    LinearLayout volumeLayout;
    TextView volumeTxt;

    Context mContext;
    int position;
    /**
     * Millilitres with one decimal; 0 until a volume is entered for a new plan.
     */
    double volume;
    String time;
    /**
     * The one decimal place applies only to display. For example, 12.34 is shown as "12.3ml".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_plan);
        mContext = this;
        // The separator is fixed to '.' so the text does not depend on the device locale. Under a
        // comma locale, 12.5 would otherwise show as "12,5ml".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);

        Intent intent = getIntent();
        // Any value other than 2, including a missing extra, gives the add title. The type changes
        // nothing else on this screen.
        if (intent.getIntExtra("plan_set_type", 1) == 2) {
            initMainToolBar(getString(R.string.edit_plan));
        } else {
            initMainToolBar(getString(R.string.lbl_add_plan));
        }
        // The position is not used here. It is only echoed back in the result so the caller can
        // tell which row was edited.
        position = intent.getIntExtra("position", 0);
        // When the extra is missing, volume stays 0 and the volume row is left blank by the check
        // below.
        volume = intent.getDoubleExtra("volume", 0);
        time = intent.getStringExtra("time");
        // A new plan starts at the current time.
        if (TextUtils.isEmpty(time)) {
            // The "HH:mm" pattern keeps the time in the form that the picker handler splits on
            // ':'.
            time = AppUtil.getCurrentTime("HH:mm");
        }

        saveTxt = findViewById(R.id.plan_set);
        timeLayout = findViewById(R.id.time_layout);
        timeTxt = findViewById(R.id.time_txt);
        volumeLayout = findViewById(R.id.volume_layout);
        volumeTxt = findViewById(R.id.volume_txt);
        saveTxt.setText(getString(R.string.save));
        saveTxt.setVisibility(View.VISIBLE);
        timeTxt.setText(time);
        if (volume > 0) {
            volumeTxt.setText(decimalFormat.format(volume) + "ml");
        }

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on time containing a ':' with whole numbers on both sides, which
                // both the extra and the picker's output are expected to give.
                int hour = Integer.parseInt(time.split(":")[0]);
                int minute = Integer.parseInt(time.split(":")[1]);
                // The final true asks for a 24-hour picker, which matches the HH:mm text.
                new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                        // Zero padding keeps the HH:mm form. For example, hour 7 and minute 5
                        // become "07:05".
                        time = String.format("%02d:%02d", hourOfDay, min);
                        timeTxt.setText(time);
                    }
                }, hour, minute, true).show();
            }
        });

        volumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(mContext, 3);
                rxDialogEditSureCancel.setTitle(getString(R.string.plan_volume));
                rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = rxDialogEditSureCancel.getEditText().getText().toString();
                        // A lone "." is rejected here because Double.parseDouble(".") would throw
                        // NumberFormatException.
                        if (TextUtils.isEmpty(value) || value.equals(".")) {
                            showToast(mContext, getString(R.string.value_is_num));
                            return;
                        }
                        // Rejecting zero means any accepted entry leaves volume above 0. The save
                        // check can then only fail when no volume was ever entered.
                        if (Double.parseDouble(value) == 0) {
                            showToast(mContext, getString(R.string.value_is_zero_));
                            return;
                        }
                        // The plan register holds tenths of a ml, so 6500 ml keeps it in 16 bits.
                        if (Double.parseDouble(value) > 6500) {
                            showToast(mContext, getString(R.string.value_is_large_then_6500));
                            return;
                        }
                        // The parsed value is stored without rounding. For example, 12.34 is
                        // returned as 12.34 even though the row shows "12.3ml".
                        volume = Double.parseDouble(value);
                        volumeTxt.setText(decimalFormat.format(volume) + "ml");
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.show();
            }
        });

        saveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An edited plan that arrives with a positive volume can be saved without opening
                // the volume dialog again.
                if (volume == 0) {
                    showToast(mContext, getString(R.string.input_can_not_null));
                    return;
                }
                Intent data = new Intent();
                data.putExtra("position", position);
                data.putExtra("time", time);
                data.putExtra("volume", volume);
                // The result must be set before finish for the calling screen to receive it in its
                // result callback.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
