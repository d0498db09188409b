/*
 * Stand-in for the gimbal controller board: no real board exists on the machines this project is
 * built and tested on. It is not part of the program. It starts socat with a pseudo-terminal pair,
 * PREFIX0 for the program and PREFIX1 for itself, and answers the board's side of the protocol as
 * the program writes and reads it.
 *
 * java stubs/BoardStandIn.java [--prefix=/tmp/ttyBGC] [--identity=47] [--rc=ROLL,PITCH,YAW]
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class BoardStandIn {
    static final int RC_DATA_UNDEF = -8500;
    static final int BLOCK_SIZE = 103;

    static int identity = 0x2F;
    static int[] rc = {RC_DATA_UNDEF, RC_DATA_UNDEF, RC_DATA_UNDEF};
    static byte[][] blocks = new byte[3][];
    static int battery = 0;
    static int frame = 0;
    static OutputStream out;

    public static void main(String[] args) throws Exception {
        String prefix = "/tmp/ttyBGC";
        for (String arg : args) {
            String value = arg.substring(arg.indexOf('=') + 1);
            if (arg.startsWith("--prefix=")) {
                prefix = value;
            } else if (arg.startsWith("--identity=")) {
                identity = Integer.parseInt(value);
            } else if (arg.startsWith("--rc=")) {
                String[] parts = value.split(",");
                for (int i = 0; i < 3; i++) {
                    rc[i] = Integer.parseInt(parts[i].trim());
                }
            } else {
                throw new IllegalArgumentException("Unknown option " + arg);
            }
        }
        for (int i = 0; i < 3; i++) {
            blocks[i] = initialBlock();
        }
        File own = new File(prefix + "1");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + prefix + "0",
                "pty,raw,echo=0,link=" + own).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        for (int i = 0; i < 100 && !own.exists(); i++) {
            Thread.sleep(50);
        }
        DataInputStream in = new DataInputStream(new FileInputStream(own));
        out = new FileOutputStream(own);
        System.out.println("Board stand-in ready, program port: " + prefix + "0");
        int b;
        while ((b = in.read()) != -1) {
            if (b == 90) {
                System.out.println("Received check byte 90");
                out.write(new byte[] {61, 90, (byte) identity, 63, 0});
            } else if (b == 62) {
                int id = in.read();
                int len = in.read();
                int headerSum = in.read();
                byte[] payload = new byte[len];
                in.readFully(payload);
                int payloadSum = in.read();
                if (((id + len) & 255) != headerSum || sum(payload) != payloadSum) {
                    System.out.println("Ignored frame " + id + " with a wrong checksum");
                    continue;
                }
                System.out.println("Received command " + id + " " + Arrays.toString(payload));
                answer(id, payload);
            }
            out.flush();
        }
    }

    /** The block that BoardParams.parse reads: every axis gets P, I, D, power and poles. */
    static byte[] initialBlock() {
        byte[] block = new byte[BLOCK_SIZE];
        for (int axis = 0; axis < 3; axis++) {
            byte[] pid = {12, 5, 8, 120, 0, 14};
            System.arraycopy(pid, 0, block, axis * 6, 6);
        }
        block[52] = 10; // rcDeadband
        return block;
    }

    static void answer(int id, byte[] payload) throws IOException {
        switch (id) {
            case 86: // board info: version, firmware word, debug, features word, id, license key
                send(86, new byte[] {30, (byte) 250, 0, 0, 3, 0, 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0});
                break;
            case 82: {
                byte[] reply = new byte[BLOCK_SIZE + 1];
                reply[0] = payload[0];
                System.arraycopy(blocks[payload[0]], 0, reply, 1, BLOCK_SIZE);
                send(82, reply);
                break;
            }
            case 87:
                blocks[payload[0]] = Arrays.copyOfRange(payload, 1, BLOCK_SIZE + 1);
                send(67, new byte[] {87});
                break;
            case 68:
                send(68, realtimeData());
                break;
            case 66:
                battery = (payload[0] & 255) + ((payload[1] & 255) << 8);
                send(67, new byte[] {66});
                break;
            case 70:
                blocks[payload[0]] = initialBlock();
                send(67, new byte[] {70});
                break;
            default:
                send(67, new byte[] {(byte) id});
        }
    }

    /** The 53 bytes that RealtimeData.parse reads; the angles move from frame to frame. */
    static byte[] realtimeData() {
        frame++;
        byte[] data = new byte[53];
        for (int i = 0; i < 6; i++) { // rcData words
            putWord(data, 20 + i * 2, i < 3 ? rc[i] : RC_DATA_UNDEF);
        }
        for (int i = 0; i < 3; i++) { // angle words
            putWord(data, 32 + i * 2, frame * (i + 1) % 3600);
        }
        putWord(data, 49, battery);
        data[51] = 1; // powered
        return data;
    }

    static void putWord(byte[] data, int pos, int value) {
        data[pos] = (byte) value;
        data[pos + 1] = (byte) (value >> 8);
    }

    static int sum(byte[] data) {
        int s = 0;
        for (byte b : data) {
            s += b & 255;
        }
        return s & 255;
    }

    static void send(int id, byte[] payload) throws IOException {
        byte[] frameBytes = new byte[payload.length + 5];
        frameBytes[0] = 62;
        frameBytes[1] = (byte) id;
        frameBytes[2] = (byte) payload.length;
        frameBytes[3] = (byte) (id + payload.length);
        System.arraycopy(payload, 0, frameBytes, 4, payload.length);
        frameBytes[frameBytes.length - 1] = (byte) sum(payload);
        out.write(frameBytes);
    }
}
