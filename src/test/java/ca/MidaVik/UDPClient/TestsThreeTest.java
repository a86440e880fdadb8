/*
 * Runs Main.main end to end on a fresh three-node store per test and checks its printed statistics
 * for PUT, GET and REMOVE.
 */
package ca.MidaVik.UDPClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TestsThreeTest {

    @Test
    void closedLoopPrintsEveryClientsStatistics() throws Exception {
        try (StandIn store = new StandIn(3)) {
            String output = StandIn.capture(() -> Main.main(new String[] { store.serversFile.toString(), "three", "20", "2" }));

            for (String command : new String[] { "PUT", "GET", "REMOVE" }) {
                // Each line must appear exactly twice, as many as the last argument; any failed,
                // timed out or retried request changes the line and breaks the count.
                assertEquals(2, StandIn.count(output, command + ": success 100.0%, error 0.0%, timed out 0.0%, retries ratio 0.0"), command);
            }
        }
    }

    @Test
    void fixedDurationRunsPutThenGetThenRemove() throws Exception {
        try (StandIn store = new StandIn(3)) {
            String output = StandIn.capture(() -> Main.main(new String[] { store.serversFile.toString(), "three", "1", "2", "50" }));

            for (String command : new String[] { "PUT", "GET", "REMOVE" }) {
                for (int client = 0; client < 2; client++) {
                    // Both clients 0 and 1 must report that all 50 requests succeeded for every
                    // command.
                    assertTrue(output.contains("Client #" + client + " " + command + ": 50 requests, 50 successes, 0 errors, 0 timed out"), command);
                }
                assertTrue(output.contains("Total " + command + " throughput: "), command);
            }
        }
    }
}
