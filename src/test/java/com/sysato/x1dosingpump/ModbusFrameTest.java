/*
 * Checks ReadWriteUilt against hand-written RTU frames: the bytes getbytes builds for each
 * function code, and how saveData accepts or rejects replies while it works through the queue.
 * Both tests use the shared ModbusCommand singleton, so setUp empties its queue and zeroes both
 * value arrays first.
 */
package com.sysato.x1dosingpump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.ReadWriteUilt;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** The app's Modbus RTU frames: what ReadWriteUilt sends for a queued command and what it keeps. */
public class ModbusFrameTest {
    ModbusCommand mc;

    @Before
    public void setUp() {
        mc = ModbusCommand.getInstance();
        mc.clearCommand();
        Arrays.fill(mc.valueHold, 0);
        Arrays.fill(mc.valueCoil, 0);
    }

    static byte[] hex(String s) {
        String[] parts = s.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Parsing to int and then casting keeps bytes above 0x7F, e.g. FF becomes -1, matching
            // what the code under test writes.
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    byte[] frameOf(String command) {
        mc.clearCommand();
        mc.addCommand(command);
        return ReadWriteUilt.getbytes(mc);
    }

    @Test
    public void eachFunctionGoesOutAtIndexPlusOneWithItsCrc() {
        // A read of 7 holding registers from index 7 goes out as address 0x0008 and count 0x0007,
        // then the CRC.
        assertArrayEquals(hex("01 03 00 08 00 07 85 CA"), frameOf("1 3 7 7"));
        assertArrayEquals(hex("01 01 00 02 00 01 5C 0A"), frameOf("1 1 1 1"));
        mc.valueCoil[2] = 1;
        assertArrayEquals(hex("01 05 00 03 FF 00 7C 3A"), frameOf("1 5 2"));
        mc.valueHold[12] = 0xFFFE;
        assertArrayEquals(hex("01 06 00 0D FF FE D8 79"), frameOf("1 6 12"));
        mc.valueHold[14] = (26 << 8) | 12;
        mc.valueHold[15] = (16 << 8) | 9;
        mc.valueHold[16] = (30 << 8) | 45;
        // Each register goes out as two bytes, e.g. 26 << 8 | 12 as 1A 0C, after byte count 06,
        // which is 3 registers times 2.
        assertArrayEquals(hex("01 10 00 0F 00 03 06 1A 0C 10 09 1E 2D D9 F4"), frameOf("1 16 14 3"));
        // getbytes leaves the command queued; nothing queued sends nothing.
        assertEquals(1, mc.cmdList.size());
        mc.clearCommand();
        assertEquals(0, ReadWriteUilt.getbytes(mc).length);
    }

    @Test
    public void repliesFillValuesAndChainUntilTheQueueIsEmpty() {
        mc.addCommand("1 3 7 7");
        mc.addCommand("1 1 1 1");
        mc.addCommand("1 16 14 3");
        // Byte count 0E is 14, the 7 registers of the first command, so the frame is 14 + 5 bytes
        // long.
        byte[] reply = hex("01 03 0E 00 01 03 E8 01 F4 01 F4 00 00 00 64 FF FE 06 9E");

        // Bad CRC, an exception reply, or the reply to another command: 0, nothing changes.
        byte[] badCrc = reply.clone();
        badCrc[badCrc.length - 1] ^= 1;
        assertEquals(0, ReadWriteUilt.saveData(badCrc, mc));
        // An exception reply carries function 0x83, not 3, so it fails the function check.
        assertEquals(0, ReadWriteUilt.saveData(hex("01 83 02 C0 F1"), mc));
        // A valid coil reply is still refused while the register read heads the queue.
        assertEquals(0, ReadWriteUilt.saveData(hex("01 01 01 01 90 48"), mc));
        assertEquals(3, mc.cmdList.size());
        assertEquals(0, mc.valueHold[8]);

        assertEquals(2, ReadWriteUilt.saveData(reply, mc));
        assertEquals(Arrays.asList(1, 1000, 500, 500, 0, 100, 0xFFFE),
                Arrays.asList(mc.valueHold[7], mc.valueHold[8], mc.valueHold[9], mc.valueHold[10],
                        mc.valueHold[11], mc.valueHold[12], mc.valueHold[13]));
        assertArrayEquals(hex("01 01 00 02 00 01 5C 0A"), ReadWriteUilt.getbytes(mc));
        // The coil reply has one data byte, 01, whose bit 0 goes to valueCoil[1], the command's
        // index.
        assertEquals(2, ReadWriteUilt.saveData(hex("01 01 01 01 90 48"), mc));
        assertEquals(1, mc.valueCoil[1]);
        // The multiple-write reply echoes address 0x000F (index 14 + 1) in 8 bytes and empties the
        // queue, so saveData returns 1.
        assertEquals(1, ReadWriteUilt.saveData(hex("01 10 00 0F 00 03 B0 0B"), mc));
        assertEquals(0, mc.cmdList.size());
    }
}
