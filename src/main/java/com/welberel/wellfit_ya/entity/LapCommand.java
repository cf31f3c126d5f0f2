/*
 * Tracks a lap number and a start or stop state, and converts them to and from a four-byte
 * message. setE0 loads the state from a received message, toBytes builds one to send, and
 * toNextStatus and toNextLap step the state locally. lap counts from 1 here but travels as a
 * zero-based value.
 */
package com.welberel.wellfit_ya.entity;

import com.welberel.wellfit_ya.util.ByteUtil;

public class LapCommand {
    private LapStatus status;
    private int lap;

    public LapCommand() {
        status = LapStatus.STOP;
        lap = 1;
    }

    /**
     * Reads data[2] through ByteUtil.toInt as a zero-based lap and adds 1. A data[3] of exactly 1
     * means START, and any other value means STOP. The array needs at least four entries, or
     * indexing throws ArrayIndexOutOfBoundsException.
     */
    public void setE0(byte[] data) {
        lap = ByteUtil.toInt(data[2]) + 1;

        boolean value = false;
        if (data[3] == 1) {
            value = true;
        }
        status = LapStatus.get(value);
    }

    public LapStatus getStatus() {
        return status;
    }

    public void setStatus(LapStatus status) {
        this.status = status;
    }

    /**
     * Flips between START and STOP; the lap number is left unchanged.
     */
    public void toNextStatus() {
        if (status == LapStatus.STOP) {
            status = LapStatus.START;
        } else {
            status = LapStatus.STOP;
        }

    }

    public void toNextLap() {
        ++lap;
    }

    public int getLap() {
        return lap;
    }

    public void setLap(int lap) {
        this.lap = lap;
    }

    /**
     * Byte 2 is the first byte ByteUtil.toBytes returns for lap minus 1, floored at 0, so lap 1
     * and lap 0 both go out as 0. Byte 3 is 1 for START and 0 otherwise, and the first two bytes
     * are fixed.
     */
    public byte[] toBytes() {
        byte[] cmds = {(byte) 0xE0, (byte) 0x28};

        byte lapByte = ByteUtil.toBytes(Math.max(lap - 1, 0))[0];

        byte statusByte = 0x00;
        if (status == LapStatus.STOP) {
            statusByte = 0x00;
        } else {
            statusByte = 0x01;
        }

        byte[] result = {cmds[0], cmds[1], lapByte, statusByte};
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("lap = ");
        builder.append(lap);
        builder.append(", status = ");
        builder.append(status);
        return builder.toString();
    }
}
