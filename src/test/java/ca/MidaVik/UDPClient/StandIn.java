/*
 * Starts KVServer in its own JVM on a temporary servers file of free loopback ports, one line per
 * node. The nodes list keeps those nodes in the same order as the file. The constructor returns
 * only once the server is ready, and close stops the process and deletes the file. capture and
 * count let tests check printed output.
 */
package ca.MidaVik.UDPClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The stand-in store started as the README says, on a servers file of free loopback ports.
 */
class StandIn implements AutoCloseable {

    final Path serversFile;
    final ArrayList<ServerNode> nodes = new ArrayList<ServerNode>();
    private final Process process;

    StandIn(int numberOfNodes) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < numberOfNodes; i++) {
            int port = freePort();
            nodes.add(new ServerNode("localhost", port));
            lines.append("localhost:").append(port).append('\n');
        }
        serversFile = Files.createTempFile("servers", ".txt");
        Files.writeString(serversFile, lines);
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/KVServer.java", serversFile.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // KVServer prints its first line only after binding every socket, so reading it blocks
        // until all nodes can take requests.
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine(); // "KVServer ready: ..."
    }

    /**
     * Port 0 lets the OS pick an unused UDP port, and the socket is closed again before the number
     * is used.
     */
    static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("localhost"))) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        Files.delete(serversFile);
    }

    /**
     * @return what the run printed on System.out and System.err
     */
    static String capture(Runnable run) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(bytes, true);
        System.setOut(both);
        System.setErr(both);
        try {
            run.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // The restored stream gets the captured text too, so it still shows in the test log; if
        // run throws, the exception propagates and nothing is echoed.
        out.print(bytes);
        return bytes.toString();
    }

    /**
     * Counts whole lines only, so a line with extra text around the wanted one does not match.
     */
    static long count(String output, String line) {
        return output.lines().filter(line::equals).count();
    }
}
