/*
 * Runs testSingleNodeSingleClient by test ID against the class's shared store and checks its
 * captured printed output.
 */
package ca.MidaVik.UDPClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class TestsTwoTest extends ThreeNodeStoreTest {

    private static String run(int testID) {
        return StandIn.capture(() -> TestsTwo.testSingleNodeSingleClient(store.nodes, testID));
    }

    @ParameterizedTest
    @CsvSource({ "1, 1", "2, 1", "3, 1", "7, 14", "8, 1", "9, 1" })
    void sequencesPassEveryStep(int testID, int verdicts) {
        String output = run(testID);

        assertEquals(verdicts, StandIn.count(output, "> TEST PASSED"));
        // Any failing, undecided or timed out step anywhere in the output fails the case, even
        // when the pass count matches.
        assertFalse(output.contains("FAILED") || output.contains("UNDECIDED") || output.contains("TIMED OUT"));
    }

    @ParameterizedTest
    @ValueSource(ints = { 4, 5 })
    void closedLoopsSucceedForEveryRequest(int testID) {
        String output = run(testID);

        for (String command : new String[] { "PUT", "GET", "REMOVE" }) {
            assertTrue(output.contains(command + ": success 100.0%, error 0.0%, timed out 0.0%"), command);
        }
    }

    @Test
    void outOfSpaceIsReportedAndWipedOut() {
        // The WIPEOUT leaves the shared store empty for any test of this class run after it.
        String output = run(6);

        assertTrue(output.contains("> Received the correct error-code."));
        assertTrue(output.contains("> WIPEOUT done."));
    }

    @ParameterizedTest
    @ValueSource(ints = { 10, 11 })
    void malformedPutsGetANewErrorCode(int testID) {
        // KVServer answers a PUT whose value length is outside 1 to 10000 with code 6, and a
        // packet too short for its length with code 21.
        assertTrue(run(testID).contains("> TEST PASSED: Did respond with a new error code."));
    }

    @Test
    void unknownTestIDPrintsItsError() {
        assertTrue(run(12).contains("Invalid test ID. Aborting ..."));
    }
}
