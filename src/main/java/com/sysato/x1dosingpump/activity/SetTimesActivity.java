/*
 * Shows the pump's clock next to the phone's and sets the pump clock from the phone over BLE. On
 * creation it reads the date and time from holding registers 14 to 19 of the shared ModbusCommand,
 * parses them into longTime and runs one sync at once. A sync packs the phone time into registers
 * 14 to 16, queues a register write and a coil read, and sends the bytes. The indicate callback
 * then either sends the next queued bytes or restores the unpacked values. Two once-a-second loops
 * advance the pump display from longTime and refresh the phone display.
 */
package com.sysato.x1dosingpump.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.exception.BleException;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.AppUtil;
import com.sysato.x1dosingpump.utils.ReadWriteUilt;
import com.sysato.x1dosingpump.view.DialogWaiting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设置系统时间，每次进入时会自动同步一次手机时间
 */
public class SetTimesActivity extends BaseActivity {
    /**
     * Date parts of the latest sync; between timeSync and a reply with code 1, year holds the
     * two-digit form (full year minus 2000), and the callback adds 2000 back.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * Latest phone time text, written by the timer each second and parsed on a reply with code 1
     * to restart the pump clock display.
     */
    private String sysTime="";
    private String strFormat = "yyyy.MM.dd HH:mm:ss";
    /**
     * Pump clock in epoch milliseconds, which runnable advances by 1000 each second; it keeps its
     * previous value (0 on first creation) if a parse fails.
     */
    private long longTime=0;
    private ModbusCommand modbusCommand;
    private SimpleDateFormat sdf;
    @BindView(R.id.tv_firmware_date)
    TextView tvFirmwareDate;
    @BindView(R.id.tv_firmware_time)
    TextView tvFirmwareTime;
    DialogWaiting dialogWaiting;
    private CountDownTimer timer;
    private Handler handler = new Handler();
    private TextView tvDate;
    private TextView tvTime;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_times);
        ButterKnife.bind(this);
        tvDate = findViewById(R.id.tv_date);
        tvTime = findViewById(R.id.tv_time);
        dialogWaiting=new DialogWaiting(this, R.style.dialog_wating_style);
        sdf = new SimpleDateFormat(strFormat);
        initMainToolBar(getString(R.string.time_setting));
        modbusCommand=ModbusCommand.getInstance();
        year=modbusCommand.valueHold[14];
        month=modbusCommand.valueHold[15];
        day=modbusCommand.valueHold[16];
        tvFirmwareDate.setText(year+"."+month+"."+day);
        hour=modbusCommand.valueHold[17];
        minute=modbusCommand.valueHold[18];
        second=modbusCommand.valueHold[19];
        tvFirmwareTime.setText(hour+":"+minute+":"+second);
        try {
            // Joins the two label texts with a space so the result lines up with strFormat, and
            // seeds the ticking pump display from it.
            Date date = new SimpleDateFormat(strFormat).parse(tvFirmwareDate.getText().toString()+" "+tvFirmwareTime.getText().toString());
            longTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A sync runs on every entry, before the display loops start.
        timeSync();
        initData();
    }


    @OnClick(R.id.tv_sync)
    public void Click(View view) {
        switch (view.getId()) {
            case R.id.tv_sync:
                timeSync();
                break;
        }
    }

    /**
     * Builds one sync batch and sends its first bytes; the waiting dialog is dismissed in the
     * callback when a reply returns code 1.
     */
    private void timeSync(){
        dialogWaiting.show();
        dialogWaiting.dissmissDialog(10*1000);
        modbusCommand.clearCommand();
        // The device is given the phone time minus 3 s.
        Date date=new Date(System.currentTimeMillis()-3000);
        String strTime = sdf.format(date);
        //同步手机时间
        year=Integer.parseInt(strTime.split(" ")[0].split("\\.")[0])-2000;
        month=Integer.parseInt(strTime.split(" ")[0].split("\\.")[1]);
        day=Integer.parseInt(strTime.split(" ")[0].split("\\.")[2]);

        hour=Integer.parseInt(strTime.split(" ")[1].split(":")[0]);
        minute=Integer.parseInt(strTime.split(" ")[1].split(":")[1]);
        second=Integer.parseInt(strTime.split(" ")[1].split(":")[2]);
        //将年月日时分秒赋值
        modbusCommand.valueHold[14] = (year << 8)|month;
        modbusCommand.valueHold[15] = (day << 8)|hour;
        modbusCommand.valueHold[16] = (minute << 8)|second;
        modbusCommand.valueCoil[2]=1;
        // Modbus function 0x10 (write multiple registers), starting at register 14 for 3
        // registers, which are the three packed values set above.
        String writeRegisters = String.format("%d %d %d %d",
                1, 0x10, 14, 3);
        modbusCommand.addCommand(writeRegisters);
        // Modbus function 0x01 (read coils) is queued second; later queued bytes are sent from the
        // callback when a reply returns code 2.
        String readCoil = String.format("%d %d %d %d",
                1, 0x01, 0x01, 0x01);
        modbusCommand.addCommand(readCoil);
        byte[] data= ReadWriteUilt.getbytes(modbusCommand);
        Log.i("Rock","数据长度："+modbusCommand.cmdList.size());
        writeF(data);
    }

    private void initData() {
        // Integer.MAX_VALUE ms is about 24.8 days, so the 1000 ms ticks keep running until
        // onDestroy cancels the timer.
        timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same pattern as strFormat, so the callback can parse sysTime
                        // back into a Date.
                        sysTime = AppUtil.getCurrentTime("yyyy.MM.dd HH:mm:ss");
                        String[] timeArr = sysTime.split(" ");
                        tvDate.setText(timeArr[0]);
                        tvTime.setText(timeArr[1]);
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();

        // Starts the pump-clock loop one second after the phone-clock timer.
        handler.postDelayed(runnable, 1000);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposts before doing the work, so an exception below is caught and the loop
                // still runs the next second.
                SetTimesActivity.this.handler.postDelayed(this, 1000);
                longTime = longTime + 1000;
                String dateStr = sdf.format(longTime);
                String[] dateStrs = dateStr.split(" ");
                tvFirmwareDate.setText(dateStrs[0]);
                tvFirmwareTime.setText(dateStrs[1]);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both loops are stopped here; otherwise they would keep writing to the labels of a
        // destroyed activity.
        timer.cancel();
        handler.removeCallbacks(runnable);
    }

    /**
     * 自定义发送指令方法
     */
    public void writeF(byte[] data){
        // Every send on this screen goes through write with bleIndicateCallback, so all replies
        // reach the handler below.
        write(data,bleIndicateCallback);
    }

    /**
     * 接收指令方法
     */
    BleIndicateCallback bleIndicateCallback=new BleIndicateCallback() {
        @Override
        public void onIndicateSuccess() {

        }
        @Override
        public void onIndicateFailure(BleException exception) {

        }
        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Replies that arrive after the activity is destroyed are ignored.
            if (!isDestory){
                int retCode;//接收指令标志位
                // saveData receives each reply together with the shared ModbusCommand, and its
                // return code picks the branch: 1 ends the sync, 2 sends the next queued bytes,
                // and other values do nothing.
                retCode= ReadWriteUilt.saveData(data, modbusCommand);
                if (retCode==1){
                    if (dialogWaiting!=null){
                        dialogWaiting.dismiss();
                    }
                    try {
                        // Undoes the packing of registers 14 to 16 back into the six-register
                        // layout that onCreate reads, with the year widened by 2000, e.g. 24
                        // becomes 2024.
                        modbusCommand.valueHold[14]=year+2000;
                        modbusCommand.valueHold[15]=month;
                        modbusCommand.valueHold[16]=day;
                        modbusCommand.valueHold[17]=hour;
                        modbusCommand.valueHold[18]=minute;
                        modbusCommand.valueHold[19]=second;
                        // The pump display then restarts from the phone time of the latest tick.
                        Date date = new SimpleDateFormat(strFormat).parse(sysTime);
                        longTime = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else if(retCode==2){
                    Log.i("Rock","保存一组数据"+modbusCommand.cmdList.size());
                   // Sends only when getbytes returns a non-empty array.
                   byte[] nextData= ReadWriteUilt.getbytes(modbusCommand);
                   if (nextData!=null&&nextData.length>0){
                       writeF(nextData);
                   }
                }
            }

        }
    };

}
