/*
 * Runs client-side tests against key-value servers through KVSClientAPI, prints progress and
 * returns a TestStatus for each test. Liveness probes send an unrecognized command and count the
 * matching error code as an answer. The wipeout and shutdown helpers address one server at a time.
 * The functional tests run PUT/GET/REM sequences and a raw-connection duplicate-request check. The
 * load, capacity and crash tests spawn worker threads that share the static RAND and write only
 * their own slot of shared per-client arrays, which the main thread reads after join.
 * testCrashVerify reads back the integer keys that testInsertCapacity writes for the same count,
 * shuts down crashList and compares the share of lost keys to bounds, and printResultMapSummary
 * folds the collected result fields into an MD5 code.
 */
package ca.MidaVik.UDPClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * Static helpers only. Each test builds its own server lists and thread arrays, so the state that
 * outlives a call is RAND plus the Connector settings changed by the at-most-once test.
 */
public class TestsNewFive extends Tests {

	/**
	 * Shared by every test and by all worker threads at once. java.util.Random is thread-safe, so
	 * concurrent nextInt and nextBytes calls are allowed, though they contend for the same
	 * generator.
	 */
	private static Random RAND = new Random();

	/**
	 * Upper bound on full PUT, GET, REM, REM, GET attempts in testBasic before it gives up as
	 * undecided.
	 */
	private static int MAX_REPEAT = 10;

	/**
	 * Hashes the input with MD5
	 * @param input
	 *            String to hash
	 * @return Upper-case hex digest, or an empty string if MD5 is unavailable
	 */
	private static String getMD5(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes(), 0, input.length());
			// Signum 1 reads the digest as a non-negative number, so the hex string below never
			// carries a minus sign.
			BigInteger numeric = new BigInteger(1, md.digest());
			// Zero-padding to 32 uppercase digits keeps leading zero bytes; a digest starting with
			// 0x0A would otherwise lose its first hex digit.
			return String.format("%1$032X", numeric);
		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when the runtime has no MD5 provider; callers then receive an empty code.
		return "";
	}

	/**
	 * Sends WIPEOUT to every server, one at a time
	 * @param allNodes
	 *            Servers to wipe out
	 * @return TEST_FAILED on any error, TEST_UNDECIDED on any timeout,
	 *         TEST_PASSED otherwise
	 */
	public static TestStatus testWipeoutAll(ArrayList<ServerNode> allNodes) {
		int success = 0;
		int timeout = 0;
		int error = 0;

		System.out.print("Sending WIPEOUT to all servers... ");
		System.out.flush();

		for (ServerNode node : allNodes) {
			// A one-element list sends the wipeout to this server alone, so each server is tallied
			// by its own response.
			ArrayList<ServerNode> Node = new ArrayList<ServerNode>();
			Node.add(node);
			KVSResponse response = KVSClientAPI.wipeout(Node);
			switch (response.status) {
			case SUCCESS:
				success++;
				break;
			case TIMEOUT:
				timeout++;
				break;
			// Any status other than SUCCESS or TIMEOUT counts as an error, not only explicit error
			// replies.
			default:
				error++;
			}
		}

		// Errors take precedence over timeouts. An empty list leaves every counter at zero, prints
		// [OK] and passes.
		if (error > 0) {
			System.out.println("\nSuccess: " + success + ", Timeout: "
					+ timeout + ", Error: " + error);
			return TestStatus.TEST_FAILED;
		} else if (timeout > 0) {
			System.out.println("\nSuccess: " + success + ", Timeout: "
					+ timeout + ", Error: " + error);
			return TestStatus.TEST_UNDECIDED;
		} else {
			System.out.println("[OK]");
			return TestStatus.TEST_PASSED;
		}
	}

	/**
	 * Sends SHUTDOWN to every server in the list, one at a time
	 * @param list
	 *            Servers to shut down
	 */
	public static void testShutdownList(ArrayList<ServerNode> list) {
		// SHUTDOWN responses are ignored here; testCrashVerify confirms the result afterwards with
		// testIfAllDead.
		System.out.println("Sending SHUTDOWN to " + list.size() + " servers.");

		for (ServerNode node : list) {
			ArrayList<ServerNode> Node = new ArrayList<ServerNode>();
			Node.add(node);
			KVSClientAPI.shutdown(Node);
		}
	}

	/**
	 * Tests if single server is alive in at most three tries
	 * @param server
	 *            ServerNode to issue invalid command
	 * @return TEST_PASSED if alive, TEST_FAILED if not
	 */
	private static TestStatus testHackedSingleServerAlive(ServerNode server) {
		ArrayList<ServerNode> single = new ArrayList<ServerNode>();
		single.add(server);
		// Up to three probes. Any reply other than the unrecognized-command error, a timeout
		// included, triggers another try, so a silent server costs three full request waits.
		for (int i = 0; i < 3; i++) {
			KVSResponse response = KVSClientAPI.invalid(single);
			// Only a server that received and parsed the request can return this error code, so it
			// counts as proof the server is up.
			if (response.errorCode == KVSErrorCode.ERROR_UNRECOGNIZED_COMMAND) {
				return TestStatus.TEST_PASSED;
			}
		}
		return TestStatus.TEST_FAILED;
	}

	/**
	 * Tests if single server is alive
	 * @param server
	 *            ServerNode to issue invalid command
	 * @return TEST_PASSED if server alive, TEST_FAILED if not
	 */
	public static TestStatus testIfSingleServerAlive(ServerNode server) {
		System.out.print("Checking if server is up... ");
		System.out.flush();
		// On failure the prompt is left without [OK] or a newline; callers print their own
		// message.
		if (testHackedSingleServerAlive(server) != TestStatus.TEST_PASSED) {
			return TestStatus.TEST_FAILED;
		}
		System.out.println("[OK]");
		return TestStatus.TEST_PASSED;
	}

	/**
	 * Tests if all servers are alive
	 * @param serverNodes
	 *            ArrayList of servers to check
	 * @return TEST_PASSED if all servers alive, TEST_FAILED if not
	 */
	public static TestStatus testIfAllAlive(ArrayList<ServerNode> serverNodes) {
		System.out.print("Checking if server(s) are up... ");
		System.out.flush();

		// Stops at the first server that fails all three probes. An empty list passes.
		for (int i = 0; i < serverNodes.size(); i++) {
			if (testHackedSingleServerAlive(serverNodes.get(i)) != TestStatus.TEST_PASSED) {
				return TestStatus.TEST_FAILED;
			}
		}
		System.out.println("[OK]");
		return TestStatus.TEST_PASSED;
	}

	/**
	 * Tests if all servers are dead
	 * @param serverNodes
	 *            ArrayList of servers to check
	 * @return TEST_PASSED if all servers dead, TEST_FAILED if not
	 */
	public static TestStatus testIfAllDead(ArrayList<ServerNode> serverNodes) {
		System.out.print("Checking if server(s) are down... ");
		System.out.flush();
		for (int i = 0; i < serverNodes.size(); i++) {
			// A server that answers any of its three probes fails the check, so a passing run
			// waits through three timeouts per server.
			if (testHackedSingleServerAlive(serverNodes.get(i)) == TestStatus.TEST_PASSED) {
				return TestStatus.TEST_FAILED;
			}
		}
		System.out.println("[OK]");
		return TestStatus.TEST_PASSED;
	}

	/**
	 * Simply checks if at-most-once policy seems implemented based on duplicate
	 * response on third attempt (REMOVE())
	 * @param serverNode
	 *            Server to test
	 * @param maxIter
	 *            Maximum number of attempts
	 * @return TEST_PASSED if at-most-once, TEST_FAILED if at-least-once,
	 *         TEST_UNDECIDED otherwise
	 */
	public static TestStatus testSingleServerAtMostOncePolicy(
			ServerNode serverNode, int maxIter) {

		System.out.println("\n[ TEST Single Server At-Most-Once "
				+ "Client Policy (PUT -> REM -> REM) ]");
		ArrayList<ServerNode> serverNodes = new ArrayList<ServerNode>();
		serverNodes.add(serverNode);

		// Starts from an empty store, so the random keys below cannot already exist from earlier
		// tests.
		if (KVSClientAPI.wipeout(serverNodes).status != KVSResponseStatus.SUCCESS) {
			System.err
					.println("Test Undecided. Unable to wipeout KVS. Server has failed.");
			return TestStatus.TEST_UNDECIDED;
		}

		int index = getRandomInteger(0, serverNodes.size() - 1, RAND); // Pick a
																		// random
																		// server
		ServerNode sn = serverNodes.get(index);

		// Each iteration uses a fresh random key and value. An iteration that meets a timeout or
		// an unexpected reply at any step falls through to the next, and maxIter such iterations
		// end as undecided.
		for (int iteration = 0; iteration < maxIter; iteration++) {

			Connector c;
			// PUT key and value
			int key = RAND.nextInt();
			int value = RAND.nextInt();

			// These are static Connector fields, so the new settings stay in effect for every
			// later Connector use after this method returns.
			Connector.randUnShort = new Random();
			Connector.enableRetries = false;
			Connector.initialTimeOutDuration = 600;

			// Create key

			c = new Connector(sn.getHostName(), sn.getPortNumber());
			// The request id of this connection is read back so the reply can be checked against
			// it.
			byte[] uid = c.getUID();

			byte[] recv = Command.put(key, value, c);
			c.close();
			if (Checks.checkTimedOut(recv)
					|| !Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
				// put failed
			} else
			// first remove
			{
				// The first REM gets a fresh connection and id, and that id stays in uid for the
				// duplicate below.
				c = new Connector(sn.getHostName(), sn.getPortNumber());
				uid = c.getUID();
				recv = Command.remove(key, c);
				c.close();
				if (Checks.checkTimedOut(recv)
						|| !Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
					// remove failed
				} else
				// duplicate remove
				{
					c = new Connector(sn.getHostName(), sn.getPortNumber());
					// Reusing the first REM's id makes this a retransmission of the same request
					// rather than a new one.
					c.setUID(uid);
					recv = Command.remove(key, c);
					c.close();
					// A timed-out duplicate decides nothing. SUCCESS means the server replayed its
					// first REM reply for the repeated id, so the test passes. NON_EXISTENT means
					// REM ran again on the already removed key, so the test fails. Any other reply
					// moves on to the next iteration.
					if (Checks.checkTimedOut(recv)) {
						// dup remove timedout
					} else if (Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						// at-most-once
						return TestStatus.TEST_PASSED;
					} else if (Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						// at-least-once
						return TestStatus.TEST_FAILED;
					}
				}
			}
		}

		// Reached when no iteration got a clear answer to the duplicate REM.
		return TestStatus.TEST_UNDECIDED;
	}

	/**
	 * Basic usage scenario with valueLength sized value
	 * @param serverNodes
	 * @param valueLength
	 * @return
	 */
	private static TestStatus testBasic(ArrayList<ServerNode> serverNodes,
			int valueLength) {

		// The key is 32 random bytes. Key and value are drawn once and reused by every retry
		// below.
		byte[] key = new byte[32];
		byte[] value = new byte[valueLength];

		RAND.nextBytes(key);
		RAND.nextBytes(value);

		// A timeout at any step, or a PUT that does not succeed for any reason, restarts from PUT
		// in the next iteration. Only a wrong reply from the server fails the test.
		for (int iteration = 0; iteration < MAX_REPEAT; iteration++) {
			KVSResponse putResponse = KVSClientAPI.put(serverNodes, key, value);
			if (putResponse.status == KVSResponseStatus.SUCCESS) {
				KVSResponse getResponse = KVSClientAPI.get(serverNodes, key);
				if (getResponse.status == KVSResponseStatus.TIMEOUT) {
					continue;
				} else if (getResponse.status != KVSResponseStatus.SUCCESS) {
					System.err.println("GET failed!");
					return TestStatus.TEST_FAILED;
				}
				// Compares contents, since the two arrays are distinct objects.
				if (!Arrays.equals(getResponse.value, value)) {
					System.err.println("Logic error: GET Value != PUT Value.");
					System.err.println("Put:" + value + ", Get:"
							+ getResponse.value);
					return TestStatus.TEST_FAILED;
				}
				KVSResponse remResponse = KVSClientAPI.remove(serverNodes, key);
				if (remResponse.status == KVSResponseStatus.TIMEOUT) {
					continue;
				} else if (remResponse.status != KVSResponseStatus.SUCCESS) {
					System.err.println("REM1 failed!");
					return TestStatus.TEST_FAILED;
				}
				// The second REM must not succeed. Any status other than SUCCESS or TIMEOUT, such
				// as a missing-key error, is accepted.
				KVSResponse remTwoResponse = KVSClientAPI.remove(serverNodes,
						key);
				if (remTwoResponse.status == KVSResponseStatus.TIMEOUT) {
					continue;
				} else if (remTwoResponse.status == KVSResponseStatus.SUCCESS) {
					System.err.println("Logic error; successful REM after REM.");
					return TestStatus.TEST_FAILED;
				}
				// Likewise, a GET after removal passes on any status other than SUCCESS or
				// TIMEOUT.
				KVSResponse getTwoResponse = KVSClientAPI.get(serverNodes, key);
				if (getTwoResponse.status == KVSResponseStatus.TIMEOUT) {
					continue;
				} else if (getTwoResponse.status == KVSResponseStatus.SUCCESS) {
					System.err.println("Logic error; successful GET after REM.");
					return TestStatus.TEST_FAILED;
				}
				return TestStatus.TEST_PASSED;
			} else {
				continue;
			}
		}
		// Every one of the MAX_REPEAT attempts hit a timeout or a failed PUT.
		return TestStatus.TEST_UNDECIDED;
	}

	/**
	 * Basic usage scenario with valueLength sized value
	 * @param serverNodes
	 * @param valueLength
	 * @return
	 */
	public static TestStatus testDistributedBasic(
			ArrayList<ServerNode> serverNodes, int valueLength) {

		System.out
				.println("\n[ TEST Random Front-End Basic "
						+ "(PUT -> GET -> REM -> REM -> GET). Value Length = "
						+ valueLength + " Bytes ]");

		// Passes the whole server list on; which node serves each request is left to KVSClientAPI.
		return testBasic(serverNodes, valueLength);
	}

	/**
	 * Basic usage scenario with valueLength sized value on a single server
	 * @param serverNode
	 * @param valueLength
	 * @return
	 */
	public static TestStatus testSingleBasic(ServerNode serverNode,
			int valueLength) {

		System.out
				.println("\n[ TEST Single Front-End Basic "
						+ "(PUT -> GET -> REM -> REM -> GET). Value Length = "
						+ valueLength + " Bytes ]");

		ArrayList<ServerNode> serverNodes = new ArrayList<ServerNode>();
		// Wrapping the one node in a list sends every request to that server.
		serverNodes.add(serverNode);

		return testBasic(serverNodes, valueLength);
	}

	/**
	 * Issue a series of putRequests/getRequests in a closed loop until the
	 * limited time expires, 2 commands per operation, distributed
	 * @param maxTimeMS
	 *            Maximum duration
	 * @return TEST_PASSED if no error during the time duration
	 */
	private static TestStatus testPerformanceTimed(
			ArrayList<ServerNode> serverNodes, int CLIENTS,
			KVSTestStats testStats, long maxTimeMS) {
		// Per-client result slots. Each worker writes only its own index, and the main thread
		// reads them only after join, which makes those writes visible.
		final Boolean[] clientCorrectLogic = new Boolean[CLIENTS];
		final ArrayList<KVSResponse>[] clientResponses = new ArrayList[CLIENTS];

		for (int i = 0; i < CLIENTS; i++) {
			clientResponses[i] = new ArrayList<KVSResponse>();
			clientCorrectLogic[i] = true;
		}

		// One start time serves every worker's limit check and the total elapsed time.
		long startTime = System.currentTimeMillis();

		Thread[] thread = new Thread[CLIENTS];

		for (int tIdx = 0; tIdx < CLIENTS; tIdx++) {

			final int clientID = tIdx;

			thread[tIdx] = new Thread() {
				public void run() {
					int loops = 1;

					// The loop ends only on a wrong GET value, an out-of-space PUT or the time
					// limit. With maxTimeMS of zero or less, only the first two can stop it.
					while (true) {

						// PUT key and value
						int key = Math.abs(RAND.nextInt());
						int value = Math.abs(RAND.nextInt());

						KVSResponse[] serverResponse = new KVSResponse[2];

						serverResponse[0] = KVSClientAPI.put(serverNodes, key,
								value);
						serverResponse[1] = KVSClientAPI.get(serverNodes, key);

						// Every PUT and GET response, timeouts included, is kept for the stats
						// object.
						clientResponses[clientID].add(serverResponse[0]);
						clientResponses[clientID].add(serverResponse[1]);

						// Checks run in order: a mismatch, then out-of-space, then the time limit.
						// A mismatch counts only when both calls succeeded, so a timed-out PUT or
						// GET just continues to the next loop.
						if (serverResponse[0].status == KVSResponseStatus.SUCCESS
								&& serverResponse[1].status == KVSResponseStatus.SUCCESS
								&& KVSClientAPI.byteToInt(serverResponse[1].value) != value) {
							// Error
							System.err
									.println("Logic error after " + loops
											+ " closed loops. GET Value != PUT Value.");
							System.err.println("Put:" + value + ", Get:"
									+ KVSClientAPI
											.byteToInt(serverResponse[1].value));
							clientCorrectLogic[clientID] = false;
							break;
						} else if (serverResponse[0].errorCode == KVSErrorCode.ERROR_OUT_OF_SPACE) {
							System.out
									.println("Server reported out of space after "
											+ loops + " closed loops! ");
							break;
						} else if (maxTimeMS > 0
								&& (System.currentTimeMillis() - startTime) > maxTimeMS) {
							System.out.println("Test time limit reached: "
									+ maxTimeMS / 1000.0 + "s.");
							System.out.println("Test completed after " + loops
									+ " closed loops.");
							break;
						}
						loops++;
					}
				}
			};

		}

		// Threads are started only after all of them have been built.
		for (int startIdx = 0; startIdx < CLIENTS; startIdx++) {
			thread[startIdx].start();
		}

		// join waits for every worker. An interrupt prints its stack trace, and joining continues
		// with the next thread.
		for (Thread t : thread) {
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		long elapsedTime = System.currentTimeMillis() - startTime; // in ms

		// A logic error in any client fails the whole test. The stats are still filled with
		// status, duration and every client's responses before returning.
		for (int c = 0; c < CLIENTS; c++) {
			if (!clientCorrectLogic[c]) {
				TestStatus testStatus = TestStatus.TEST_FAILED;
				System.err.println("Test Failed. Logic Error.");
				System.err.println("Test Aborted!");
				testStats.setTestStatus(testStatus);
				testStats.setTestDuration(elapsedTime);
				for (int resIdx = 0; resIdx < CLIENTS; resIdx++) {
					testStats.addResponses(resIdx, clientResponses[resIdx]);
				}
				return TestStatus.TEST_FAILED;
			}
		}
		

		TestStatus testStatus;

		// A final liveness probe after the load decides pass or fail. The UNDECIDED case also maps
		// to failure.
		switch (testIfAllAlive(serverNodes)) {
		case TEST_PASSED:
			testStatus = TestStatus.TEST_PASSED;
			break;
		case TEST_UNDECIDED:
			System.err.println("Test Undecided. KVS timeout.");
			testStatus = TestStatus.TEST_FAILED;
			break;
		case TEST_FAILED:
			System.err
					.println("Test Failed. KVS not responding correctly after test!");
			testStatus = TestStatus.TEST_FAILED;
			break;
		default:
			testStatus = TestStatus.TEST_UNDECIDED;
		}

		// Stats receive the status, the total duration and each client's responses in client-index
		// order.
		testStats.setTestStatus(testStatus);
		testStats.setTestDuration(elapsedTime);
		for (int resIdx = 0; resIdx < CLIENTS; resIdx++) {
			testStats.addResponses(resIdx, clientResponses[resIdx]);
		}

		return testStatus;
	}

	/**
	 * Issue a series of putRequests/getRequests in a closed loop until the
	 * limited time expires, 2 commands per operation, distributed
	 * @param maxTimeMS
	 *            Maximum duration
	 * @return TEST_PASSED if no error during the time duration
	 */
	public static TestStatus testDistributedPerformanceTimed(
			ArrayList<ServerNode> serverNodes, int CLIENTS,
			KVSTestStats testStats, long maxTimeMS) {

		System.out.println("\n[ TEST Random Front-End Performance (" + CLIENTS
				+ " clients, " + maxTimeMS / 1000.0
				+ " seconds): PUT -> GET (closed loop) ]");

		return testPerformanceTimed(serverNodes, CLIENTS, testStats, maxTimeMS);
	}

	/**
	 * Issue a series of putRequests/getRequests in a closed loop until the
	 * limited time expires, 2 commands per operation, on a single server
	 * @param maxTimeMS
	 *            Maximum duration
	 * @return TEST_PASSED if no error during the time duration
	 */
	public static TestStatus testSinglePerformanceTimed(ServerNode serverNode,
			int CLIENTS, KVSTestStats testStats, long maxTimeMS) {

		System.out.println("\n[ TEST Single Front-End Performance (" + CLIENTS
				+ " clients, " + maxTimeMS / 1000.0
				+ " seconds): PUT -> GET (closed loop) ]");

		ArrayList<ServerNode> serverNodes = new ArrayList<ServerNode>();
		serverNodes.add(serverNode);

		return testPerformanceTimed(serverNodes, CLIENTS, testStats, maxTimeMS);
	}

	/**
	 * Issue a series of puts, then confirm them with gets
	 * @param uMaxPuts
	 *            Maximum amount of puts, rounded down to a multiple of the
	 *            client count
	 * @param maxTimeMS
	 *            Maximum duration per thread
	 * @return TEST_PASSED if the puts were stored and confirmed
	 */
	public static TestStatus testInsertCapacity(
			ArrayList<ServerNode> serverNodes, final int valueSize,
			int uMaxPuts, long maxTimeMS, ArrayList<KVSResultField> resultMap) {

		final int CLIENTS = 8;
		// Integer division rounds the total down to a multiple of the eight clients. For example,
		// 1003 becomes 125 per client and 1000 in all, covering keys 0..999.
		uMaxPuts /= CLIENTS;
		final int fmaxPuts = CLIENTS * uMaxPuts; // round value to accommodate
													// for
													// CLIENTS

		final byte[][] valueArray = new byte[fmaxPuts][valueSize];
		// The MiB figure uses the rounded count: 1000 puts of 1024 bytes give 1024000 / 1048576 =
		// 0.98. valueArray, allocated above, holds every expected value, with row i belonging to
		// key i.
		final String size = new DecimalFormat("#0.00").format(fmaxPuts
				* valueSize / (1024.0 * 1024.0));
		// The field is recorded before any put, so it is added even when the test later fails.
		resultMap.add(new KVSResultField("Insert Capacity (MiB)", size));

		System.out.println("\n[ TEST Capacity Insert (Value Size = "
				+ valueSize + " bytes, Limit = " + fmaxPuts + " PUTs, ~" + size
				+ " MiB) ]");

		long ttime = System.currentTimeMillis();

		System.out.print("Issuing puts... ");
		System.out.flush();

		// Per-client flags and timeout counts. Each slot is written only by its own thread and
		// read after join.
		final Boolean[] clientCorrectLogic = new Boolean[CLIENTS];
		final int[] clientTimeout = new int[CLIENTS];

		for (int i = 0; i < CLIENTS; i++) {
			clientTimeout[i] = 0;
			clientCorrectLogic[i] = true;
		}

		Thread[] thread = new Thread[CLIENTS];

		for (int createIdx = 0; createIdx < CLIENTS; createIdx++) {

			final int tid = createIdx;

			thread[createIdx] = new Thread() {
				public void run() {

					long pStartTime = System.currentTimeMillis();

					// Thread tid owns keys from tid*n up to but not including (tid+1)*n, with n =
					// fmaxPuts/8. With 1000 keys, thread 2 handles 250..374, so the slices and
					// their valueArray rows never overlap.
					for (int key = (fmaxPuts / CLIENTS) * tid; key < (fmaxPuts / CLIENTS)
							* (tid + 1); key++) {
						// Fills the row in place with fresh random bytes, which the confirm phase
						// compares against.
						RAND.nextBytes(valueArray[key]);

						// The key is the integer index converted to bytes.
						final KVSResponse putResponse = KVSClientAPI.put(
								serverNodes, KVSClientAPI.intToByte(key),
								valueArray[key]);

						// Timeouts are tallied and don't stop the thread, and the row is dropped.
						// Any other failing status stops the thread and fails the test. The time
						// limit is checked only after a successful put, because the other outcomes
						// take the earlier branches.
						if (putResponse.status == KVSResponseStatus.TIMEOUT) {
							clientTimeout[tid]++;
							// Timed-out keys are skipped when confirming
							valueArray[key] = null;
						} else if (putResponse.status != KVSResponseStatus.SUCCESS) {
							// Error
							System.err.println(putResponse.errorCode);
							System.err.println("Received error code.");
							clientCorrectLogic[tid] = false;
							break;
						} else if (maxTimeMS > 0
								&& (System.currentTimeMillis() - pStartTime) > maxTimeMS) {
							System.err
									.println("Test is taking too long! Exceeded specified limit: "
											+ maxTimeMS
											/ 1000.0
											+ "s");
							System.err.println("Thread aborting after "
									+ (key - (fmaxPuts / CLIENTS) * tid)
									+ " puts (~"
									+ ((key - (fmaxPuts / CLIENTS) * tid)
											* valueSize / (1024.0 * 1024.0))
									+ " MiB).");
							clientCorrectLogic[tid] = false;
							break;
						}
					}
				}
			};
		}

		for (int startIdx = 0; startIdx < CLIENTS; startIdx++) {
			thread[startIdx].start();
		}

		for (Thread t : thread) {
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int putTimeouts = 0;

		// check correct logic and aggregate timeouts
		for (int c = 0; c < CLIENTS; c++) {
			if (!clientCorrectLogic[c]) {
				System.err.println("Test Failed.");
				return TestStatus.TEST_FAILED;
			}
			putTimeouts += clientTimeout[c];
		}

		System.out.println("[DONE in "
				+ ((System.currentTimeMillis() - ttime) / 1000.0) + "s]");
		ttime = System.currentTimeMillis();

		// More than 5% timed-out puts fails the test. With 1000 keys, 51 timeouts fail and 50
		// pass.
		if (putTimeouts > fmaxPuts * 0.05) {
			System.out
					.println("Error: too many failed keys during puts! "
							+ putTimeouts + " timeouts.");
			return TestStatus.TEST_FAILED;
		}

		System.out.print("Confirming... ");
		System.out.flush();

		final Boolean[] clientCorrectLogicGet = new Boolean[CLIENTS];
		final int[] clientTimeoutGet = new int[CLIENTS];

		for (int i = 0; i < CLIENTS; i++) {
			clientTimeoutGet[i] = 0;
			clientCorrectLogicGet[i] = true;
		}

		Thread[] thread1 = new Thread[CLIENTS];

		for (int tIdx = 0; tIdx < CLIENTS; tIdx++) {

			final int tId = tIdx;

			thread1[tIdx] = new Thread() {
				public void run() {

					long gStartTime = System.currentTimeMillis();

					// Each thread reads the same slice its put-phase counterpart wrote. The joins
					// above order those row writes before these reads.
					for (int key = (fmaxPuts / CLIENTS) * tId; key < (fmaxPuts / CLIENTS)
							* (tId + 1); key++) {
						// Skip keys that failed to put
						if (valueArray[key] != null) {
							KVSResponse getResponse = KVSClientAPI.get(
									serverNodes, KVSClientAPI.intToByte(key));
							// Timed-out gets are only counted. An error status or a value mismatch
							// stops the thread and fails the test, as does exceeding the time
							// limit after a matching read.
							if (getResponse.status == KVSResponseStatus.TIMEOUT) {
								clientTimeoutGet[tId]++;
							} else if (getResponse.status != KVSResponseStatus.SUCCESS) {
								// Error
								System.err.println(getResponse.errorCode);
								System.err.println("Received error code.");
								clientCorrectLogicGet[tId] = false;
								break;
							} else if (!Arrays.equals(getResponse.value,
									valueArray[key])) {
								System.err
										.println("Logic error found. GET Value != PUT Value.");
								System.err.println("Put:" + valueArray[key].toString()
										+ ", Get:" + getResponse.value.toString());
								clientCorrectLogicGet[tId] = false;
								break;
							} else if (maxTimeMS > 0
									&& (System.currentTimeMillis() - gStartTime) > maxTimeMS) {
								System.err
										.println("Test is taking too long! Exceeded specified limit: "
												+ maxTimeMS
												/ 1000.0
												+ "s");
								System.err.println("Thread aborting after "
										+ (key - (fmaxPuts / CLIENTS) * tId)
										+ " gets (~"
										+ ((key - (fmaxPuts / CLIENTS) * tId)
												* valueSize / (1024.0 * 1024.0))
										+ " MiB).");
								clientCorrectLogicGet[tId] = false;
								break;
							}
						}
					}
				}
			};
		}

		for (int tIdx = 0; tIdx < CLIENTS; tIdx++) {
			thread1[tIdx].start();
		}

		for (Thread t : thread1) {
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		int totalTimeoutGet = 0;

		// check correct logic and aggregate timeouts
		for (int c = 0; c < CLIENTS; c++) {
			if (!clientCorrectLogicGet[c]) {
				System.err.println("Test Failed.");
				return TestStatus.TEST_FAILED;
			}
			totalTimeoutGet += clientTimeoutGet[c];
		}

		System.out.println("[DONE in "
				+ ((System.currentTimeMillis() - ttime) / 1000.0) + "s]");
		

		// Put and get timeouts together are held to the same 5% of fmaxPuts.
		if ((totalTimeoutGet + putTimeouts) > fmaxPuts * 0.05) {
			System.out
					.println("Error: too many failed keys before crash attempted! "
							+ totalTimeoutGet
							+ " timeout from gets, "
							+ putTimeouts + " timeout from puts.");
			return TestStatus.TEST_FAILED;
		} else {
			

			return TestStatus.TEST_PASSED;
		}
	}

	/**
	 * Reads back the stored keys, shuts down the servers in crashList and
	 * checks how many keys are lost
	 * @param uMaxPuts
	 *            Number of keys, rounded down to a multiple of the client
	 *            count
	 * @param maxTimeMS
	 *            Maximum duration per thread
	 * @return TEST_PASSED if the share of failed keys is within the bounds
	 */
	public static TestStatus testCrashVerify(
			ArrayList<ServerNode> aliveList, ArrayList<ServerNode> crashList,
			final int valueSize, int uMaxPuts, long maxTimeMS,
			double LOWERBOUND_ALLOWED, double UPPERBOUND_ALLOWED) {
		System.out.println("\n[ TEST Crash; Key Recovery ]");

		// Both groups must answer before any data is read or any server is shut down.
		if (testIfAllAlive(crashList) != TestStatus.TEST_PASSED) {
			System.out.println("Error: failed servers!");
			return TestStatus.TEST_FAILED;
		}

		if (testIfAllAlive(aliveList) != TestStatus.TEST_PASSED) {
			System.out.println("Error: failed servers!");
			return TestStatus.TEST_FAILED;
		}

		final int CLIENTS = 8;
		uMaxPuts /= CLIENTS;
		// Uses the same rounding as testInsertCapacity, so the same uMaxPuts addresses the same
		// keys 0..fmaxPuts-1.
		final int fmaxPuts = CLIENTS * uMaxPuts; // round value to accommodate
													// for

		final byte[][] valueArray = new byte[fmaxPuts][valueSize];

		long ttime = System.currentTimeMillis();

		// One-element arrays hold running totals that are updated in place.
		final int[] totalTimeoutBeforeCrash = { 0 };
		final int[] totalFailBeforeCrash = { 0 };

		System.out.print("Determining if storage was successful... ");
		System.out.flush();

		final Boolean[] clientCorrectLogicGet = new Boolean[CLIENTS];
		final int[] clientFailed = new int[CLIENTS];
		final int[] clientTimeout = new int[CLIENTS];
		final int[] clientInvalid = new int[CLIENTS];

		for (int i = 0; i < CLIENTS; i++) {
			clientFailed[i] = 0;
			clientTimeout[i] = 0;
			clientInvalid[i] = 0;
			clientCorrectLogicGet[i] = true;
		}

		Thread[] thread1 = new Thread[CLIENTS];

		for (int tIdx = 0; tIdx < CLIENTS; tIdx++) {

			final int tId = tIdx;

			thread1[tIdx] = new Thread() {
				public void run() {

					long gStartTime = System.currentTimeMillis();

					for (int key = (fmaxPuts / CLIENTS) * tId; key < (fmaxPuts / CLIENTS)
							* (tId + 1); key++) {

						// Reads go only to aliveList. Whatever values come back become the
						// reference for the reads after the crash.
						KVSResponse getResponse = KVSClientAPI.get(aliveList,
								KVSClientAPI.intToByte((key)));

						// Snapshot step. A hit stores the returned value. A timeout or any other
						// status stores null, so the key is skipped after the crash.
						if (getResponse.status == KVSResponseStatus.SUCCESS) {
							valueArray[key] = getResponse.value;
						} else if (getResponse.status == KVSResponseStatus.TIMEOUT) {
							valueArray[key] = null;
							clientTimeout[tId]++;
						} else {
							valueArray[key] = null;
							clientFailed[tId]++;
						}

						// Here the time limit is checked after every get, whatever its result.
						if (maxTimeMS > 0
								&& (System.currentTimeMillis() - gStartTime) > maxTimeMS) {
							System.err
									.println("Test is taking too long! Exceeded specified limit: "
											+ maxTimeMS
											/ 1000.0
											+ "s");
							System.err.println("Thread aborting after "
									+ (key - (fmaxPuts / CLIENTS) * tId)
									+ " gets (~"
									+ ((key - (fmaxPuts / CLIENTS) * tId)
											* valueSize / (1024.0 * 1024.0))
									+ " MiB).");
							clientCorrectLogicGet[tId] = false;
							break;
						}

					}
				}
			};
		}

		for (int tIdx = 0; tIdx < CLIENTS; tIdx++) {
			thread1[tIdx].start();
		}

		for (Thread t : thread1) {
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		for (int c = 0; c < CLIENTS; c++) {
			if (!clientCorrectLogicGet[c]) {
				System.err.println("Test Failed.");
				return TestStatus.TEST_FAILED;
			}
			totalFailBeforeCrash[0] += clientFailed[c];
			totalTimeoutBeforeCrash[0] += clientTimeout[c];
		}

		System.out.println("[DONE in "
				+ ((System.currentTimeMillis() - ttime) / 1000.0) + "s]");

		// More than 5% of keys unreadable before the crash fails the test before anything is shut
		// down.
		if ((totalFailBeforeCrash[0] + totalTimeoutBeforeCrash[0]) > fmaxPuts * 0.05) {
			System.out
					.println("Error: too many failed keys before crash attempted: "
							+ totalTimeoutBeforeCrash[0]
							+ " timeout, "
							+ totalFailBeforeCrash[0] + " otherwise failed.");
			return TestStatus.TEST_FAILED;
		}

		// CREATE SERVER CRASH

		testShutdownList(crashList);

		// After the SHUTDOWN above, each crashed server must miss all three probes and each
		// remaining server must still answer.
		if (testIfAllDead(crashList) != TestStatus.TEST_PASSED) {
			System.out
					.println("Error: Servers are still up after being issued shutdown command!");
			return TestStatus.TEST_FAILED;
		}

		if (testIfAllAlive(aliveList) != TestStatus.TEST_PASSED) {
			System.out.println("Error: failed servers after crash issued to others!");
			return TestStatus.TEST_FAILED;
		}

		System.out.print("Attempting retrieval of keys... ");
		System.out.flush();

		ttime = System.currentTimeMillis();

		final Boolean[] clientCorrectLogicReGet = new Boolean[CLIENTS];
		// Single-element totals for the post-crash reads, summed from the per-client counters
		// after join.
		final int[] clientFailedReGet = { 0 };
		final int[] clientTimeoutReGet = { 0 };
		final int[] clientInvalidReGet = { 0 };

		// the per-client counters are reused for the retrieval after the crash
		for (int i = 0; i < CLIENTS; i++) {
			// The per-client counters are zeroed so the earlier snapshot counts don't leak into
			// the post-crash totals.
			clientFailed[i] = 0;
			clientTimeout[i] = 0;
			clientInvalid[i] = 0;
			clientCorrectLogicReGet[i] = true;
		}

		Thread[] thread2 = new Thread[CLIENTS];

		for (int tIdx = 0; tIdx < CLIENTS; tIdx++) {

			final int tId = tIdx;

			thread2[tIdx] = new Thread() {
				public void run() {

					long rgStartTime = System.currentTimeMillis();

					for (int key = (fmaxPuts / CLIENTS) * tId; key < (fmaxPuts / CLIENTS)
							* (tId + 1); key++) {

						// Null rows, from reads that failed before the crash, are neither queried
						// nor counted.
						if (valueArray[key] == null) {
							continue; // failed before the crash: not a usable put
						}

						KVSResponse getResponse = KVSClientAPI.get(aliveList,
								KVSClientAPI.intToByte((key)));

						// ERROR_KVS counts as a lost key, and a SUCCESS reply with different bytes
						// counts as invalid. Statuses other than ERROR_KVS, SUCCESS and TIMEOUT
						// are not counted at all.
						if (getResponse.status == KVSResponseStatus.ERROR_KVS) {
							clientFailed[tId]++;
						} else if (getResponse.status == KVSResponseStatus.SUCCESS) {
							if (!Arrays.equals(getResponse.value,
									valueArray[key])) {
								clientInvalid[tId]++;
							}
						} else if (getResponse.status == KVSResponseStatus.TIMEOUT) {
							clientTimeout[tId]++;
						}

						if (maxTimeMS > 0
								&& (System.currentTimeMillis() - rgStartTime) > maxTimeMS) {
							System.err
									.println("Test is taking too long! Exceeded specified limit: "
											+ maxTimeMS
											/ 1000.0
											+ "s");
							System.err.println("Thread aborting after "
									+ (key - (fmaxPuts / CLIENTS) * tId)
									+ " gets (~"
									+ ((key - (fmaxPuts / CLIENTS) * tId)
											* valueSize / (1024.0 * 1024.0))
									+ " MiB).");
							clientCorrectLogicReGet[tId] = false;
							break;
						}

					}
				}
			};
		}

		for (int tIdx = 0; tIdx < CLIENTS; tIdx++) {
			thread2[tIdx].start();
		}

		for (Thread t : thread2) {
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		for (int c = 0; c < CLIENTS; c++) {
			if (!clientCorrectLogicReGet[c]) {
				System.err.println("Test Failed.");
				return TestStatus.TEST_FAILED;
			}
			clientFailedReGet[0] += clientFailed[c];
			clientTimeoutReGet[0] += clientTimeout[c];
			clientInvalidReGet[0] += clientInvalid[c];
		}

		System.out.println("[DONE in "
				+ ((System.currentTimeMillis() - ttime) / 1000.0) + "s]");
		ttime = System.currentTimeMillis();

		// Liveness is checked again after retrieval, so a crashed server answering again or a
		// remaining one going silent fails the test.
		if (testIfAllDead(crashList) != TestStatus.TEST_PASSED) {
			System.out
					.println("Error: Servers are still up after being issued shutdown command!");
			return TestStatus.TEST_FAILED;
		}

		if (testIfAllAlive(aliveList) != TestStatus.TEST_PASSED) {
			System.out.println("Error: failed servers!");
			return TestStatus.TEST_FAILED;
		}

		// Share of servers shut down, printed for reference only and not used in the decision. For
		// example, 1 of 4 servers gives 25.0.
		double percentExpected = crashList.size() * 100. / (aliveList.size() + crashList.size() * 1.);
		// Lost share among usable keys. With 1000 keys and 20 unreadable before the crash, 980
		// remain, and 245 failed with no timeouts or invalids gives 25.0.
		double percentFailed = (clientFailedReGet[0] + clientTimeoutReGet[0] + clientInvalidReGet[0]) * 100.0
				/ (fmaxPuts - totalFailBeforeCrash[0] - totalTimeoutBeforeCrash[0]);
		System.out.println("Of "
				+ (fmaxPuts - totalFailBeforeCrash[0] - totalTimeoutBeforeCrash[0])
				+ " usable puts:");

		System.out.println("Failed: " + clientFailedReGet[0] + " Timed out: "
				+ clientTimeoutReGet[0] + " Invalid value: "
				+ clientInvalidReGet[0]);
		System.out.println("Expecting " + percentExpected
				+ "% keys to fail. Actual failed: " + percentFailed + "%");

		// At least one ERROR_KVS reply is required even when timeouts or invalid values fall
		// within bounds. With zero usable puts this check fails the test before the bounds are
		// compared. The bounds are fractions scaled to percent, so 0.2 and 0.3 accept 20 to 30
		// inclusive.
		if (clientFailedReGet[0] == 0) {
			System.out
					.println("Key fail issue: No keys failed after server crash.");
			return TestStatus.TEST_FAILED;
		} else if (percentFailed > UPPERBOUND_ALLOWED * 100.
				|| percentFailed < LOWERBOUND_ALLOWED * 100.) {
			System.out
					.println("Key fail issue: percentage of failed keys should be between "
							+ LOWERBOUND_ALLOWED * 100. + "% and " + UPPERBOUND_ALLOWED * 100. + "%.");

			System.out.println("Failed: " + clientFailedReGet[0]
					+ " Timed out: " + clientTimeoutReGet[0]
					+ " Invalid value: " + clientInvalidReGet[0]);
			
			return TestStatus.TEST_FAILED;
		} else {
			
			return TestStatus.TEST_PASSED;
		}
	}

	/**
	 * Print combined results summary
	 * @param resultMap
	 * @return Verification code computed from the result values
	 */
	public static String printResultMapSummary(
			ArrayList<KVSResultField> resultMap) {

		String results = "";

		System.out.println("Results Summary:");

		// Sorts the caller's list in place by the fields' natural ordering. The concatenation, and
		// so the code, then follows that ordering rather than the order in which fields were
		// added.
		Collections.sort(resultMap);

		for (KVSResultField entry : resultMap) {
			System.out.println(entry.key + " : " + entry.value);
			// Only values enter the hash; keys are printed but not hashed.
			results += entry.value;
		}

		// The same values in the same sorted order always produce the same code.
		String code = getMD5(results);

		System.out.println("Result Verification Code : " + code);

		return code;
	}

}
