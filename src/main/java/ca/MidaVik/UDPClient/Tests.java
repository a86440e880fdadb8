/*
 * Gives the suites their shared output and arithmetic. Verdict lines go out with FAILED on
 * standard error and the rest on standard out. It also computes percentages and ratios of counts,
 * and min, max, mean and standard deviation of response times. One print method renders
 * ClientStats per command for fixed request counts; the other renders one command of a timed run,
 * with throughput. Each node utility opens its own Connector, sends one command, closes it and
 * judges the reply by UID and code.
 */
package ca.MidaVik.UDPClient;

import java.util.Arrays;
import java.util.Random;

/**
 * Base of the test suites: messages, verdicts, statistics and node utilities.
 */
public class Tests {

    public static void printMessage(String message) {
        System.out.println(message);
    }

    public static void printErrorMessage(String message) {
        System.err.println(message);
    }

    /**
     * @param seconds how long to sleep
     */
    public static void pause(long seconds) {
        try {
            // Converts seconds to ms; an interrupt prints its stack trace and the pause ends
            // early.
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return a random integer from min to max, both included
     */
    public static int getRandomInteger(int min, int max, Random rand) {
        // E.g. min 3, max 5 gives nextInt(3), 0 to 2, shifted to 3 to 5; max below min makes the
        // bound not positive and nextInt throws.
        return min + rand.nextInt(max - min + 1);
    }

    public static void testPassed() {
        printMessage("> TEST PASSED");
    }

    public static void testFailed() {
        printErrorMessage("> TEST FAILED");
    }

    public static void testUndecided() {
        printMessage("> TEST UNDECIDED");
    }

    public static void testTimedOut() {
        printMessage("> TEST TIMED OUT");
    }

    public static double getErrorPercentageDouble(int errors, int total) {
        // Double division, so 3 errors in 12 gives 25.0 and a total of 0 gives NaN or Infinity
        // rather than an exception.
        return errors * 100.0 / total;
    }

    public static double getSuccessPercentageDouble(int successes, int total) {
        return successes * 100.0 / total;
    }

    public static double getTimedOutPercentageDouble(int timedOut, int total) {
        return timedOut * 100.0 / total;
    }

    public static double getRetriesRatioDouble(int retries, int total) {
        // A ratio, not a percentage: 6 retries over 4 requests gives 1.5.
        return (double) retries / total;
    }

    public static long[] toPrimitiveArrayLong(Object[] objects) {
        long[] longs = new long[objects.length];

        for (int i = 0; i < objects.length; i++) {
            // Each element must be a Long: null fails on unboxing and any other type on the cast.
            longs[i] = (Long) objects[i];
        }

        return longs;
    }

    // The statistics below are 0 for an empty array

    public static long getMinLong(long[] values) {
        return Arrays.stream(values).min().orElse(0);
    }

    public static long getMaxLong(long[] values) {
        return Arrays.stream(values).max().orElse(0);
    }

    public static double getAverageLong(long[] values) {
        return Arrays.stream(values).average().orElse(0);
    }

    public static double getStandardDeviationLong(long[] values) {
        double average = getAverageLong(values);
        // Population deviation, dividing by n: 2, 4, 4, 4, 5, 5, 7, 9 average 5, squared
        // deviations sum to 32, 32 / 8 = 4, root 2.0.
        return Math.sqrt(Arrays.stream(values).mapToDouble(v -> (v - average) * (v - average)).average().orElse(0));
    }

    /**
     * @param label command and outcome, ending in a comma, e.g. "PUT,success,"
     * @return clientID,command,outcome,min,max,average,standard deviation
     */
    public static String getClientTimeStatString(int clientID, String label, long min, long max, double avg, double stdev) {
        // The label's trailing comma supplies the separator before min, e.g. 3, "PUT,success,", 2,
        // 9, 5.0, 2.0 gives 3,PUT,success,2,9,5.0,2.0.
        return clientID + "," + label + min + "," + max + "," + avg + "," + stdev;
    }

    private static String getPercentagesString(String command, double success, double error, double timedOut, double retriesRatio) {
        return command + ": success " + success + "%, error " + error + "%, timed out " + timedOut + "%, retries ratio " + retriesRatio;
    }

    public static void printClientStatsFixedNumberOfRequests(ClientStats[] clientStats) {
        for (int i = 0; i < clientStats.length; i++) {
            ClientStats s = clientStats[i];
            // Clients are numbered by array index.
            printMessage("Client #" + i);
            printMessage(getPercentagesString("PUT", s.successPercentagePut, s.errorPercentagePut, s.timedOutPercentagePut, s.retriesRatioPut));
            printMessage(getPercentagesString("GET", s.successPercentageGet, s.errorPercentageGet, s.timedOutPercentageGet, s.retriesRatioGet));
            printMessage(getPercentagesString("REMOVE", s.successPercentageRemove, s.errorPercentageRemove, s.timedOutPercentageRemove, s.retriesRatioRemove));
            // Header for the six CSV rows below, in the column order getClientTimeStatString
            // writes.
            printMessage("client,command,outcome,min(ms),max(ms),avg(ms),stdev(ms)");
            printMessage(s.successStatStringPut);
            printMessage(s.errorStatStringPut);
            printMessage(s.successStatStringGet);
            printMessage(s.errorStatStringGet);
            printMessage(s.successStatStringRemove);
            printMessage(s.errorStatStringRemove);
        }
    }

    /**
     * @param pauseDuration ms each client paused after its run, left out of the throughput
     */
    public static void printClientStatsFixedDuration(ClientStats[] clientStats, String command, long startTime, long pauseDuration) {
        long totalMsgs = 0;

        for (int i = 0; i < clientStats.length; i++) {
            ClientStats s = clientStats[i];
            printMessage("Client #" + i + " " + command + ": " + s.numOfMsgs + " requests, " + s.numOfSuccMsgs + " successes, "
                    + s.numOfErrMsgs + " errors, " + s.numOfTimedOutMsgs + " timed out");
            printMessage(getPercentagesString(command, s.successPercentage, s.errorPercentage, s.timedOutPercentage, s.retriesRatio));
            printMessage(getClientTimeStatString(i, command + ",success,", s.minTimeSucc, s.maxTimeSucc, s.avgTimeSucc, s.stdevTimeSucc));
            printMessage(getClientTimeStatString(i, command + ",error,", s.minTimeErr, s.maxTimeErr, s.avgTimeErr, s.stdevTimeErr));
            totalMsgs += s.numOfMsgs;
        }

        // Elapsed time is taken when printing, so any delay before printing counts too. E.g. 5000
        // requests, 12000 ms since start and 2000 ms of pauses give 10000 ms and 500.0 requests/s.
        long duration = System.currentTimeMillis() - startTime - pauseDuration;
        printMessage("Total " + command + " throughput: " + totalMsgs * 1000.0 / duration + " requests/s");
    }

    public static void testUtilWipeoutServerNode(ServerNode serverNode) {
        Connector c = new Connector(serverNode);
        byte[] uid = c.getUID();
        byte[] recv = Command.wipeout(c);
        c.close();

        if (Checks.checkTimedOut(recv)) {
            printErrorMessage("> WIPEOUT timed out.");
        } else if (Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
            printMessage("> WIPEOUT done.");
        } else {
            printErrorMessage("> WIPEOUT failed.");
        }
    }

    public static boolean testUtilVerifyIfServiceOnServerNodeIsActive(ServerNode serverNode, int clientID) {
        Connector c = new Connector(serverNode);
        byte[] uid = c.getUID();
        // Allows 4 resends; with the default 100 ms first wait and retries on, a silent node costs
        // about 100 + 200 + 400 + 800 + 1600 = 3100 ms.
        byte[] recv = c.sendAndReceive(Builder.packCommand(uid, Command.ISALIVE), 4);
        c.close();

        return Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS);
    }
}
