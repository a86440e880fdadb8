/*
 * Runs the TestsNewFive checks against the three-node store shared by the class. Each check is
 * asserted to return TEST_PASSED, except a dead check on live nodes, which must return
 * TEST_FAILED. The crash test starts a store of its own, and the last test needs no server and
 * only pins the result summary code.
 */
package ca.MidaVik.UDPClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TestsNewFiveTest extends ThreeNodeStoreTest {

    @Test
    void aliveAndDeadServersAreTold() throws Exception {
        // A free port with no socket bound to it, so no reply ever comes; testIfAllDead must pass
        // on it and fail on the live nodes.
        ArrayList<ServerNode> silent = new ArrayList<ServerNode>(List.of(new ServerNode("localhost", StandIn.freePort())));

        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testIfSingleServerAlive(store.nodes.get(0)));
        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testIfAllAlive(store.nodes));
        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testIfAllDead(silent));
        assertEquals(TestStatus.TEST_FAILED, TestsNewFive.testIfAllDead(store.nodes));
    }

    @Test
    void wipeoutReachesAllServers() {
        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testWipeoutAll(store.nodes));
    }

    @Test
    void repeatedRemoveIsAnsweredAtMostOnce() {
        // KVServer keeps replies by request UID for 10 seconds, so a repeated REMOVE gets the
        // first reply again instead of a not-found code.
        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testSingleServerAtMostOncePolicy(store.nodes.get(1), 10));
    }

    @Test
    void basicSequencesPass() {
        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testSingleBasic(store.nodes.get(2), 10000));
        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testDistributedBasic(store.nodes, 1));
    }

    @Test
    void performanceTestsFillTheirStats() {
        KVSTestStats single = new KVSTestStats();
        KVSTestStats distributed = new KVSTestStats();

        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testSinglePerformanceTimed(store.nodes.get(0), 2, single, 1000));
        assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testDistributedPerformanceTimed(store.nodes, 2, distributed, 1000));
        assertTrue(single.toString().startsWith("Test status: TEST_PASSED"));
        assertTrue(distributed.toString().contains("clients: 2"));
    }

    @Test
    void crashOfOneNodeLosesAboutItsShareOfTheKeys() throws Exception {
        // A store of its own, closed by try-with-resources, keeps whatever these steps do to the
        // nodes out of the shared store.
        try (StandIn fresh = new StandIn(3)) {
            ArrayList<KVSResultField> resultMap = new ArrayList<KVSResultField>();
            ArrayList<ServerNode> alive = new ArrayList<ServerNode>(fresh.nodes.subList(0, 2));
            // KVServer spreads keys over the three nodes by hash, and a key whose node is shut
            // down falls to a node that does not hold it. Losing the third node therefore loses
            // about a third of the keys, 0.33, inside the 0.23 to 0.37 range passed below.
            ArrayList<ServerNode> crash = new ArrayList<ServerNode>(fresh.nodes.subList(2, 3));

            assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testInsertCapacity(fresh.nodes, 1000, 2000, 60000, resultMap));
            assertEquals("1.91", resultMap.get(0).value);
            // keys 0-99 (5%) are gone before the crash: they are no usable puts, and are not counted as lost
            for (int key = 0; key < 100; key++) {
                KVSClientAPI.remove(fresh.nodes, key);
            }
            assertEquals(TestStatus.TEST_PASSED, TestsNewFive.testCrashVerify(alive, crash, 1000, 2000, 60000, 0.23, 0.37));
        }
    }

    @Test
    void summaryCodeIsTheMD5OfTheSortedResults() {
        // The entries are listed with "b" before "a", so the expected code also fixes the order in
        // which they are hashed.
        ArrayList<KVSResultField> resultMap = new ArrayList<KVSResultField>(List.of(new KVSResultField("b", "2"), new KVSResultField("a", "1")));

        assertEquals("C20AD4D76FE97759AA27A0C99BFF6710", TestsNewFive.printResultMapSummary(resultMap));
    }
}
