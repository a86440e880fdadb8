/*
 * Stand-in for the key-value store nodes that the client tests; it is not part of the client.
 * Start: java stubs/KVServer.java SERVERS
 * Binds every host:port line of SERVERS as one node of a group, all in this process, and serves
 * until every node has been shut down. Requests are laid out as Builder writes them, replies as
 * Checks reads them. Each key belongs to one node, picked from a hash of its 32 bytes; when that
 * node is shut down, the key falls to the next live node, which does not hold it. Each node keeps
 * its replies by request UID for 10 seconds and answers a repeated UID with the same reply.
 */

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KVServer {

    static final long CAPACITY = 64L * 1024 * 1024;
    static final long REPLY_KEEP_MS = 10000;

    record Reply(long time, byte[] bytes) {
    }

    final List<Map<String, byte[]>> parts = new ArrayList<>();
    final List<LinkedHashMap<String, Reply>> replies = new ArrayList<>();
    final List<Boolean> down = new ArrayList<>();
    long storedBytes;

    public static void main(String[] args) throws IOException {
        KVServer server = new KVServer();
        List<DatagramSocket> sockets = new ArrayList<>();

        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String node = line.trim();
            if (!node.isEmpty()) {
                int colon = node.lastIndexOf(':');
                sockets.add(new DatagramSocket(new InetSocketAddress(node.substring(0, colon),
                        Integer.parseInt(node.substring(colon + 1)))));
                server.parts.add(new HashMap<>());
                server.replies.add(new LinkedHashMap<>());
                server.down.add(false);
            }
        }
        for (int node = 0; node < sockets.size(); node++) {
            int n = node;
            new Thread(() -> server.serve(n, sockets.get(n))).start();
        }
        System.out.println("KVServer ready: " + sockets.size() + " nodes");
    }

    void serve(int node, DatagramSocket socket) {
        byte[] buffer = new byte[65535];

        while (!socket.isClosed()) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(request);
                if (request.getLength() >= 17) {
                    byte[] reply = handle(node, Arrays.copyOf(buffer, request.getLength()));
                    socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                System.err.println("Node " + node + ": " + e);
            }
            if (down.get(node)) {
                socket.close();
            }
        }
    }

    synchronized byte[] handle(int node, byte[] packet) {
        long now = System.currentTimeMillis();
        LinkedHashMap<String, Reply> kept = replies.get(node);
        Iterator<Reply> oldest = kept.values().iterator();
        while (oldest.hasNext() && oldest.next().time() < now - REPLY_KEEP_MS) {
            oldest.remove();
        }

        String uid = new String(packet, 0, 16, StandardCharsets.ISO_8859_1);
        Reply reply = kept.get(uid);
        if (reply == null) {
            reply = new Reply(now, execute(node, packet));
            kept.put(uid, reply);
        }
        return reply.bytes();
    }

    byte[] execute(int node, byte[] packet) {
        String key = new String(Arrays.copyOfRange(packet, 17, 49), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> part = parts.get(owner(key));

        switch (packet[16]) {
            case 1: // PUT
                if (packet.length < 51) {
                    return reply(packet, 21, null);
                }
                int length = ByteBuffer.wrap(packet, 49, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
                if (length < 1 || length > 10000) {
                    return reply(packet, 6, null);
                }
                if (packet.length - 51 < length) {
                    return reply(packet, 21, null);
                }
                byte[] old = part.get(key);
                long stored = storedBytes + length - (old == null ? 0 : old.length);
                if (stored > CAPACITY) {
                    return reply(packet, 2, null);
                }
                part.put(key, Arrays.copyOfRange(packet, 51, 51 + length));
                storedBytes = stored;
                return reply(packet, 0, null);
            case 2: // GET
                byte[] value = part.get(key);
                return value == null ? reply(packet, 1, null) : reply(packet, 0, value);
            case 3: // REMOVE
                byte[] removed = part.remove(key);
                if (removed == null) {
                    return reply(packet, 1, null);
                }
                storedBytes -= removed.length;
                return reply(packet, 0, null);
            case 4: // SHUTDOWN
                down.set(node, true);
                for (byte[] lost : parts.get(node).values()) {
                    storedBytes -= lost.length;
                }
                parts.get(node).clear();
                return reply(packet, 0, null);
            case 5: // WIPEOUT
                parts.forEach(Map::clear);
                storedBytes = 0;
                return reply(packet, 0, null);
            case 6: // ISALIVE
                return reply(packet, 0, null);
            case 7: // GETPID
                return reply(packet, 0, Long.toString(ProcessHandle.current().pid()).getBytes());
            default:
                return reply(packet, 5, null);
        }
    }

    /**
     * @return the node the key belongs to, or the next live one when that node is down
     */
    int owner(String key) {
        int node = Math.floorMod(Arrays.hashCode(key.getBytes(StandardCharsets.ISO_8859_1)) * 0x9E3779B1, parts.size());
        while (down.get(node)) {
            node = (node + 1) % parts.size();
        }
        return node;
    }

    static byte[] reply(byte[] packet, int code, byte[] value) {
        ByteBuffer reply = ByteBuffer.allocate(value == null ? 17 : 19 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        reply.put(packet, 0, 16).put((byte) code);
        if (value != null) {
            reply.putShort((short) value.length).put(value);
        }
        return reply.array();
    }
}
