package ca.MidaVik.UDPClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

/**
 * One UDP socket to one node. Every connector has its own 16-byte UID:
 * process id (4 bytes), local port (2), a random unsigned short (2) and the time in ns (8).
 */
public class Connector {

    public static Random randUnShort = new Random();
    public static boolean enableRetries = true;
    public static long initialTimeOutDuration = 100;
    public static int maxRetries = 3;

    private final DatagramSocket socket;
    private final InetAddress address;
    private final int port;
    private byte[] uID;
    private int numberOfRetries;
    private long sendAndReceiveTime;

    public Connector(ServerNode serverNode) {
        this(serverNode.getHostName(), serverNode.getPortNumber());
    }

    public Connector(String hostName, int portNumber) {
        try {
            address = InetAddress.getByName(hostName);
            port = portNumber;
            socket = new DatagramSocket();
            uID = ByteBuffer.allocate(16)
                    .putInt((int) ProcessHandle.current().pid())
                    .putShort((short) socket.getLocalPort())
                    .putShort((short) randUnShort.nextInt(65536))
                    .putLong(System.nanoTime())
                    .array();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] getUID() {
        return uID;
    }

    public void setUID(byte[] uID) {
        this.uID = uID;
    }

    /**
     * Sends the packet and waits for the reply, resending up to retries times with a doubled wait each time.
     * @return the reply, or null if none came
     */
    public byte[] sendAndReceive(byte[] packet, int retries) {
        long timeout = initialTimeOutDuration;
        long startTime = System.currentTimeMillis();
        DatagramPacket reply = new DatagramPacket(new byte[65535], 65535);
        numberOfRetries = 0;

        while (true) {
            try {
                socket.send(new DatagramPacket(packet, packet.length, address, port));
                socket.setSoTimeout((int) timeout);
                socket.receive(reply);
                sendAndReceiveTime = System.currentTimeMillis() - startTime;
                return Arrays.copyOf(reply.getData(), reply.getLength());
            } catch (IOException e) {
                // no reply within the timeout
            }
            if (!enableRetries || numberOfRetries >= retries) {
                sendAndReceiveTime = System.currentTimeMillis() - startTime;
                return null;
            }
            numberOfRetries++;
            timeout *= 2;
        }
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    public long getSendAndReceiveTime() {
        return sendAndReceiveTime;
    }

    public void close() {
        socket.close();
    }
}
