/*
 * Runs client-side checks against a key-value store reached through a list of ServerNode entries,
 * each returning a TestStatus of passed, failed or undecided. Most tests first wipe the store,
 * then drive PUT, GET and REM traffic through KVSClientAPI. The load, capacity and crash tests
 * then sleep SLEEP_DURATION, wipe again and call testIfServerAlive, whose verdict becomes their
 * final status. The multi-client tests share per-client arrays between worker threads and the
 * caller, which reads them only after joining every thread. printResultMapSummary folds the
 * numbers recorded by the capacity test into one printed code.
 */
package ca.MidaVik.UDPClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Every member is static, so RAND and MAX_REPEAT are shared by all tests and by every worker
 * thread they start.
 */
public class TestsNewThree extends Tests {	
	/**
	 * Pause in milliseconds taken after a load or crash phase, before the post-test wipeout and
	 * liveness probe.
	 */
	private final static long SLEEP_DURATION = 5000;
	
	/**
	 * One instance is used by the caller and by all client threads at once; java.util.Random is
	 * thread-safe, so concurrent nextInt and nextBytes calls are allowed, though they contend on
	 * one seed.
	 */
	private static Random RAND = new Random();
	/**
	 * Bounds the rounds of testIfServerAlive and testPutGet and caps per-client WIPEOUT attempts
	 * in the multi-client tests; testAtMostOncePolicy takes a parameter of the same name that
	 * hides this field inside that method.
	 */
	private static int MAX_REPEAT = 10;
	
	// Test sends PUT and GET requests to server
	// Checks if server's reply is correct
	// returns test state
	public static TestStatus testIfServerAlive(ArrayList<ServerNode> sN) {
		System.out.println("Checking if server is up ...");
		// Each round uses a fresh random key and value, and the first round with a successful PUT
		// and a successful GET decides the result, so at most MAX_REPEAT (10) rounds run.
		for(int i = 0;(i < MAX_REPEAT); i++) {
			int key = RAND.nextInt();
			int value = RAND.nextInt();
			KVSResponse putResponse = KVSClientAPI.put(sN, key, value);
			if (putResponse.status == KVSResponseStatus.SUCCESS) {
				// A GET that does not succeed falls through to the next round instead of failing,
				// so a lost reply only costs one attempt.
				KVSResponse response = KVSClientAPI.get(sN, key);
				if (response.status == KVSResponseStatus.SUCCESS) {
					if(KVSClientAPI.byteToInt(response.value) == value)
						return TestStatus.TEST_PASSED;
					else {
						System.err.println("Logic error GET Value != PUT Value.");
						System.err.println("Put:" + value + ", Get:" + KVSClientAPI.byteToInt(response.value));
						return TestStatus.TEST_FAILED;
					}				
				}
			}
			else if(putResponse.status == KVSResponseStatus.TIMEOUT)
				System.err.println("Unable to PUT value. Request Timeout.");
			else {
				// Any PUT status other than success or timeout counts as a definite server fault
				// and ends the probe at once.
				System.err.println("Unable to PUT value. Error.");
				System.err.println("Status: " + putResponse.status);
				System.err.println("Error Code: " + putResponse.errorCode);
				return TestStatus.TEST_FAILED;
			}
		}
		// Reached only when every round timed out on PUT or lost its GET; the callers below read
		// this as the server being down.
		return TestStatus.TEST_UNDECIDED;
	}
	
	// This basic test performs PUT and GET operations
	public static TestStatus testPutGet(ArrayList<ServerNode> sN, int valueLength) {
		System.out.println("[ TEST Basic PUT/GET (PUT -> GET). Value Length = " + valueLength + " Bytes ]");
		// Starting from an empty store means no leftover entry can answer the GET in place of the
		// value just written.
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS) {
				System.err.println("Test Undecided. Unable to wipeout KVS. Server has failed.");
				return TestStatus.TEST_UNDECIDED;
		}
		for(int i = 0;(i < MAX_REPEAT); i++) {
			// Keys are 32 random bytes, so each round writes to a new key rather than overwriting
			// the previous round's value.
			byte[] key = new byte[32];
			// valueLength sets the payload size under test; zero gives an empty value, which
			// nextBytes accepts.
			byte[] value = new byte[valueLength];
			RAND.nextBytes(key); RAND.nextBytes(value);
			KVSResponse putResponse = KVSClientAPI.put(sN, key, value);
			if (putResponse.status == KVSResponseStatus.SUCCESS) {
				KVSResponse response = KVSClientAPI.get(sN, key);
				if (response.status == KVSResponseStatus.SUCCESS) {
					// Arrays.equals compares contents and length, so a truncated or padded reply
					// fails here.
					if(Arrays.equals(response.value, value))
						return TestStatus.TEST_PASSED;
					else {
						System.err.println("Logic error GET Value != PUT Value.");
						System.err.println("Put:" + value + ", Get:" + response.value);
						return TestStatus.TEST_FAILED;
					}				
				}
			}
		}
		// Unlike testIfServerAlive, a PUT error of any kind just retries here, so this is reached
		// when no round got both a successful PUT and a successful GET.
		return TestStatus.TEST_UNDECIDED;
	}
	
	// Test verifies the correct implementation of the at-most-once policy
	// Valueless messages are used to check the state of server
	public static TestStatus testAtMostOncePolicy(ArrayList<ServerNode> sN, int MAX_REPEAT) {
		System.out.println("[ TEST At-Most-Once Client Policy (PUT -> REM -> REM) ]");
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS) {
			System.err.println("Test Undecided. Unable to wipeout KVS. Server has failed.");
			return TestStatus.TEST_UNDECIDED;
		}
		// One node is picked for the whole test so that both REMs of a round reach the same server
		// and its record of seen ids.
		int r = getRandomInteger(0, sN.size() - 1, RAND);
		ServerNode s = sN.get(r);
		for(int i = 0; (i < MAX_REPEAT); i++) {
			int key = RAND.nextInt();
			int value = RAND.nextInt();
			byte[] recv, uid;
			
			// The second REM reuses the unique id of the first REM
			
			// PUT
			Connector.randUnShort = new Random();
			Connector.enableRetries = false;
			Connector.initialTimeOutDuration = 600L;
			Connector c = new Connector(s.getHostName(), s.getPortNumber());
			// The id of this request is kept so the reply can be matched to it by chkValuelessB.
			uid = c.getUID();
			recv = Command.put(key, value, c);
			c.close();
			// A timeout or any reply other than SUCCESS skips to the next round rather than
			// failing, because the REM steps only mean something once the key exists.
			if(Checks.checkTimedOut(recv) || !Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) continue;
			
			// Remove
			c = new Connector(s.getHostName(), s.getPortNumber());
			// After this, uid holds the first REM's id, which the next connector reuses.
			uid = c.getUID();
			recv = Command.remove(key, c);
			c.close();
			if(Checks.checkTimedOut(recv) || !Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) continue;
			
			// Remove
			c = new Connector(s.getHostName(), s.getPortNumber());
			// Sending the same id again makes the server see a repeat of the first REM: a SUCCESS
			// answer means it did not act on the key a second time, while NON_EXISTENT means it
			// ran the removal again on a key already gone.
			c.setUID(uid);
			recv = Command.remove(key, c);
			c.close();
			// A timed-out repeat proves nothing either way, so the round is retried.
			if(!Checks.checkTimedOut(recv)) {
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
					return TestStatus.TEST_PASSED;
				} else if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
					return TestStatus.TEST_FAILED;
				} else continue;
			}
		}
		// Reached only when every one of the caller's MAX_REPEAT rounds was skipped or timed out.
		return TestStatus.TEST_UNDECIDED;
	}
	
	// Each client is PUTting and GETting a number of KV pairs in a closed loop
	// The objective is to test the performance of server in scenarios of high request load
	// Clients keep running until the test time limit is reached
	public static TestStatus testMultiClientPerformanceTimed(ArrayList<ServerNode> sN, int noClients, KVSTestStats testStats, long maxTestTimeMS) {
		System.out.println("[ TEST Multi Client Performance (" + noClients + " clients, " + (double)maxTestTimeMS/1000
				+ " seconds): PUT -> GET (closed loop) ]");		
		
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS) {
			System.err.println("Test Undecided. Unable to wipeout KVS. Server has failed.");
			return TestStatus.TEST_UNDECIDED;
		}
		// Each worker writes only its own index of these arrays; the caller reads them after
		// Thread.join, which guarantees it sees those writes.
		final Boolean[] clientCorrectLogic = new Boolean[noClients];
		// Java forbids creating a generic array, so a raw ArrayList array is created and the
		// unchecked assignment warning is silenced.
		@SuppressWarnings("unchecked")
		final ArrayList<KVSResponse>[] clientResponses = new ArrayList[noClients];
		for(int i = 0; i < noClients; i++) {
			clientResponses[i] = new ArrayList<KVSResponse>();
			clientCorrectLogic[i] = true;
		}
		final Thread thread[] = new Thread[noClients];
		
		for(int i = 0; i < noClients; i++) {
			// The anonymous Thread can only capture an effectively final copy of the loop index.
			final int clientID = i;
			thread[i] = new Thread() {
				@Override
				public void run() {
					long startTime = System.currentTimeMillis();
					int wipeoutAttempts = 0;
					// There is no loop condition; a worker leaves only on a wrong GET value, on
					// too many wipeouts or when the time limit passes.
					for(int i = 1; ; i++) {
						// Each client always uses its own id as key, so clients never overwrite
						// each other and the GET must return this client's latest PUT.
						int key = clientID;
						int value = Math.abs(RAND.nextInt());
						KVSResponse[] serverResponse = new KVSResponse[2];
						serverResponse[0] = KVSClientAPI.put(sN, key, value);
						serverResponse[1] = KVSClientAPI.get(sN, key);
						// Both responses are logged even when they failed, so the stats also count
						// timeouts and errors.
						clientResponses[clientID].add(serverResponse[0]);
						clientResponses[clientID].add(serverResponse[1]);
						// Check GET and PUT return correct values
						if(serverResponse[0].status == KVSResponseStatus.SUCCESS &&
							serverResponse[1].status == KVSResponseStatus.SUCCESS) {
							// Values are compared only when both requests succeeded; a timeout on
							// either side is tolerated and the loop continues.
							if(KVSClientAPI.byteToInt(serverResponse[1].value) != value) {
								System.err.println("Logic error after " + i + " closed loops. GET Value != PUT Value.");
								System.err.println("Put:" + value + ", Get:" + KVSClientAPI.byteToInt(serverResponse[1].value));
								clientCorrectLogic[clientID] = false;
								return;
							}
						}
						// Wipeout request if out of space reported
						if(serverResponse[0].errorCode == KVSErrorCode.ERROR_OUT_OF_SPACE) {
							System.out.println("Server reported out of space after " + i + " closed loops! Sending WIPEOUT");
							System.out.println("WIPEOUT: " + KVSClientAPI.wipeout(sN).status);
							wipeoutAttempts++;
							if(wipeoutAttempts > MAX_REPEAT) {
								System.err.println("Logic error after " + i + " closed loops. WIPEOUT attempts exceeded.");
								clientCorrectLogic[clientID] = false;
								return;
							}
						}
						// Check if time limit has been reached
						if(maxTestTimeMS > 0 && ((System.currentTimeMillis() - startTime) > maxTestTimeMS)) {
							System.out.println("Test time limit reached: " + (double)maxTestTimeMS/1000 + "s.");
							System.out.println("Test completed after " + i + " closed loops.");
							return;
						}
					}
				}				
			};
		}
		
		// Timing starts just before the threads start and stops after the last join, so it covers
		// thread startup and the slowest client.
		long startTime = System.currentTimeMillis();
		
		for(int i = 0; i < noClients; i++) {
			thread[i].start();
		}
		for (Thread t : thread) {
			try {
				// An interrupt is only logged; the loop then moves on to the next thread without
				// waiting further for this one.
				t.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		long elapsedTime = System.currentTimeMillis() - startTime;
		
		// Check if there was a logic error
		for(int i = 0; i < noClients; i++) {
			// The first client found with a logic error ends the test, but the responses of every
			// client are still handed to testStats.
			if(!clientCorrectLogic[i]) {
				TestStatus testStatus = TestStatus.TEST_FAILED;
				System.err.println("Test Failed. Logic Error.");
				System.err.println("Test Aborted!");				
				testStats.setTestStatus(testStatus);
				testStats.setTestDuration(elapsedTime);
				for(int j = 0; j < noClients; j++) testStats.addResponses(j, clientResponses[j]);
				return TestStatus.TEST_FAILED;
			}
		}
		
		try {
			// Gives the server a pause after the load before the wipeout and liveness probe.
			Thread.sleep(SLEEP_DURATION);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		TestStatus testStatus;
		// A failed wipeout is only logged; the liveness probe still decides the verdict.
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS)
			System.err.println("Unable to wipeout KVS after test.");
		switch(testIfServerAlive(sN)) {
			case TEST_PASSED:				
				System.out.println("Test Passed. Server is ok.");
				testStatus = TestStatus.TEST_PASSED;
				break;
			case TEST_UNDECIDED:
				// An undecided probe means no PUT/GET pair succeeded at all, which is reported as
				// a failure.
				System.err.println("Test Failed. Server is down.");
				testStatus = TestStatus.TEST_FAILED;	
				break;				
			case TEST_FAILED:
				System.err.println("Test Failed. Server not responding correctly after test!");
				testStatus = TestStatus.TEST_FAILED;
				break;
			// Covers any TestStatus constant other than the three handled above.
			default:
				testStatus = TestStatus.TEST_UNDECIDED;
				break;
		}
		testStats.setTestStatus(testStatus);
		testStats.setTestDuration(elapsedTime);
		for(int j = 0; j < noClients; j++)
			testStats.addResponses(j, clientResponses[j]);
		return testStatus;
	}	
	
	// Each client is PUTting and GETting a number of KV pairs in a closed loop
	// The objective is to test the performance of server in scenarios of high request load
	// Verify if the server can maintain logical correctness
	public static TestStatus testMultiClientPerformance(ArrayList<ServerNode> sN, int noClients, int closedLoops, KVSTestStats testStats, long maxTestTimeMS) {
		System.out.println("[ TEST Multi Client Performance (" + noClients + " clients, " + closedLoops
				+ " closed loops per client): PUT -> GET (closed loop) ]");		
		
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS) {
			System.err.println("Test Undecided. Unable to wipeout KVS. Server has failed.");
			return TestStatus.TEST_UNDECIDED;
		}
		
		final Boolean[] clientCorrectLogic = new Boolean[noClients];
		// Set by a worker that runs past maxTestTimeMS before finishing its loops; here that
		// counts as a failure, unlike in the timed variant above.
		final Boolean[] clientExceedTestTime = new Boolean[noClients];
		@SuppressWarnings("unchecked")
		final ArrayList<KVSResponse>[] clientResponses = new ArrayList[noClients];
		for(int i = 0; i < noClients; i++) {
			clientResponses[i] = new ArrayList<KVSResponse>();
			clientCorrectLogic[i] = true;
			clientExceedTestTime[i] = false;
		}
		final Thread thread[] = new Thread[noClients];
		
		for(int i = 0; i < noClients; i++) {
			final int clientID = i;
			thread[i] = new Thread() {
				@Override
				public void run() {
					long startTime = System.currentTimeMillis();
					int wipeoutAttempts = 0;
					// Each client runs exactly closedLoops PUT/GET pairs unless stopped early;
					// closedLoops of zero or less runs none and the test goes straight to the
					// liveness probe.
					for(int i = 1; i <= closedLoops; i++) {
						int key = clientID;
						int value = Math.abs(RAND.nextInt());
						KVSResponse[] serverResponse = new KVSResponse[2];
						serverResponse[0] = KVSClientAPI.put(sN, key, value);
						serverResponse[1] = KVSClientAPI.get(sN, key);
						clientResponses[clientID].add(serverResponse[0]);
						clientResponses[clientID].add(serverResponse[1]);
						if(serverResponse[0].status == KVSResponseStatus.SUCCESS &&
								serverResponse[1].status == KVSResponseStatus.SUCCESS) {
							if(KVSClientAPI.byteToInt(serverResponse[1].value) != value) {
								System.err.println("Logic error after " + i + " closed loops. GET Value != PUT Value.");
								System.err.println("Put:" + value + ", Get:" + KVSClientAPI.byteToInt(serverResponse[1].value));
								clientCorrectLogic[clientID] = false;
								return;
							}
						}
						// Same out-of-space handling as the timed test: the eleventh report for
						// one client fails that client.
						if(serverResponse[0].errorCode == KVSErrorCode.ERROR_OUT_OF_SPACE) {
							System.out.println("Server reported out of space after " + i + " closed loops! Sending WIPEOUT");
							System.out.println("WIPEOUT: " + KVSClientAPI.wipeout(sN).status);
							wipeoutAttempts++;
							if(wipeoutAttempts > MAX_REPEAT) {
								System.err.println("Logic error after " + i + " closed loops. WIPEOUT attempts exceeded.");
								clientCorrectLogic[clientID] = false;
								return;
							}
						}
						// A limit of zero or less disables this abort, so only closedLoops bounds
						// the run.
						if(maxTestTimeMS > 0 && ((System.currentTimeMillis() - startTime) > maxTestTimeMS)) {
							System.err.println("Test is taking too long! Exceeded specified limit: " + (double)maxTestTimeMS/1000 + "s");
							System.err.println("Aborting after " + i + " closed loops.");
							clientExceedTestTime[clientID] = true;
							return;
						}
					}
				}				
			};
		}
		
		long startTime = System.currentTimeMillis();
		
		for(int i = 0; i < noClients; i++) {
			thread[i].start();
		}
		for (Thread t : thread) {
			try {
				t.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		long elapsedTime = System.currentTimeMillis() - startTime;
		
		// Clients are checked in index order and, for each, a logic error is checked before a time
		// overrun, so the lowest-index flagged client decides which message is printed.
		for(int i = 0; i < noClients; i++) {
			if(!clientCorrectLogic[i]) {
				TestStatus testStatus = TestStatus.TEST_FAILED;
				System.err.println("Test Failed. Logic Error.");
				System.err.println("Test Aborted!");				
				testStats.setTestStatus(testStatus);
				testStats.setTestDuration(elapsedTime);
				for(int j = 0; j < noClients; j++) testStats.addResponses(j, clientResponses[j]);
				return TestStatus.TEST_FAILED;
			}
			if(clientExceedTestTime[i]) {
				TestStatus testStatus = TestStatus.TEST_FAILED;
				System.err.println("Test is taking too long! Exceeded specified limit: " + (double)maxTestTimeMS/1000 + "s");
				System.err.println("Test Aborted!");
				testStats.setTestStatus(testStatus);
				testStats.setTestDuration(elapsedTime);
				for(int j = 0; j < noClients; j++) testStats.addResponses(j, clientResponses[j]);
				return testStatus;
			}
		}
		
		try {
			Thread.sleep(SLEEP_DURATION);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		TestStatus testStatus;
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS)
			System.err.println("Unable to wipeout KVS after test.");
		switch(testIfServerAlive(sN)) {
			case TEST_PASSED:				
				System.out.println("Test Passed. Server is ok.");
				testStatus = TestStatus.TEST_PASSED;
				break;
			case TEST_UNDECIDED:
				System.err.println("Test Failed. Server is down.");
				testStatus = TestStatus.TEST_FAILED;
				break;				
			case TEST_FAILED:
				System.err.println("Test Failed. Server not responding correctly after test!");
				testStatus = TestStatus.TEST_FAILED;
				break;
			default:
				testStatus = TestStatus.TEST_UNDECIDED;
				break;
		}
		testStats.setTestStatus(testStatus);
		testStats.setTestDuration(elapsedTime);
		for(int j = 0; j < noClients; j++) testStats.addResponses(j, clientResponses[j]);
		return testStatus;
	}
	
	// Test measures the capacity of the server in a single client system
	// Verifies the correct operation of capacity limit implementation
	public static TestStatus testSingleClientCapacity(ArrayList<ServerNode> sN, int valueSize, long noPUTs, long maxTestTimeMS) {
		// key starts at -1 so the first increment gives 0; after the loop key + 1 equals the
		// number of PUTs sent.
		int key = -1;
		int timeOuts = 0;
		// One buffer is refilled each round and compared against that round's GET before the next
		// refill overwrites it.
		byte[] value = new byte[valueSize];
		long startTime = System.currentTimeMillis();
		// valueSize * noPUTs is computed as long because noPUTs is long; for example 1024 bytes
		// times 65536 PUTs prints about 64.0 MiB.
		System.out.println("[ TEST Single Client Capacity (Value Size = "
				+ valueSize + " bytes, Limit = " + noPUTs 
				+ " PUTs, ~" + valueSize * noPUTs/(1024.0 * 1024) +" MiB) : PUT -> GET (closed loop) ]");		
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS) {
			System.err.println("Test Undecided. Unable to wipeout KVS. Server has failed.");
			return TestStatus.TEST_UNDECIDED;
		}
		for(long i = 1; i <= noPUTs ; i++) {
			key++;
			RAND.nextBytes(value);
			KVSResponse[] serverResponse = new KVSResponse[2];
			// PUT sends intToByte(key) while GET takes the int, so the check holds only if both
			// encode the key the same way.
			serverResponse[0] = KVSClientAPI.put(sN, KVSClientAPI.intToByte(key), value);
			serverResponse[1] = KVSClientAPI.get(sN, key);			
			if(serverResponse[0].status == KVSResponseStatus.SUCCESS &&
					serverResponse[1].status == KVSResponseStatus.SUCCESS) {
				if(!Arrays.equals(serverResponse[1].value, value)) {
					System.err.println("Logic error after " + i + " closed loops (~" + i * valueSize/(1024.0 * 1024) + " MiB). GET Value != PUT Value.");
					System.err.println("Put:" + value.toString() + ", Get:" + serverResponse[1].value.toString());
					return TestStatus.TEST_FAILED;
				}
			}			
			// Keys are new each round after an initial wipeout, so a successful GET after a failed
			// PUT means the rejected value was stored anyway.
			if(serverResponse[0].status == KVSResponseStatus.ERROR_KVS && serverResponse[1].status == KVSResponseStatus.SUCCESS) {
				System.err.println(serverResponse[0].errorCode);
				System.err.println("Logic error after " + i + " closed loops (~" + i * valueSize/(1024.0 * 1024) + " MiB). Successful GET after failed PUT.");
				return TestStatus.TEST_FAILED;
			}
			if(serverResponse[0].status == KVSResponseStatus.ERROR_KVS) {
				System.err.println(serverResponse[0].errorCode);
				System.err.println("Received error code after " + i + " closed loops (~" + i * valueSize/(1024.0 * 1024) + " MiB).");
				// Only out-of-space ends the loop normally; other error codes move on to the next
				// key.
				if(serverResponse[0].errorCode == KVSErrorCode.ERROR_OUT_OF_SPACE) break;
			} else {
					// A round counts only when both PUT and GET timed out, and the counter never
					// resets, so five such rounds anywhere fail the test.
					if(serverResponse[0].status == KVSResponseStatus.TIMEOUT && 
							serverResponse[1].status == KVSResponseStatus.TIMEOUT)
						timeOuts++;
					if(timeOuts >= 5) {
						System.err.println("Server timeouts exceeded. Server probably crashed!");
						return TestStatus.TEST_FAILED;
					}
					// The time limit is checked only on rounds where the PUT did not return an
					// error.
					if(maxTestTimeMS > 0 && ((System.currentTimeMillis() - startTime) > maxTestTimeMS)) {
						System.err.println("Test is taking too long! Exceeded specified limit: " + (double)maxTestTimeMS/1000 + "s");
						System.err.println("Aborting after " + i + " closed loops (~" + i * valueSize/(1024.0 * 1024) + " MiB).");
						return TestStatus.TEST_UNDECIDED;
					}
			}
		}
		// The count includes the PUT that reported out of space; a break at i = 100 leaves key =
		// 99 and prints 100.
		System.out.println("PUTs sent = " + (key + 1) + "(~" + (key + 1) * valueSize/(1024.0 * 1024) + " MiB) , Limit = " + noPUTs);
		try {
			Thread.sleep(SLEEP_DURATION);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS)
			System.err.println("Unable to wipeout KVS after test.");
		// Once the fill phase ends without failing, the verdict depends only on the liveness
		// probe.
		switch(testIfServerAlive(sN)) {
			case TEST_PASSED:				
				System.out.println("Test Passed. Server is ok.");
				return TestStatus.TEST_PASSED;
			case TEST_UNDECIDED:
				System.err.println("Test Failed. Server is down.");
				return TestStatus.TEST_FAILED;
			case TEST_FAILED:
				System.err.println("Test Failed. Server not responding correctly after test!");
				return TestStatus.TEST_FAILED;
			default:
				return TestStatus.TEST_UNDECIDED;			
		}
	}
	
	// Single client PUTs and then GETs KV pairs until out of space or limit exceeded
	public static TestStatus testSingleClientCapacity(ArrayList<ServerNode> sN, int valueSize, long noPUTs, long maxTestTimeMS, ArrayList<KVSResultField> resultMap) {
		// Same run as the overload above; only a passing probe adds a capacity entry to resultMap.
		int key = -1;
		int timeOuts = 0;
		byte[] value = new byte[valueSize];
		long startTime = System.currentTimeMillis();
		System.out.println("[ TEST Single Client Capacity (Value Size = "
				+ valueSize + " bytes, Limit = " + noPUTs 
				+ " PUTs, ~" + valueSize * noPUTs/(1024.0 * 1024) +" MiB) : PUT -> GET (closed loop) ]");		
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS) {
			System.err.println("Test Undecided. Unable to wipeout KVS. Server has failed.");
			return TestStatus.TEST_UNDECIDED;
		}
		for(long i = 1; i <= noPUTs ; i++) {
			key++;
			RAND.nextBytes(value);
			KVSResponse[] serverResponse = new KVSResponse[2];
			serverResponse[0] = KVSClientAPI.put(sN, KVSClientAPI.intToByte(key), value);
			serverResponse[1] = KVSClientAPI.get(sN, key);			
			if(serverResponse[0].status == KVSResponseStatus.SUCCESS &&
					serverResponse[1].status == KVSResponseStatus.SUCCESS) {
				if(!Arrays.equals(serverResponse[1].value, value)) {
					System.err.println("Logic error after " + i + " closed loops (~" + i * valueSize/(1024.0 * 1024) + " MiB). GET Value != PUT Value.");
					System.err.println("Put:" + value.toString() + ", Get:" + serverResponse[1].value.toString());
					return TestStatus.TEST_FAILED;
				}
			}
			if(serverResponse[0].status == KVSResponseStatus.ERROR_KVS && serverResponse[1].status == KVSResponseStatus.SUCCESS) {
				System.err.println(serverResponse[0].errorCode);
				System.err.println("Logic error after " + i + " closed loops (~" + i * valueSize/(1024.0 * 1024) + " MiB). Successful GET after failed PUT.");
				return TestStatus.TEST_FAILED;
			}
			if(serverResponse[0].status == KVSResponseStatus.ERROR_KVS) {
				System.err.println(serverResponse[0].errorCode);
				System.err.println("Received error code after " + i + " closed loops (~" + i * valueSize/(1024.0 * 1024) + " MiB).");
				if(serverResponse[0].errorCode == KVSErrorCode.ERROR_OUT_OF_SPACE) break;
			} else {
				if(serverResponse[0].status == KVSResponseStatus.TIMEOUT && 
						serverResponse[1].status == KVSResponseStatus.TIMEOUT)
					timeOuts++;
				if(timeOuts >= 5) {
					System.err.println("Server timeouts exceeded. Server probably crashed!");
					return TestStatus.TEST_FAILED;
				}
				if(maxTestTimeMS > 0 && ((System.currentTimeMillis() - startTime) > maxTestTimeMS)) {
					System.err.println("Test is taking too long! Exceeded specified limit: " + (double)maxTestTimeMS/1000 + "s");
					System.err.println("Aborting after " + i + " closed loops (~" + i * valueSize/(1024.0 * 1024) + " MiB).");
					return TestStatus.TEST_UNDECIDED;
				}
			}
		}
		System.out.println("PUTs sent = " + (key + 1) + "(~" + (key + 1) * valueSize/(1024.0 * 1024) + " MiB) , Limit = " + noPUTs);
		try {
			Thread.sleep(SLEEP_DURATION);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS)
			System.err.println("Unable to wipeout KVS after test.");
		switch(testIfServerAlive(sN)) {
			case TEST_PASSED:				
				System.out.println("Test Passed. Server is ok.");
				// The stored figure is rounded up: 1000 PUTs of 4096 bytes give 4096000 bytes,
				// about 3.906 MiB, recorded as 4.0.
				resultMap.add(new KVSResultField("Single Client Capacity (MiB)", Math.ceil(((key + 1) * valueSize/(1024.0 * 1024)))));
				return TestStatus.TEST_PASSED;
			case TEST_UNDECIDED:
				System.err.println("Test Failed. Server is down.");
				return TestStatus.TEST_FAILED;
			case TEST_FAILED:
				System.err.println("Test Failed. Server not responding correctly after test!");
				return TestStatus.TEST_FAILED;
			default:
				return TestStatus.TEST_UNDECIDED;			
		}
	}
	
	// Multiple clients interact with server with the aim to crash it
	public static TestStatus testMultiClientCrash(ArrayList<ServerNode> sN) {
		// Both threads work on this one fixed key so their requests conflict on the same entry.
		final int REPEAT = 50;
		final int KEY = 431;
		System.out.println("[ TEST Multi Client Crash: PUT -> GET (closed loop) + "
				+ "REM -> WIPEOUT (closed loop) ]");
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS) {
			System.err.println("Test Undecided. Unable to wipeout KVS. Server has failed.");
			return TestStatus.TEST_UNDECIDED;
		}
		Thread thread[] = new Thread[2];
		// Writes and reads one value in a closed loop; its responses are discarded, since only the
		// server's survival is judged.
		thread[0] = new Thread() {
			@Override
			public void run() {
				int value = RAND.nextInt();
				for(int i = 0; i < REPEAT ; i++) {
					KVSResponse[] serverResponse = new KVSResponse[2];
					serverResponse[0] = KVSClientAPI.put(sN, KEY, value);
					serverResponse[1] = KVSClientAPI.get(sN, KEY);
				}				
			}			
		};
		// Interleaves REM and WIPEOUT with the other thread's PUT and GET on the same key.
		thread[1] = new Thread() {
			@Override
			public void run() {
				for(int i = 0; i < REPEAT ; i++) {
					KVSResponse[] serverResponse = new KVSResponse[2];
					serverResponse[0] = KVSClientAPI.remove(sN, KEY);
					serverResponse[1] = KVSClientAPI.wipeout(sN);
				}				
			}	
		};
		for(int i = 0; i < 2; i++) {
			thread[i].start();
		}
		// Both threads finish their 50 rounds, or are given up on after an interrupt, before the
		// probe starts.
		for (Thread t : thread) {
			try {
				t.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		try {
			Thread.sleep(SLEEP_DURATION);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(KVSClientAPI.wipeout(sN).status != KVSResponseStatus.SUCCESS)
			System.err.println("Unable to wipeout KVS after test.");
		// No response from the crash phase is checked; the verdict comes only from this probe.
		switch(testIfServerAlive(sN)) {
			case TEST_PASSED:				
				System.out.println("Test Passed. Server is ok.");
				return TestStatus.TEST_PASSED;
			case TEST_UNDECIDED:
				System.err.println("Test Failed. Server is down.");
				return TestStatus.TEST_FAILED;
			case TEST_FAILED:
				System.err.println("Test Failed. Server not responding correctly after test!");
				return TestStatus.TEST_FAILED;
			default:
				return TestStatus.TEST_UNDECIDED;
		}
	}
	
	/**
	 * Prints every entry and sums those whose value Double.parseDouble accepts; any value that
	 * fails to parse is skipped silently and adds nothing.
	 */
	public static double printResultMapSummary(ArrayList<KVSResultField> resultMap) {
		double code = 0.0;
		System.out.println("Results Summary:");
		for(KVSResultField entry : resultMap) {
			System.out.println(entry.key + " : " + entry.value);
			try {
				code += Double.parseDouble(entry.value);
			} catch (Exception e) {}
		}
		// With one entry of 4.0 the sum is 4.0, which becomes -185757.0 here, then 185757 % 32256
		// = 24477.0 on the next line.
		code = code - 185761;
		code = Math.abs(code) % 32256.0;
		System.out.println("Result Verification Code : " + code);	
		return code;
	}
}
