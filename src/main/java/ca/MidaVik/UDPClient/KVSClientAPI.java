/*
 * Turns each command into one request. The int overloads first pack key and value as 4-byte
 * little-endian arrays. request then picks a node at random, sends through a fresh Connector whose
 * UID tags the request, and closes it. The reply is sorted into one status: TIMEOUT, ERROR_UID,
 * ERROR_KVS with a decoded error code, or SUCCESS. A GET whose value does not fit the reply gets
 * WRONG_VALUE instead of SUCCESS, and only a GET has its value copied out.
 */
package ca.MidaVik.UDPClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Sends one request to a node picked at random from the list and classifies its reply.
 */
public class KVSClientAPI {

    private static final Random RAND = new Random();

    public static KVSResponse put(ArrayList<ServerNode> serverNodes, int key, int value) {
        return put(serverNodes, intToByte(key), intToByte(value));
    }

    public static KVSResponse put(ArrayList<ServerNode> serverNodes, byte[] key, byte[] value) {
        return request(serverNodes, KVSRequestType.PUT, key, value);
    }

    public static KVSResponse get(ArrayList<ServerNode> serverNodes, int key) {
        return get(serverNodes, intToByte(key));
    }

    public static KVSResponse get(ArrayList<ServerNode> serverNodes, byte[] key) {
        return request(serverNodes, KVSRequestType.GET, key, null);
    }

    public static KVSResponse remove(ArrayList<ServerNode> serverNodes, int key) {
        return remove(serverNodes, intToByte(key));
    }

    public static KVSResponse remove(ArrayList<ServerNode> serverNodes, byte[] key) {
        return request(serverNodes, KVSRequestType.REMOVE, key, null);
    }

    public static KVSResponse wipeout(ArrayList<ServerNode> serverNodes) {
        return request(serverNodes, KVSRequestType.WIPEOUT, null, null);
    }

    public static KVSResponse shutdown(ArrayList<ServerNode> serverNodes) {
        return request(serverNodes, KVSRequestType.SHUTDOWN, null, null);
    }

    public static KVSResponse invalid(ArrayList<ServerNode> serverNodes) {
        return request(serverNodes, KVSRequestType.INVALID, null, null);
    }

    /**
     * Least significant byte first, so 1 becomes {1, 0, 0, 0} and -5 becomes {-5, -1, -1, -1}.
     */
    public static byte[] intToByte(int i) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i).array();
    }

    /**
     * Reads the first 4 bytes as little-endian; a shorter array throws BufferUnderflowException.
     */
    public static int byteToInt(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static KVSResponse request(ArrayList<ServerNode> serverNodes, KVSRequestType type, byte[] key, byte[] value) {
        // The list must not be empty, since nextInt(0) throws.
        Connector c = new Connector(serverNodes.get(RAND.nextInt(serverNodes.size())));
        byte[] uid = c.getUID();
        byte[] recv;

        switch (type) {
            case PUT:
                recv = Command.putBytes(key, value, c);
                break;
            case GET:
                recv = Command.getBytes(key, c);
                break;
            case REMOVE:
                recv = Command.removeBytes(key, c);
                break;
            case SHUTDOWN:
                recv = Command.shutdown(c);
                break;
            case WIPEOUT:
                recv = Command.wipeout(c);
                break;
            default:
                recv = Command.invalid(c);
        }
        c.close();

        KVSResponse response = new KVSResponse();
        if (Checks.checkTimedOut(recv)) {
            response.status = KVSResponseStatus.TIMEOUT;
        } else if (!Checks.hasUID(recv, uid)) {
            response.status = KVSResponseStatus.ERROR_UID;
        } else if (recv[16] != ErrorCode.SUCCESS) {
            response.status = KVSResponseStatus.ERROR_KVS;
            // Indexes KVSErrorCode.values() by the code, so the enum must be declared in code
            // order; a negative byte or a code above the defined range becomes ERROR_UNKNOWN.
            response.errorCode = recv[16] >= 0 && recv[16] <= ErrorCode.MAX_DEFINED_ERROR_CODE
                    ? KVSErrorCode.values()[recv[16]] : KVSErrorCode.ERROR_UNKNOWN;
        } else {
            response.status = KVSResponseStatus.SUCCESS;
            response.errorCode = KVSErrorCode.SUCCESS;
            if (type == KVSRequestType.GET) {
                // Reads the length unsigned, 0 to 65535, with -1 marking a reply too short to hold
                // the length field.
                int length = recv.length < 19 ? -1 : ByteBuffer.wrap(recv, 17, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
                // E.g. a 4-byte value needs at least 23 bytes; fewer gives WRONG_VALUE with no
                // value set.
                if (length < 0 || recv.length < 19 + length) {
                    response.status = KVSResponseStatus.WRONG_VALUE;
                } else {
                    response.value = Arrays.copyOfRange(recv, 19, 19 + length);
                }
            }
        }
        return response;
    }
}
