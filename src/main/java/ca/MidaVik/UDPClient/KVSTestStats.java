/*
 * Holds what a performance test reports: its status, its duration in ms and every response,
 * grouped by client ID. A repeated ID appends to that client's list. toString counts responses by
 * status across all clients.
 */
package ca.MidaVik.UDPClient;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Outcome, duration and responses of a performance test, per client.
 */
public class KVSTestStats {

    private TestStatus testStatus;
    private long testDuration;
    private final Map<Integer, ArrayList<KVSResponse>> clientResponses = new TreeMap<Integer, ArrayList<KVSResponse>>();

    public void setTestStatus(TestStatus testStatus) {
        this.testStatus = testStatus;
    }

    public void setTestDuration(long testDuration) {
        this.testDuration = testDuration;
    }

    public void addResponses(int clientID, ArrayList<KVSResponse> responses) {
        clientResponses.computeIfAbsent(clientID, id -> new ArrayList<KVSResponse>()).addAll(responses);
    }

    @Override
    public String toString() {
        Map<KVSResponseStatus, Integer> counts = new EnumMap<KVSResponseStatus, Integer>(KVSResponseStatus.class);
        int total = 0;
        for (ArrayList<KVSResponse> responses : clientResponses.values()) {
            for (KVSResponse response : responses) {
                counts.merge(response.status, 1, Integer::sum);
                total++;
            }
        }
        // Duration is in ms, so 2000 responses over 10000 ms print 10.0 s and 200.0 per second; a
        // zero duration gives Infinity or NaN, not an exception.
        return "Test status: " + testStatus + ", duration: " + testDuration / 1000.0 + " s, clients: " + clientResponses.size()
                + "\nResponses: " + total + " " + counts
                + "\nResponses per second: " + total * 1000.0 / testDuration;
    }
}
