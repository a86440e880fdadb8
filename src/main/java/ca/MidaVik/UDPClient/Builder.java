package ca.MidaVik.UDPClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class is responsible for creating packets to be sent to the Overseer.
 */
public class Builder {

    /**
     * Creates a command with no value or key. For example, get_pid command does not need a key or value
     * @param uID The client's UID
     * @param cmd Which command these instructions are for
     * @return a packet with size 49 bytes
     */
    public static byte[] packCommand(byte[] uID, byte cmd) {
        byte[] pack = new byte[49];

        for (int i = 0; i < 16; i++) {
            pack[i] = uID[i];
        }
        pack[16] = cmd;

        return pack;
    }

    /**
     * Creates a packet that contains no value. This packet is used for get and remove command packets.
     * @param uID The client's UID
     * @param cmd Which command these instructions are for
     * @param key The key to be used
     * @return a packet with size 49 bytes
     */
    public static byte[] packValueless(byte[] uID, byte cmd, String key) {
        byte[] pack = new byte[49];
        
        for (int i = 0; i < 16; i++) {
            pack[i] = uID[i];
        }
        pack[16] = cmd;
        for (int i = 0; i < 32 && i < key.length(); i++) {
            pack[17 + i] = key.getBytes()[i];
        }

        return pack;
    }

    public static byte[] packValuelessBytes(byte[] uID, byte cmd, byte[] key) {
        byte[] pack = new byte[49];
        
        for (int i = 0; i < 16; i++) {
            pack[i] = uID[i];
        }
        pack[16] = cmd;
        for (int i = 0; i < 32 && i < key.length; i++) {
            pack[17 + i] = key[i];
        }

        return pack;
    }

    public static byte[] packKeyInvalidValueFieldSize(byte[] uID, byte cmd, String key, short valueLength) {
        // valueLength is what the ValueLength field claims, but one byte less of value is actually sent
        // Example: valueLength = 79 => value length will actually be 78 (every byte in value is 127)
        int invalidValueFieldSize = valueLength - 1;
        byte[] pack = new byte[51 + invalidValueFieldSize];

        // Include UID
        for (int i = 0; i < 16; i++) {
            pack[i] = uID[i];
        }

        // Include command
        pack[16] = cmd;

        // Include key
        for (int i = 0; i < 32 && i < key.length(); i++) {
            pack[17 + i] = key.getBytes()[i];
        }

        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN).putShort(valueLength);
        byte[] ba = bb.array();
        pack[49] = ba[0];
        pack[50] = ba[1];

        // Fill invalidValueFieldSize bytes of value (the value length field says 79 chars even though the value field will have 78 chars in it)
        for (int i = 0; i < invalidValueFieldSize; i++) {
            pack[51 + i] = (byte) 0x7f;
        }

        return pack;
    }

    /**
     * Creates a put packet
     * @param uID The client's UID
     * @param cmd Which command these instructions are for
     * @param key The key
     * @param val The value to put associated with the key
     * @param bad true to write 0x7F 0x7F into the value length field instead of the real length
     * @return a packet of 52-10051 bytes, or null if the value length is invalid
     */
    public static byte[] packValued(byte[] uID, byte cmd, String key, String val, boolean bad) {
        byte[] valBytes = val.getBytes();

        // Check value length
        if (valBytes.length > 10000 || valBytes.length < 1) {
            System.err.println("Value length is invalid.");
            return null;
        }

        byte[] pack = new byte[51 + valBytes.length];

        // Include UID
        for (int i = 0; i < 16; i++) {
            pack[i] = uID[i];
        }

        // Include command
        pack[16] = cmd;

        // Include key
        for (int i = 0; i < 32 && i < key.length(); i++) {
            pack[17 + i] = key.getBytes()[i];
        }

        if (!bad){
        	ByteBuffer bb = ByteBuffer.allocate(2);
        	bb.order(ByteOrder.LITTLE_ENDIAN).putShort((short)valBytes.length);
        	byte[] ba = bb.array();
        	pack[49] = ba[0];
        	pack[50] = ba[1];
        } else {
            pack[49] = (byte)0x7F;
            pack[50] = (byte)0x7F;
        }



        for (int i = 0; i < 10000 && i < valBytes.length; i++) {
            pack[51 + i] = valBytes[i];
        }

        return pack;
    }

    public static byte[] packValuedBytes(byte[] uID, byte cmd, byte[] key, byte[] val, boolean bad) {
        byte[] pack = new byte[51 + val.length];

        // Include UID
        for (int i = 0; i < 16; i++) {
            pack[i] = uID[i];
        }

        // Include command
        pack[16] = cmd;

        // Include key
        for (int i = 0; i < 32 && i < key.length; i++) {
            pack[17 + i] = key[i];
        }

        if (!bad){
        	ByteBuffer bb = ByteBuffer.allocate(2);
        	bb.order(ByteOrder.LITTLE_ENDIAN).putShort((short)val.length);
        	byte[] ba = bb.array();
        	pack[49] = ba[0];
        	pack[50] = ba[1];
        } else {
            pack[49] = (byte)0x7F;
            pack[50] = (byte)0x7F;
        }



        for (int i = 0; i < val.length; i++) {
            pack[51 + i] = val[i];
        }

        return pack;
    }

    /**
     * Creates a packet with a full 10000 byte value filled with 0x7F.
     * @param uID The client's UID
     * @param cmd Which command these instructions are for
     * @param key The key
     * @param valueLength The length written into the value length field
     * @param bad true to write 0x7F 0x7F into the value length field instead of valueLength
     * @return a packet of 10051 bytes
     */
    public static byte[] packValuedLarge(byte[] uID, byte cmd, String key, short valueLength, boolean bad) {
        byte[] pack = new byte[51+10000];

        // Include UID
        for (int i = 0; i < 16; i++) {
            pack[i] = uID[i];
        }

        // Include command
        pack[16] = cmd;

        // Include key
        for (int i = 0; i < 32 && i < key.length(); i++) {
            pack[17 + i] = key.getBytes()[i];
        }

        if (!bad){
        	ByteBuffer bb = ByteBuffer.allocate(2);
        	bb.order(ByteOrder.LITTLE_ENDIAN).putShort(valueLength);
        	byte[] ba = bb.array();
        	pack[49] = ba[0];
        	pack[50] = ba[1];
        } else {
            pack[49] = (byte)0x7F;
            pack[50] = (byte)0x7F;
        }


        // Until the max value size, fill out the array with invalid characters
        for (int i = 0; i < 10000; i++) {
            pack[51 + i] = (byte)0x7F;
        }

        return pack;
    }
}
