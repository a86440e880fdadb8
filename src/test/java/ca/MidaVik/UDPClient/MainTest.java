/*
 * Runs Main.main against the test store with its output captured. two with ID 0 must print the
 * case header and two passing verdicts with no failure. Each malformed argument set must print
 * just the usage line.
 */
package ca.MidaVik.UDPClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void twoZeroPrintsThePutGetRemoveGetVerdicts() throws Exception {
        try (StandIn store = new StandIn(3)) {
            String output = StandIn.capture(() -> Main.main(new String[] { store.serversFile.toString(), "two", "0" }));

            assertTrue(output.contains("Test Case: PUT->GET->REMOVE->GET"));
            assertEquals(2, StandIn.count(output, "> TEST PASSED"));
            assertFalse(output.contains("FAILED"));
        }
    }

    @Test
    void wrongArgumentsPrintTheUsage() throws Exception {
        try (StandIn store = new StandIn(1)) {
            String servers = store.serversFile.toString();
            // No arguments, an unknown suite, an unreadable file, a missing ID, a non-numeric ID
            // and an extra newfive argument.
            String[][] wrong = { {}, { servers, "four" }, { "no-such-file", "two", "0" }, { servers, "two" }, { servers, "two", "x" },
                    { servers, "newfive", "1" } };

            for (String[] args : wrong) {
                String output = StandIn.capture(() -> Main.main(args));
                assertTrue(output.startsWith("Usage: "), String.join(" ", args));
                assertEquals(1, output.lines().count());
            }
        }
    }
}
