/*
 * Runs the TestsNewThree checks against the class's shared three-node store, each asserted to
 * return TEST_PASSED. It also checks what the performance and capacity tests write into their
 * stats and result list. The last test needs no server.
 */
package ca.MidaVik.UDPClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TestsNewThreeTest extends ThreeNodeStoreTest {

    @Test
    void serverIsAlive() {
        assertEquals(TestStatus.TEST_PASSED, TestsNewThree.testIfServerAlive(store.nodes));
    }

    @Test
    void putThenGetReturnsTheValue() {
        assertEquals(TestStatus.TEST_PASSED, TestsNewThree.testPutGet(store.nodes, 10000));
    }

    @Test
    void repeatedRemoveIsAnsweredAtMostOnce() {
        // Passes only because KVServer answers a repeated request UID with its stored reply for 10
        // seconds.
        assertEquals(TestStatus.TEST_PASSED, TestsNewThree.testAtMostOncePolicy(store.nodes, 10));
    }

    @Test
    void performanceTestsFillTheirStats() {
        KVSTestStats timed = new KVSTestStats();
        KVSTestStats loops = new KVSTestStats();

        assertEquals(TestStatus.TEST_PASSED, TestsNewThree.testMultiClientPerformanceTimed(store.nodes, 3, timed, 1000));
        assertEquals(TestStatus.TEST_PASSED, TestsNewThree.testMultiClientPerformance(store.nodes, 3, 100, loops, 60000));
        assertTrue(timed.toString().startsWith("Test status: TEST_PASSED"));
        assertTrue(loops.toString().contains("Responses: 600 {SUCCESS=600}"), loops.toString());
    }

    @Test
    void singleClientCapacityReachesOutOfSpace() {
        ArrayList<KVSResultField> resultMap = new ArrayList<KVSResultField>();

        // KVServer caps the stored values at 64 MiB in total and answers any PUT over that limit
        // with code 2.
        assertEquals(TestStatus.TEST_PASSED, TestsNewThree.testSingleClientCapacity(store.nodes, 10000, 10000, 60000, resultMap));
        assertEquals("Single Client Capacity (MiB)", resultMap.get(0).key);
        assertEquals("65.0", resultMap.get(0).value);
    }

    @Test
    void serverSurvivesTheCrashAttempt() {
        assertEquals(TestStatus.TEST_PASSED, TestsNewThree.testMultiClientCrash(store.nodes));
    }

    @Test
    void summaryCodeSumsTheResults() {
        // Mixes a double, a numeric string and a non-numeric string, so the summary must accept
        // all three without throwing.
        ArrayList<KVSResultField> resultMap = new ArrayList<KVSResultField>(List.of(new KVSResultField("a", 185000.0),
                new KVSResultField("b", "766"), new KVSResultField("c", "not a number")));

        assertEquals(5.0, TestsNewThree.printResultMapSummary(resultMap));
    }
}
