/*
 * Judges a raw reply against the layout above. A null array means no reply came. Every other check
 * first needs at least 17 bytes whose first 16 equal the request UID. chkValuedB also needs bytes
 * 17–18 to equal the expected string's byte count and the bytes after them to match that string.
 */
package ca.MidaVik.UDPClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Checks on a reply: UID (16 bytes), code (1 byte), then for a returned value
 * the value length (2 bytes, little-endian) and the value.
 */
public class Checks {

    public static boolean checkTimedOut(byte[] recv) {
        return recv == null;
    }

    static boolean hasUID(byte[] recv, byte[] uid) {
        return recv != null && recv.length >= 17 && Arrays.equals(recv, 0, 16, uid, 0, 16);
    }

    public static boolean chkValuelessB(byte[] recv, byte[] uid, byte code) {
        return hasUID(recv, uid) && recv[16] == code;
    }

    public static boolean chkValuedB(byte[] recv, byte[] uid, byte code, String value) {
        byte[] val = value.getBytes();
        return chkValuelessB(recv, uid, code) && recv.length >= 19 + val.length
                && ByteBuffer.wrap(recv, 17, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() == val.length
                && Arrays.equals(recv, 19, 19 + val.length, val, 0, val.length);
    }

    public static boolean isErrorCodeLarger(byte[] recv, byte[] uid, byte code) {
        // Masks the code to 0–255, so 0xC8 counts as 200 > 6 rather than -56.
        return hasUID(recv, uid) && (recv[16] & 0xFF) > code;
    }
}
