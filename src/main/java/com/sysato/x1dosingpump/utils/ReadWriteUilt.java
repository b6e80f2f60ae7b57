package com.sysato.x1dosingpump.utils;

import com.sysato.x1dosingpump.sockets.ModbusCommand;

/**
 * Builds the Modbus RTU frame of the first queued command and stores the pump's reply to it.
 * Register and coil index i goes out as address i + 1; the CRC is appended low byte first.
 */
public class ReadWriteUilt {

    /**
     * The frame of the first queued command, with write values taken from valueHold / valueCoil,
     * or an empty array when nothing is queued. The command stays queued until saveData stores
     * its reply.
     */
    public static byte[] getbytes(ModbusCommand mc) {
        if (mc.cmdList.isEmpty()) {
            return new byte[0];
        }
        int[] cmd = parse(mc.cmdList.get(0));
        int fn = cmd[1];
        int index = cmd[2];
        int count = cmd[3];
        int address = index + 1;
        byte[] frame;
        if (fn == 0x10) {
            frame = new byte[9 + count * 2];
            frame[4] = (byte) (count >> 8);
            frame[5] = (byte) count;
            frame[6] = (byte) (count * 2);
            for (int i = 0; i < count; i++) {
                frame[7 + i * 2] = (byte) (mc.valueHold[index + i] >> 8);
                frame[8 + i * 2] = (byte) mc.valueHold[index + i];
            }
        } else {
            frame = new byte[8];
            int value = count;
            if (fn == 0x05) {
                value = mc.valueCoil[index] != 0 ? 0xFF00 : 0x0000;
            } else if (fn == 0x06) {
                value = mc.valueHold[index];
            }
            frame[4] = (byte) (value >> 8);
            frame[5] = (byte) value;
        }
        frame[0] = (byte) cmd[0];
        frame[1] = (byte) fn;
        frame[2] = (byte) (address >> 8);
        frame[3] = (byte) address;
        ModbusCommand.Funct_CRC16(frame, frame.length - 2);
        frame[frame.length - 2] = ModbusCommand.CRC16L;
        frame[frame.length - 1] = ModbusCommand.CRC16H;
        return frame;
    }

    /**
     * Stores a reply to the first queued command and removes that command. Returns 2 when
     * commands remain, 1 when the queue is now empty, and 0, changing nothing, for a frame that
     * does not answer it (bad CRC, exception reply, reply to another command).
     */
    public static int saveData(byte[] data, ModbusCommand mc) {
        if (data == null || data.length < 5 || mc.cmdList.isEmpty()) {
            return 0;
        }
        int len = data.length;
        ModbusCommand.Funct_CRC16(data, len - 2);
        if (data[len - 2] != ModbusCommand.CRC16L || data[len - 1] != ModbusCommand.CRC16H) {
            return 0;
        }
        int[] cmd = parse(mc.cmdList.get(0));
        int fn = cmd[1];
        int index = cmd[2];
        int count = cmd[3];
        if ((data[0] & 0xFF) != cmd[0] || (data[1] & 0xFF) != fn) {
            return 0;
        }
        if (fn == 0x03 || fn == 0x01) {
            int bytes = fn == 0x03 ? count * 2 : (count + 7) / 8;
            if ((data[2] & 0xFF) != bytes || len != bytes + 5) {
                return 0;
            }
            for (int i = 0; i < count; i++) {
                if (fn == 0x03) {
                    mc.valueHold[index + i] = ((data[3 + i * 2] & 0xFF) << 8) | (data[4 + i * 2] & 0xFF);
                } else {
                    mc.valueCoil[index + i] = (data[3 + i / 8] >> (i % 8)) & 1;
                }
            }
        } else if (len != 8 || (((data[2] & 0xFF) << 8) | (data[3] & 0xFF)) != index + 1) {
            return 0;
        }
        mc.cmdList.remove(0);
        return mc.cmdList.isEmpty() ? 1 : 2;
    }

    /**
     * "slave fn index [count]" as {slave, fn, index, count}, count 1 when absent.
     */
    private static int[] parse(String cmd) {
        String[] parts = cmd.trim().split("\\s+");
        int[] values = {0, 0, 0, 1};
        for (int i = 0; i < parts.length && i < 4; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }
}
