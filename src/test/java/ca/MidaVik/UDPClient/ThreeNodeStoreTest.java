package ca.MidaVik.UDPClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * One stand-in store of three nodes for all the tests of a class.
 */
abstract class ThreeNodeStoreTest {

    static StandIn store;

    @BeforeAll
    static void start() throws Exception {
        store = new StandIn(3);
    }

    @AfterAll
    static void stop() throws Exception {
        store.close();
    }
}
