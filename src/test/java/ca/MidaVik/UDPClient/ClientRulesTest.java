/*
 * Checks the client rules against local UDP endpoints. It covers the byte checks on hand-built
 * replies and how KVSClientAPI classifies timeouts, foreign UIDs, store errors and values. It also
 * covers Connector's resend count and doubling waits, and the statistics of empty and known time
 * lists. Sockets bound to port 0 get free ports, and try-with-resources closes them.
 */
package ca.MidaVik.UDPClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientRulesTest {

    private static final byte[] UID = "0123456789abcdef".getBytes();

    @Test
    void checksMatchUIDCodeAndValue() {
        // UID, code 0 at byte 16, length 2 little-endian at 17–18, then the value 42 as text.
        byte[] reply = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 0, 2, 0, '4', '2' };
        byte[] otherUID = "0123456789abcdeX".getBytes();

        assertTrue(Checks.checkTimedOut(null));
        assertTrue(Checks.chkValuelessB(reply, UID, (byte) 0));
        assertFalse(Checks.chkValuelessB(reply, otherUID, (byte) 0));
        assertFalse(Checks.chkValuelessB(reply, UID, (byte) 1));
        assertTrue(Checks.chkValuedB(reply, UID, (byte) 0, "42"));
        assertFalse(Checks.chkValuedB(reply, UID, (byte) 0, "43"));
        // Length 3 fails both the length compare and the minimum size of 22 bytes.
        assertFalse(Checks.chkValuedB(reply, UID, (byte) 0, "420"));
        // 0xC8 is 200 unsigned but -56 signed, so this passes only because the code is masked.
        reply[16] = (byte) 0xC8;
        assertTrue(Checks.isErrorCodeLarger(reply, UID, (byte) 6));
        assertFalse(Checks.isErrorCodeLarger(reply, otherUID, (byte) 6));
        reply[16] = 6;
        assertFalse(Checks.isErrorCodeLarger(reply, UID, (byte) 6));
    }

    @Test
    void responsesAreClassified() throws Exception {
        // silent is bound but never read, so requests to it time out; responder is answered by the
        // thread below.
        try (StandIn store = new StandIn(1); DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("localhost"));
                DatagramSocket responder = new DatagramSocket(0, InetAddress.getByName("localhost"))) {
            ArrayList<ServerNode> nobody = new ArrayList<ServerNode>(List.of(new ServerNode("localhost", silent.getLocalPort())));
            ArrayList<ServerNode> stranger = new ArrayList<ServerNode>(List.of(new ServerNode("localhost", responder.getLocalPort())));
            Thread answer = new Thread(() -> {
                try {
                    for (int i = 0; i < 2; i++) {
                        DatagramPacket request = new DatagramPacket(new byte[100], 100);
                        responder.receive(request);
                        // The first reply is all zeros, so its UID never matches; the second
                        // echoes the request UID with an undefined code.
                        byte[] reply = new byte[17];
                        if (i == 1) {
                            System.arraycopy(request.getData(), 0, reply, 0, 16);
                            reply[16] = ErrorCode.MIN_UNDEFINED_ERROR_CODE;
                        }
                        responder.send(new DatagramPacket(reply, 17, request.getSocketAddress()));
                    }
                } catch (Exception e) {
                }
            });
            answer.start();

            // The two wipeouts use the two replies in order, so these lines must stay first and in
            // this order.
            assertEquals(KVSResponseStatus.ERROR_UID, KVSClientAPI.wipeout(stranger).status);
            assertEquals(KVSErrorCode.ERROR_UNKNOWN, KVSClientAPI.wipeout(stranger).errorCode);
            assertEquals(KVSResponseStatus.TIMEOUT, KVSClientAPI.get(nobody, 1).status);
            // Key 7 is read before the put below, so the fresh store has no such key.
            KVSResponse absent = KVSClientAPI.get(store.nodes, 7);
            assertEquals(KVSResponseStatus.ERROR_KVS, absent.status);
            assertEquals(KVSErrorCode.ERROR_NO_KEY, absent.errorCode);
            assertEquals(KVSErrorCode.ERROR_UNRECOGNIZED_COMMAND, KVSClientAPI.invalid(store.nodes).errorCode);
            // A 32-byte key with an empty value is rejected by the store as an invalid value
            // length.
            assertEquals(KVSErrorCode.ERROR_INVALID_VALUE_LENGTH, KVSClientAPI.put(store.nodes, new byte[32], new byte[0]).errorCode);
            assertEquals(KVSResponseStatus.SUCCESS, KVSClientAPI.put(store.nodes, 7, -5).status);
            assertEquals(-5, KVSClientAPI.byteToInt(KVSClientAPI.get(store.nodes, 7).value));
        }
    }

    @Test
    void getPIDIsAnsweredWithAValue() throws Exception {
        try (StandIn store = new StandIn(1)) {
            Connector c = new Connector(store.nodes.get(0));
            byte[] recv = Command.getPID(c);
            c.close();

            // The UID is kept in the connector, so it can still be read after close.
            assertTrue(Checks.chkValuelessB(recv, c.getUID(), (byte) 0));
            // recv[17] is the low length byte, so the value must be non-empty and exactly fill the
            // rest of the reply.
            assertTrue(recv.length > 19 && recv.length == 19 + recv[17]);
        }
    }

    @Test
    void connectorRetriesWithDoubledWaitsOnlyWhenEnabled() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("localhost"))) {
            // These settings are static, so they stay changed for every later Connector in the
            // same JVM.
            Connector.initialTimeOutDuration = 50;
            Connector c = new Connector("localhost", silent.getLocalPort());

            Connector.enableRetries = true;
            // Two retries mean three sends, waiting 50, 100 and 200 ms before giving up.
            assertNull(c.sendAndReceive(new byte[49], 2));
            assertEquals(2, c.getNumberOfRetries());
            assertTrue(c.getSendAndReceiveTime() >= 350, "50 + 100 + 200 ms");
            assertEquals(3, drain(silent));

            Connector.enableRetries = false;
            // With retries off it returns after the first 50 ms wait, well under 350.
            assertNull(c.sendAndReceive(new byte[49], 2));
            assertEquals(0, c.getNumberOfRetries());
            assertTrue(c.getSendAndReceiveTime() < 350);
            c.close();
        }
    }

    /**
     * Counts datagrams until 100 ms pass with none arriving.
     */
    private static int drain(DatagramSocket socket) throws Exception {
        int received = 0;
        socket.setSoTimeout(100);
        try {
            while (true) {
                socket.receive(new DatagramPacket(new byte[100], 100));
                received++;
            }
        } catch (java.net.SocketTimeoutException e) {
            return received;
        }
    }

    @Test
    void statisticsOfNoTimesAreZero() {
        // An empty list gives an empty long array, so every statistic falls back to 0.
        long[] none = Tests.toPrimitiveArrayLong(new ArrayList<Long>().toArray());
        long[] times = Tests.toPrimitiveArrayLong(new Long[] { 2L, 4L, 4L, 4L, 5L, 5L, 7L, 9L });

        assertEquals("0,GET,error,0,0,0.0,0.0", Tests.getClientTimeStatString(0, "GET,error,", Tests.getMinLong(none),
                Tests.getMaxLong(none), Tests.getAverageLong(none), Tests.getStandardDeviationLong(none)));
        assertEquals("3,PUT,success,2,9,5.0,2.0", Tests.getClientTimeStatString(3, "PUT,success,", Tests.getMinLong(times),
                Tests.getMaxLong(times), Tests.getAverageLong(times), Tests.getStandardDeviationLong(times)));
    }
}
