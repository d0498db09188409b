/*
 * Keeps the latest telemetry frame from the board, using two preallocated instances as a double
 * buffer. parse fills whichever instance is not current and then makes it current, so
 * getRealtimeData callers see either the old frame or the finished new one. If a read or the final
 * length check throws, the swap is skipped and the previous frame stays current.
 */
package com.quaranor.bgc.object;

import com.quaranor.bgc.service.SerialCommand;

import java.io.IOException;
import java.util.Date;

public class RealtimeData {
    private static RealtimeData tmp1 = new RealtimeData();
    private static RealtimeData tmp2 = new RealtimeData();
    private static RealtimeData curRealtimeData = tmp1;

    public static final int RC_CHANNEL_ROLL = 0;
    public static final int RC_CHANNEL_PITCH = 1;
    public static final int RC_CHANNEL_YAW = 2;
    public static final int RC_CHANNEL_CMD = 3;
    public static final int RC_CHANNEL_FC_ROLL = 4;
    public static final int RC_CHANNEL_FC_PITCH = 5;

    public static final String[] RC_DATA_NAMES = {"RC_ROLL", "RC_PITCH", "RC_YAW", "RC_CMD", "EXT_FC_ROLL", "EXT_FC_PITCH"};

    public static final int RC_DATA_UNDEF = -8500;

    public Date regDate = new Date();

    // Data from board
    public int[] acc = new int[3];
    public int[] gyro = new int[3];
    public int[] debug = new int[4];
    /**
     * Each entry holds RC_DATA_UNDEF until a frame has been parsed into this instance.
     */
    public int[] rcData = new int[]{RC_DATA_UNDEF, RC_DATA_UNDEF, RC_DATA_UNDEF, RC_DATA_UNDEF, RC_DATA_UNDEF, RC_DATA_UNDEF};
    public int[] angle = new int[3];
    public int[] rc_angle = new int[3];

    public int cycleTime;
    public int i2cErrorCount;
    public int errorCode;
    public int bat_val;
    public boolean isPowered;
    public int curProfile;

    public static RealtimeData getRealtimeData() {
        return curRealtimeData;
    }

    public static RealtimeData parse(SerialCommand cmd) throws IOException {
        // Pick the spare buffer: when tmp1 is current, write into tmp2, and the other way round.
        RealtimeData tmp = (tmp1 == curRealtimeData ? tmp2 : tmp1);

        synchronized (tmp) {
            tmp.regDate = new Date();

            // Accelerometer and gyro words alternate per axis: acc0, gyro0, acc1, gyro1 and so on.
            for (int i = 0; i < 3; i++) {
                tmp.acc[i] = cmd.readWord();
                tmp.gyro[i] = cmd.readWord();
            }

            for (int i = 0; i < tmp.debug.length; i++) {
                tmp.debug[i] = cmd.readWord();
            }

            for (int i = 0; i < tmp.rcData.length; i++) {
                tmp.rcData[i] = cmd.readWord();
            }

            for (int i = 0; i < 3; i++) {
                tmp.angle[i] = cmd.readWord();
            }

            for (int i = 0; i < 3; i++) {
                tmp.rc_angle[i] = cmd.readWord();
            }

            tmp.cycleTime = cmd.readWord();
            tmp.i2cErrorCount = cmd.readWordUnsigned();
            tmp.errorCode = cmd.readByte();
            tmp.bat_val = cmd.readWord();
            tmp.isPowered = (cmd.readByte() > 0);
            tmp.curProfile = cmd.readByte();
        }

        // The payload must be exactly 53 bytes, 44 for the arrays and then 2, 2, 1, 2, 1 and 1 for
        // the scalars; any byte left over makes this throw before the swap.
        cmd.checkFinished();
        curRealtimeData = tmp;
        return tmp;
    }
}
