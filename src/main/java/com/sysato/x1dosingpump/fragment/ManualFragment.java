package com.sysato.x1dosingpump.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.exception.BleException;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.ReadWriteUilt;

/**
 * First page of the device screen. writeF sends the commands DeviceDetailActivity queues on
 * connect, one frame per reply, which fills valueHold for the other pages.
 */
public class ManualFragment extends BaseFragment {

    ModbusCommand modbusCommand = ModbusCommand.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_manual, null);
    }

    /**
     * 自定义发送指令方法
     */
    public void writeF(byte[] data) {
        write(data, bleIndicateCallback);
    }

    /**
     * 接收指令方法: saveData 2 sends the next queued frame, 1 ends the exchange.
     */
    BleIndicateCallback bleIndicateCallback = new BleIndicateCallback() {
        @Override
        public void onIndicateSuccess() {

        }

        @Override
        public void onIndicateFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            if (!isDestory) {
                int retCode = ReadWriteUilt.saveData(data, modbusCommand);
                if (retCode == 2) {
                    byte[] nextData = ReadWriteUilt.getbytes(modbusCommand);
                    if (nextData.length > 0) {
                        writeF(nextData);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Set first so replies and delayed writes that arrive late are dropped.
        isDestory = true;
        super.onDestroy();
    }
}
