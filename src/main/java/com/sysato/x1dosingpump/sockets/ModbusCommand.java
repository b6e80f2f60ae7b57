package com.sysato.x1dosingpump.sockets;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's copy of the pump's Modbus registers and the queue of commands still to send.
 * valueHold[i] and valueCoil[i] travel at Modbus address i + 1. A command is "slave fn index" or
 * "slave fn index count" (count 1 when absent); ReadWriteUilt turns the first one into a frame and
 * removes it when its reply is stored.
 */
public class ModbusCommand {
    private static ModbusCommand instance;

    /**
     * CRC-16/Modbus of the last Funct_CRC16 call, sent low byte first.
     */
    public static byte CRC16L;
    public static byte CRC16H;

    /**
     * Holding registers 0..51, the 52 the device screen reads on connect.
     */
    public int[] valueHold = new int[52];
    /**
     * Coils 0..2: flash the light, time sync state, set after every change.
     */
    public int[] valueCoil = new int[3];
    public List<String> cmdList = new ArrayList<>();

    public static ModbusCommand getInstance() {
        if (instance == null) {
            instance = new ModbusCommand();
        }
        return instance;
    }

    public void addCommand(String cmd) {
        cmdList.add(cmd);
    }

    public void clearCommand() {
        cmdList.clear();
    }

    /**
     * CRC-16/Modbus (init 0xFFFF, reflected polynomial 0xA001) of the first len bytes of buf,
     * left in CRC16L and CRC16H.
     */
    public static void Funct_CRC16(byte[] buf, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        CRC16L = (byte) (crc & 0xFF);
        CRC16H = (byte) ((crc >> 8) & 0xFF);
    }
}
