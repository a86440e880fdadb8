/*
 * Reads the node list from args[0], one host:port per non-blank line, then parses every argument
 * after the suite name as an int. It picks a suite from args[1] together with the exact argument
 * count. Any read or parse failure empties the node list, which blanks the suite and ends in the
 * usage line on standard error. newthree and newfive run their tests in a fixed order with the
 * constants below, print each returned result, then print a summary of the shared result list.
 */
package ca.MidaVik.UDPClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Runs one suite of tests against the nodes listed in a file of host:port lines.
 */
public class Main {

    private static final String USAGE = "Usage: java -jar udpclient.jar SERVERS (two ID | three REQUESTS CLIENTS"
            + " | three SECONDS CLIENTS MAX_REQ_PER_SEC | newthree | newfive)";

    // Sizes, client counts and time limits of the newthree and newfive runs
    private static final int VALUE_LENGTH = 1000;
    private static final int MAX_REPEAT = 10;
    private static final int CLIENTS = 4;
    private static final int CLOSED_LOOPS = 500;
    private static final long TEST_TIME_MS = 10000;
    private static final long MAX_TEST_TIME_MS = 60000;
    private static final int CAPACITY_VALUE_SIZE = 10000;
    private static final long CAPACITY_PUTS = 10000;
    private static final int INSERT_PUTS = 4000;

    public static void main(String[] args) {
        ArrayList<ServerNode> serverNodes = new ArrayList<ServerNode>();
        // Sized like args so numbers[i] matches args[i]; slots 0 and 1 stay 0.
        int[] numbers = new int[args.length];

        try {
            // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, a
            // RuntimeException, so that case also ends in the usage line.
            for (String line : Files.readAllLines(Paths.get(args[0]))) {
                String node = line.trim();
                if (!node.isEmpty()) {
                    // Splits at the last colon, so everything before it is the host; a line
                    // without a colon makes substring(0, -1) throw.
                    int colon = node.lastIndexOf(':');
                    serverNodes.add(new ServerNode(node.substring(0, colon), Integer.parseInt(node.substring(colon + 1))));
                }
            }
            // A non-numeric argument such as x throws NumberFormatException here and leads to the
            // usage line.
            for (int i = 2; i < args.length; i++) {
                numbers[i] = Integer.parseInt(args[i]);
            }
        } catch (IOException | RuntimeException e) {
            serverNodes.clear();
        }

        // A blank suite matches no branch below, so it always prints the usage.
        String suite = serverNodes.isEmpty() || args.length < 2 ? "" : args[1];

        // Counts must match exactly: two without an ID, or newfive with an extra argument, falls
        // through to the usage.
        if (suite.equals("two") && args.length == 3) {
            TestsTwo.testSingleNodeSingleClient(serverNodes, numbers[2]);
        } else if (suite.equals("three") && args.length == 4) {
            TestsThree.testMultipleNodesMultipleClients(serverNodes, numbers[2], numbers[3]);
        } else if (suite.equals("three") && args.length == 5) {
            // The timed form runs once per command, each run with the same three numbers.
            for (String command : new String[] { "PUT", "GET", "REMOVE" }) {
                TestsThree.testMultipleNodesMultipleClients(serverNodes, numbers[2], numbers[3], numbers[4], command);
            }
        } else if (suite.equals("newthree") && args.length == 2) {
            runNewThree(serverNodes);
        } else if (suite.equals("newfive") && args.length == 2) {
            runNewFive(serverNodes);
        } else {
            System.err.println(USAGE);
        }
    }

    private static void runNewThree(ArrayList<ServerNode> serverNodes) {
        ArrayList<KVSResultField> resultMap = new ArrayList<KVSResultField>();
        KVSTestStats timedStats = new KVSTestStats();
        KVSTestStats loopStats = new KVSTestStats();

        System.out.println(TestsNewThree.testIfServerAlive(serverNodes));
        System.out.println(TestsNewThree.testPutGet(serverNodes, VALUE_LENGTH));
        System.out.println(TestsNewThree.testAtMostOncePolicy(serverNodes, MAX_REPEAT));
        System.out.println(TestsNewThree.testMultiClientPerformanceTimed(serverNodes, CLIENTS, timedStats, TEST_TIME_MS));
        // The stats object is passed to the test above and printed after it returns.
        System.out.println(timedStats);
        System.out.println(TestsNewThree.testMultiClientPerformance(serverNodes, CLIENTS, CLOSED_LOOPS, loopStats, MAX_TEST_TIME_MS));
        System.out.println(loopStats);
        System.out.println(TestsNewThree.testSingleClientCapacity(serverNodes, CAPACITY_VALUE_SIZE, CAPACITY_PUTS, MAX_TEST_TIME_MS, resultMap));
        System.out.println(TestsNewThree.testMultiClientCrash(serverNodes));
        TestsNewThree.printResultMapSummary(resultMap);
    }

    private static void runNewFive(ArrayList<ServerNode> serverNodes) {
        ArrayList<KVSResultField> resultMap = new ArrayList<KVSResultField>();
        KVSTestStats singleStats = new KVSTestStats();
        KVSTestStats distributedStats = new KVSTestStats();
        // The list is not empty here, since an empty one never reaches this branch.
        ServerNode first = serverNodes.get(0);
        // All nodes but the last go in the first list and the last alone in the second; with one
        // node the first list is empty.
        ArrayList<ServerNode> aliveList = new ArrayList<ServerNode>(serverNodes.subList(0, serverNodes.size() - 1));
        ArrayList<ServerNode> crashList = new ArrayList<ServerNode>(serverNodes.subList(serverNodes.size() - 1, serverNodes.size()));
        // E.g. 4 nodes give a share of 0.25, so 0.125 and 0.375 are passed below.
        double share = 1.0 / serverNodes.size();

        System.out.println(TestsNewFive.testIfSingleServerAlive(first));
        System.out.println(TestsNewFive.testIfAllAlive(serverNodes));
        System.out.println(TestsNewFive.testWipeoutAll(serverNodes));
        System.out.println(TestsNewFive.testSingleServerAtMostOncePolicy(first, MAX_REPEAT));
        System.out.println(TestsNewFive.testSingleBasic(first, VALUE_LENGTH));
        System.out.println(TestsNewFive.testDistributedBasic(serverNodes, VALUE_LENGTH));
        System.out.println(TestsNewFive.testSinglePerformanceTimed(first, CLIENTS, singleStats, TEST_TIME_MS));
        System.out.println(singleStats);
        System.out.println(TestsNewFive.testDistributedPerformanceTimed(serverNodes, CLIENTS, distributedStats, TEST_TIME_MS));
        System.out.println(distributedStats);
        System.out.println(TestsNewFive.testInsertCapacity(serverNodes, VALUE_LENGTH, INSERT_PUTS, MAX_TEST_TIME_MS, resultMap));
        System.out.println(TestsNewFive.testCrashVerify(aliveList, crashList, VALUE_LENGTH, INSERT_PUTS, MAX_TEST_TIME_MS, share / 2, share * 1.5));
        TestsNewFive.printResultMapSummary(resultMap);
    }
}
