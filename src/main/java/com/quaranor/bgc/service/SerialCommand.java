/*
 * Buffers one command's payload in a fixed 512-byte array with an append position len and a read
 * position pos. Writers append bytes or little-endian words at len; readers consume from pos and
 * throw IOException when fewer bytes remain than requested. getBytes wraps the payload into a
 * frame for sending, and checkFinished lets a parser confirm it consumed the whole payload.
 */
package com.quaranor.bgc.service;

import java.io.IOException;
import java.nio.charset.Charset;

public class SerialCommand {
    public static final int MAX_SIZE = 512;
    public static final byte START_BYTE = 62;

    public static final int CMD_READ_PARAMS = 82;
    public static final int CMD_WRITE_PARAMS = 87;
    public static final int CMD_REALTIME_DATA = 68;
    public static final int CMD_BOARD_INFO = 90;
    public static final int CMD_CALIB_ACC = 65;
    public static final int CMD_CALIB_GYRO = 103;
    public static final int CMD_CALIB_EXT_GAIN = 71;
    public static final int CMD_USE_DEFAULTS = 70;
    public static final int CMD_CALIB_POLES = 80;
    public static final int CMD_RESET = 114;
    public static final int CMD_WRITE_LICENSE = 76;
    public static final int CMD_ACTIVATE = 97;
    public static final int CMD_GET_HOTP_KEY = 72;
    public static final int CMD_CALIB_OFFSET = 79;
    public static final int CMD_CALIB_BAT = 66;
    public static final int CMD_MOTORS_ON = 77;
    public static final int CMD_MOTORS_OFF = 109;
    public final int id;
    public byte[] data = null;
    public int pos;
    public int len;

    public SerialCommand(int id) {
        this(id, 0);
    }

    /**
     * pos and len start at 0, so a new command is empty and ready for writes.
     */
    public SerialCommand(int id, int size) {
        this.id = id;

        data = new byte[MAX_SIZE];
        pos = 0;
        len = 0;
    }

    /**
     * Rewinds only the read position, so the same payload can be parsed again.
     */
    public void startReading() {
        this.pos = 0;
    }

    public byte[] getBytes() {
        // The header checksum covers only id and len; the payload has its own checksum in the last
        // byte.
        Checksum cs = new Checksum();
        cs.update(this.id);
        cs.update(this.len);

        // The frame is start byte, id, len, header checksum, payload, payload checksum; for
        // example, id 68 with no payload gives the 5 bytes 62, 68, 0, 68, 0.
        byte[] buf = new byte[this.len + 5];
        buf[0] = START_BYTE;
        buf[1] = (byte) this.id;
        buf[2] = (byte) this.len;
        buf[3] = (byte) cs.get();

        System.arraycopy(this.data, 0, buf, 4, this.len);

        buf[(buf.length - 1)] = (byte) new Checksum(this.data, this.len).get();
        return buf;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append((char) this.id);
        sb.append(" [").append(Integer.toHexString(this.id)).append(",").append(this.len).append("] [");
        for (int i = 0; i < this.len; i++) {
            sb.append(Integer.toHexString(this.data[i] & 0xFF));
            sb.append(" ");
        }
        sb.append("] ").append(Integer.toHexString(new Checksum(this.data, this.len).get()));
        return sb.toString();
    }

    public int readByte() throws IOException {
        if (this.pos < this.len) {
            // Returns 0 to 255, while readByteSigned gives -128 to 127 for the same byte.
            return this.data[(this.pos++)] & 0xFF;
        }
        throw new IOException("Limit reached!");
    }

    public int readByteSigned() throws IOException {
        if (this.pos < this.len) {
            return this.data[(this.pos++)];
        }
        throw new IOException("Limit reached!");
    }

    public int readWord() throws IOException {
        if (this.pos + 2 <= this.len) {
            // Low byte first, and the high byte keeps its sign, so bytes 0x34, 0xFF give 52 - 256
            // = -204.
            return (this.data[(this.pos++)] & 0xFF) + (this.data[(this.pos++)] << 8);
        }
        throw new IOException("Limit reached!");
    }

    public int readWordUnsigned() throws IOException {
        if (this.pos + 2 <= this.len) {
            // Both bytes are read as unsigned, so 0x34, 0xFF give 0xFF34 = 65332.
            return (this.data[(this.pos++)] & 0xFF) + ((this.data[(this.pos++)] & 0xFF) << 8);
        }
        throw new IOException("Limit reached!");
    }

    public boolean readBoolean() throws IOException {
        // Only exactly 1 is true; 2 or more reads as false.
        return readByte() == 1;
    }

    public String readString() throws IOException {
        // The length byte is consumed even when the string then doesn't fit and the method throws.
        int size = readByte();

        if (this.pos + size <= this.len) {
            String s = new String(this.data, this.pos, size, Charset.forName("ISO-8859-1"));

            this.pos += size;

            return s;
        }

        throw new IOException("Limit reached!");
    }

    public void read(byte[] buf) throws IOException {
        // Copies exactly buf.length bytes or none.
        if (this.pos + buf.length <= this.len) {
            System.arraycopy(this.data, this.pos, buf, 0, buf.length);

            this.pos += buf.length;
            return;
        }

        throw new IOException("Limit reached!");
    }

    public void write(byte[] buf) throws IOException {
        // Appends as one block: a buffer that doesn't fit entirely is rejected and len stays
        // unchanged.
        if (this.len + buf.length <= this.data.length) {
            System.arraycopy(buf, 0, this.data, this.len, buf.length);

            this.len += buf.length;
            return;
        }

        throw new IOException("Buffer oferflow!");
    }

    public void writeByte(int val) throws IOException {
        if (this.len < this.data.length) {
            this.data[(this.len++)] = (byte) (val & 0xFF);
            return;
        }

        throw new IOException("Buffer oferflow!");
    }

    public void writeByteSigned(int val) throws IOException {
        if (this.len < this.data.length) {
            this.data[(this.len++)] = (byte) val;
            return;
        }

        throw new IOException("Buffer oferflow!");
    }

    public void writeWord(int val) throws IOException {
        if (this.len + 2 <= this.data.length) {
            this.data[(this.len++)] = (byte) (val & 0xFF);
            // High byte second, matching readWord, so 300 is written as 0x2C, 0x01.
            this.data[(this.len++)] = (byte) (val >> 8 & 0xFF);
            return;
        }

        throw new IOException("Buffer oferflow!");
    }

    public void writeBoolean(boolean val) throws IOException {
        writeByte(val ? 1 : 0);
    }

    public int getBytesAvailable() {
        return this.len - this.pos;
    }

    public int getChecksum() {
        // Gives the same value as the last byte of getBytes.
        return new Checksum(this.data, this.len).get();
    }

    public void checkFinished() throws IOException {
        // Parsers call this last, so a payload longer than expected fails instead of being
        // ignored.
        if (getBytesAvailable() != 0)
            throw new IOException("Wrong command format: left " + getBytesAvailable() + " bytes");
    }
}
