/*
 * Runs single-client test scenarios against a group of key-value store nodes, picking a node at
 * random for each request. testSingleNodeSingleClient is the entry point. It resets the shared
 * statics (per-client statistics, the random sources and the connector's retry switch), generates
 * the key/value table for the chosen scenario, and dispatches to one private test by ID. Each test
 * reads its key and value from keyStatuses at index clientID*numOfReqs and sends PUT, GET or
 * REMOVE through Command, or raw packets built by Builder. It classifies each reply with Checks
 * and reports through the inherited testPassed, testFailed, testUndecided and testTimedOut
 * helpers. PUT outcomes are written back into keyStatuses, so later steps can judge GET and REMOVE
 * replies against what the store should hold.
 */
package ca.MidaVik.UDPClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Only testSingleNodeSingleClient is reachable from outside the class. Every test method is
 * private and depends on the statics that entry point sets up, so none of them may run before it.
 */
public class TestsTwo extends Tests {
	
	    /**
	     * Filled by KeyValue.generateUniqueIntegerKeyValuePairs for each scenario. An entry's
	     * status field holds 0 after an acknowledged PUT, 1 after a PUT whose reply never came,
	     * and 2 after any other PUT reply. GET and REMOVE checks branch on that value, so anything
	     * writing status must keep to these three codes.
	     */
	    private static KeyValue<Integer,Integer>[] keyStatuses; // stores the keys and status of the key
	    /**
	     * One ClientStats per client, indexed by clientID. Only the closed-loop test writes into
	     * it, and it is recreated on every call of the entry point.
	     */
	    private static ClientStats[] clientStats;
		/**
		 * Random source for the node choice. It is created unseeded in the entry point, so the
		 * node order differs from run to run, and it is null until the entry point has run.
		 */
		private static Random randInt;
		
		/**
		 * Runs PUT, GET, REMOVE, GET on one key, each on a freshly picked random node over its own
		 * connection. The PUT's outcome is stored in keyStatuses and decides how both GET replies
		 * are judged. An acknowledged PUT must be readable with the same value, and must answer
		 * code 1 after the remove. The REMOVE in between deletes the key and reports no verdict of
		 * its own.
		 */
		private static void testPutGetRemoveGetPerRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			commandName = "PUT";
			printMessage("Test : " + commandName);
			int key = 0, val = 0, status = 0;
			// Start of this client's block of keys. With clientID 0 it is 0 whatever numOfReqs is,
			// and with numOfReqs 1 the method uses only that entry.
			int clientKeyIndex = (clientID*numOfReqs);
			// The preset 16-byte array is replaced by the connector's UID before it is ever used.
			byte[] uid = new byte[16];
			ServerNode sn;
			Connector c;
			byte[] recv;
			
			/****** 1st Command, PUT ******/			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			c = new Connector(sn);
			// The UID is taken from this connector so the reply can be matched to this request.
			// Each new Connector supplies its own, which is why uid is read again after every
			// connection is made.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
	
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c);
			// key status : 0 = done successfully, 1 = timed out, 2 = error
			if(Checks.checkTimedOut(recv)) { 
				// A lost reply leaves the PUT's effect unknown. Status 1 makes the later GET
				// report undecided instead of pass or fail.
				keyStatuses[clientKeyIndex].status = 1;
			}
			else {
				// Only a reply matching this request's UID with code 0 counts as stored. A reply
				// with any other code, or one not matching the UID, becomes status 2.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
				}
			}
			// Each step closes its connector before the next step opens a new one. The pause
			// separates the steps, because the next request may go to a different node.
			c.close();
			pause(10);			
			
			/****** 2nd Command, GET after PUT ******/
			commandName = "GET";
			// Reads the key back from a node chosen independently of the one that took the PUT.
			printMessage("Test : " + commandName + " after PUT");
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			// A fresh UID for the GET, so its reply is not confused with the PUT's.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
			// Re-read from the table so the GET is judged by the PUT outcome stored above, not by
			// a local copy.
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			if(Checks.checkTimedOut(recv)) { // timed out
				// A lost GET reply reports a timeout whatever the PUT status was.
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// The reply's value is compared with the decimal text of val. For example, a
					// table value of 42 is checked as "42".
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
						testFailed();
					}
					else {
						testPassed();
					}
				}
				else if(status == 1) { // timeout error
					// With an unknown PUT outcome, either a stored value or code 1 is acceptable.
					// Both branches report undecided, so no reply to this GET can pass or fail the
					// step.
					if(Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected PUT, the only passing reply is code 1 without the expected
					// value. Any reply that carries the value fails.
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since it failed the first time, the second time it failed as it should
					}
					else {
						testFailed(); // failed since it succeeded the first time, the second time it failed
					}
				}
				else { // invalid key status
					// Statuses are only ever set to 0, 1 or 2 in this class, so this branch prints
					// an error and reports no verdict.
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			// Closing here matters because the next step opens another connector right away.
			c.close();
			pause(10);
			
			/****** 3rd Command, REMOVE ******/
			commandName = "REMOVE";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a remove
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// REMOVE is judged by the PUT outcome; it never needs the value.
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.remove(key, c);

			// A timed-out REMOVE is passed over without any message, and the following GET still
			// runs.
			if(!Checks.checkTimedOut(recv)) { // didn't time out
				if(status == 0) {  // command completed successfully
					// The result of this check is not used. This REMOVE only deletes the key
					// before the last GET, and nothing is printed for it.
					Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS);
				}
				else if(status == 1) { // timeout error
					// If the reply is not code 0, code 1 is checked next. Neither result changes
					// status or produces a verdict.
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT);
					}
				}
				else if(status == 2) { // some error, got an invalid response
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT);
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			// The pause lets the removal take effect before the final GET, which may go to another
			// node.
			c.close();
			pause(10);
			
			/****** 4th Command, GET after REMOVE ******/
			commandName = "GET";
			printMessage("Test : " + commandName + " after Remove");
			
			// Step #1. Pick a random server replication node
			sn =  serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			// A new connection and UID for the last read of the key.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			// status still holds the PUT outcome, because REMOVE never writes keyStatuses.
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// Code 1 from GET means the key is absent. After an acknowledged PUT and a
					// remove, that is the only passing reply.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed since the element was removed properly
					}
					else {
						testFailed(); // failed since the element was not removed
					}
				}
				else if(status == 1) { // timeout error
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since after all the erroneous commands the element did get removed from the store
					}
					else {
						testFailed(); // failed since the element was not removed
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			// Last connector of the sequence; there is no pause after it, since the method ends
			// here.
			c.close();
		}	
		
		
		/**
		 * Writes the key twice, the second time with value+1, then reads it back and removes it.
		 * The second PUT overwrites status, so the GET is judged only by whether the second write
		 * was acknowledged. The expected value is value+1, for example 42 and then 43.
		 */
		private static void testPutPutGetPerRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			commandName = "PUT";
			printMessage("Test : " + commandName);
			int key = 0, val = 0, status = 0;
			// Same key index as in every other single-key test: clientID times numOfReqs.
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			ServerNode sn;
			Connector c;
			byte[] recv;

			
			/****** 1st Command, PUT ******/			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
	
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c);
			// key status : 0 = done successfully, 1 = timed out, 2 = error
			if(Checks.checkTimedOut(recv)) {
				// The first PUT's status is only a placeholder here; the second PUT overwrites it
				// before the GET reads it.
				keyStatuses[clientKeyIndex].status = 1;
			}
			else {
				// Code 0 matched to this UID is the only reply counted as an acknowledged write.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
				}
			}
			// Closed before the second write, so each PUT travels on its own connection and UID.
			c.close();
			pause(10);			
			
			/****** 2nd Command, PUT after PUT ******/		
			commandName = "PUT";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// The table's value is never changed. The second write uses value+1 so that a read can
			// tell the two writes apart.
			val = keyStatuses[clientKeyIndex].value+1;
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c);
			// key status : 0 = done successfully, 1 = timed out, 2 = error
			if(Checks.checkTimedOut(recv)) {
				// This overwrites the status left by the first PUT, so a lost second reply makes
				// the GET undecided even if the first write succeeded.
				keyStatuses[clientKeyIndex].status = 1;
			}
			else {
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
				}
			}
			// The second write's connector is closed before the read begins.
			c.close();

			pause(10);
			
			/****** 3rd Command, GET after PUT ******/
			commandName = "GET";
			printMessage("Test : " + commandName + " after PUT");
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// Recomputed from the table: the read must return the second write's value, value+1.
			val = keyStatuses[clientKeyIndex].value+1;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			// A lost GET reply reports a timeout regardless of either PUT's outcome.
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				// status 0 means the second write was acknowledged, so anything other than value+1
				// fails.
				if(status == 0) {  // command completed successfully
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
						testFailed();
					}
					else {
						testPassed();
					}
				}
				else if(status == 1) { // timeout error
					// After a lost second write, either value or code 1 leaves the result open,
					// and both branches report undecided.
					if(Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected second write, a passing reply is code 1 without the value+1
					// text.
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since it failed the first time, the second time it failed as it should
					}
					else {
						testFailed(); // failed since it succeeded the first time, the second time it failed
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			
			c.close();
			pause(10);
			
			/****** 4th Command, REMOVE ******/
			commandName = "REMOVE";
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a remove
			c = new Connector(sn);
			// No test line is printed for this REMOVE. It cleans up the key and reports no
			// verdict.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.remove(key, c);

			// Only replies that arrive are checked, and the outcome of every check is discarded.
			if(!Checks.checkTimedOut(recv)) { // didn't time out
				if(status == 0) {  // command completed successfully
					Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS);
				}
				else if(status == 1) { // timeout error
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT); 
					}
				}
				else if(status == 2) { // some error, got an invalid response
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT); 
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			c.close();
		}			
		
		
		private static void testPutRemoveRemovePerRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			commandName = "PUT";
			printMessage("Test : " + commandName);
			int key = 0, val = 0, status = 0;
			// One key per run, taken from the start of this client's block.
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			ServerNode sn;
			Connector c;
			byte[] recv;

			
			/****** 1st Command, PUT ******/			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			c = new Connector(sn);
			// The PUT step is the same as in the other single-key tests. Its result, stored as
			// status, drives the judgement of the second REMOVE.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
	
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c);
			// key status : 0 = done successfully, 1 = timed out, 2 = error
			if(Checks.checkTimedOut(recv)) {
				// A lost PUT reply makes the second REMOVE's result undecided.
				keyStatuses[clientKeyIndex].status = 1;
			}
			else {
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
				}
			}
			// The pause separates the PUT from the first REMOVE, which may land on another node.
			c.close();
			pause(10);			
			
			/****** 2nd Command, REMOVE ******/
			commandName = "REMOVE";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a remove
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// REMOVE leaves status untouched, so the second REMOVE is still judged by the PUT's
			// outcome.
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.remove(key, c);

			// The first REMOVE only clears the key; its reply checks lead to no verdict.
			if(!Checks.checkTimedOut(recv)) { // didn't time out
				if(status == 0) {  // command completed successfully
					// Check result unused; this REMOVE reports nothing whether the key existed or
					// not.
					Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS);
				}
				else if(status == 1) { // timeout error
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT); 
					}
				}
				else if(status == 2) { // some error, got an invalid response
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT); 
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			// The pause lets the first removal settle before the repeated REMOVE.
			c.close();
			pause(10);			
			
			/****** 3rd Command, REMOVE after REMOVE ******/
			commandName = "REMOVE";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a remove
			c = new Connector(sn);
			// A separate connection and UID, so the second REMOVE is a new request rather than a
			// resend of the first.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// Still the PUT's status, since no step in between writes the table.
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			
			recv = Command.remove(key, c);
			
			if(Checks.checkTimedOut(recv)) { // timed out
				// A timed-out second REMOVE prints its own undecided line here instead of calling
				// testUndecided.
				System.out.println("> UNDECIDED: REMOVE Timed Out.");
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// After an acknowledged PUT and a first REMOVE, the key is gone, so the
					// repeated REMOVE must answer code 1.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed();
					}
					else {
						testFailed();
					}
				}
				else if(status == 1) { // timeout error
					// The PUT's effect is unknown, so code 1 and any other reply both report
					// undecided.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then it passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected PUT, code 1 is the only passing reply to the repeated
					// REMOVE.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed it failed the first time around
					}
					else {
						testFailed(); // failed, since it succeeded the first two times
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			// No pause follows, since this is the method's last request.
			c.close();
		}
		
		
		
		/**
		 * Runs fourteen steps on one key, with v as the table's value: PUT v, PUT v+1, GET (v+1),
		 * PUT v+2, GET (v+2), REMOVE, GET, REMOVE, REMOVE, GET, PUT v+3, GET (v+3), REMOVE, GET.
		 * Unlike the other sequences, every PUT and REMOVE reports a verdict too, and steps are
		 * separated by pause(1). Each PUT rewrites status and REMOVE never does, so every later
		 * check uses the most recent PUT's outcome.
		 */
		private static void testRandomCommandsRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			commandName = "PUT";
			printMessage("Test : " + commandName);
			int key = 0, val = 0, status = 0;
			// With one request per client, this is index 0 for client 0.
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			ServerNode sn;
			Connector c;
			byte[] recv;

			/****** 1st Command, PUT ******/			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			c = new Connector(sn);
			uid = c.getUID();
			// v, the base for all four written values in this sequence.
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
	
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c);
			// key status : 0 = done successfully, 1 = timed out, 2 = error
			if(Checks.checkTimedOut(recv)) {
				keyStatuses[clientKeyIndex].status = 1;
				// Here the PUT reports its own verdict as well as recording status.
				testTimedOut();
			}
			else {
				// Code 0 both records status 0 and passes the step; any other reply records 2 and
				// fails.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
					testPassed();
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
					testFailed();
				}
			}
			c.close();
			
			// A shorter pause than in the other single-key tests separates every step of this
			// sequence.
			pause(1);
			
			/****** 2nd Command, PUT ******/		
			commandName = "PUT";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// The second write differs by one, for example 42 becomes 43.
			val = keyStatuses[clientKeyIndex].value+1;
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c);
			// key status : 0 = done successfully, 1 = timed out, 2 = error
			if(Checks.checkTimedOut(recv)) {
				// A lost second write replaces whatever status the first PUT left.
				keyStatuses[clientKeyIndex].status = 1;
				testTimedOut();
			}
			else {
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
					testPassed();
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
					testFailed();
				}
			}
			c.close();
			
			pause(1);
			
			/****** 3rd Command, GET after PUT ******/
			commandName = "GET";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// The GET expects the second write's value, v+1.
			val = keyStatuses[clientKeyIndex].value+1;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// After an acknowledged second write, the stored text must equal v+1.
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
						testFailed();
					}
					else {
						testPassed();
					}
				}
				else if(status == 1) { // timeout error
					// Both branches report undecided after a lost write.
					if(Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected second write, only code 1 without the value passes.
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since it failed the first time, the second time it failed as it should
					}
					else {
						testFailed(); // failed since it succeeded the first time, the second time it failed
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			
			c.close();
			pause(1);
			
			
			/****** 4th Command, PUT ******/		
			commandName = "PUT";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// Third distinct value, v+2, so a stale read of v+1 fails the next GET.
			val = keyStatuses[clientKeyIndex].value+2;
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c);
			// key status : 0 = done successfully, 1 = timed out, 2 = error
			if(Checks.checkTimedOut(recv)) {
				keyStatuses[clientKeyIndex].status = 1;
				testTimedOut();
			}
			else {
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
					testPassed();
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
					// A rejected third write records status 2 for every step up to the 11th PUT.
					testFailed();
				}
			}
			c.close();
			
			pause(1);
			
			/****** 5th Command, GET after PUT ******/
			commandName = "GET";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// The read must return v+2, the value of the most recent write.
			val = keyStatuses[clientKeyIndex].value+2;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// Any reply other than v+2 with code 0 fails after an acknowledged write.
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
						testFailed();
					}
					else {
						testPassed();
					}
				}
				else if(status == 1) { // timeout error
					// Undecided either way, since the third write's effect is unknown.
					if(Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected third write, only code 1 without the value passes.
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since it failed the first time, the second time it failed as it should
					}
					else {
						testFailed(); // failed since it succeeded the first time, the second time it failed
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			
			c.close();
			pause(1);
			
			/****** 6th Command, REMOVE ******/
			commandName = "REMOVE";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a remove
			c = new Connector(sn);
			// First removal in this sequence, judged by the status of the 4th step.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			
			recv = Command.remove(key, c);
			
			// Unlike the REMOVE steps in the other sequences, a lost reply here reports a timeout
			// verdict.
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				// With status 0 from the 4th step, the key exists and REMOVE must answer code 0.
				if(status == 0) {  // command completed successfully
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						testFailed();
					}
					else {
						testPassed();
					}
				}
				else if(status == 1) { // timeout error
					// Either branch reports undecided, since the key's presence after a lost write
					// is unknown.
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) && !Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then it passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected 4th-step write, this step passes only on code 1.
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed it failed the first time around
					}
					else {
						testFailed(); // failed, since it succeeded the first two times
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			c.close();
			pause(1);			
			
			
			/****** 7th Command, GET after REMOVE by running a GET ******/
			commandName = "GET";
			printMessage("Test : " + commandName + " after Remove");
			
			// Step #1. Pick a random server replication node
			sn =  serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			// A new connection checks that the removal is visible from a random node.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
			// status is still the one from the 4th step, since the 6th step was a REMOVE.
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// After an acknowledged write and a removal, GET must answer code 1.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed since the element was removed
					}
					else {
						testFailed(); // failed since the element was not removed
					}
				}
				else if(status == 1) { // timeout error
					// Undecided in both branches, because the last write's outcome is unknown.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been removed, then passed, or it might have not been removed, then it fails
					}
					else {
						testUndecided(); // we check if it was removed, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected last write, code 1 also passes, since the key should be
					// absent either way.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since it failed the first time, the second time it failed as it should
					}
					else {
						testFailed(); // failed since it succeeded the first time, the second time it failed
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			c.close();
			pause(1);
			
			
			/****** 8th Command, REMOVE ******/
			commandName = "REMOVE";
			// Second REMOVE of an already removed key.
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a remove
			c = new Connector(sn.getHostName(), sn.getPortNumber());
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// Status from the 4th step still applies, since two REMOVEs and a GET have passed
			// without writing it.
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result

			recv = Command.remove(key, c);
			
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// The key was removed in the 6th step, so a repeated REMOVE after an
					// acknowledged write must answer code 1.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed();
					}
					else {
						testFailed();
					}
				}
				else if(status == 1) { // timeout error
					// Undecided either way after a lost write.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then it passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected write, code 1 passes here as well.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed it failed the first time around
					}
					else {
						testFailed(); // failed, since it succeeded the first two times
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			c.close();
			pause(1);
			
			
			/****** 9th Command, REMOVE ******/
			commandName = "REMOVE";
			// Third REMOVE in a row on the same key; it is judged exactly like the 8th step.
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a remove
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// Still the 4th step's status.
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			
			recv = Command.remove(key, c);
			
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				// Code 1 again, because no PUT has restored the key since the 6th step.
				if(status == 0) {  // command completed successfully
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed();
					}
					else {
						testFailed();
					}
				}
				else if(status == 1) { // timeout error
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then it passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed it failed the first time around
					}
					else {
						testFailed(); // failed, since it succeeded the first two times
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			c.close();
			pause(1);		
			
			/****** 10th Command, GET after REMOVE ******/
			commandName = "GET";
			printMessage("Test : " + commandName + " after Remove");
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			// After three removals, this GET checks the key is still absent on a random node.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// The element must stay absent after repeated REMOVEs; code 1 passes.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed since the element was removed
					}
					else {
						testFailed(); // failed since the element was not removed
					}
				}
				else if(status == 1) { // timeout error
					// Undecided in both branches after a lost write.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been removed, then passed, or it might have not been removed, then it fails
					}
					else {
						testUndecided(); // we check if it was removed, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected write, code 1 passes.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since it failed the first time, the second time it failed as it should
					}
					else {
						testFailed(); // failed since it succeeded the first time, the second time it failed
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			c.close();
			pause(1);
			
			/****** 11th Command, PUT ******/		
			commandName = "PUT";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// Fourth distinct value, v+3, written after the key was removed. The store must accept
			// a key again after its removal.
			val = keyStatuses[clientKeyIndex].value+3;
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c);
			// key status : 0 = done successfully, 1 = timed out, 2 = error
			if(Checks.checkTimedOut(recv)) {
				// This status replaces the 4th step's and governs the last three checks.
				keyStatuses[clientKeyIndex].status = 1;
				testTimedOut();
			}
			else {
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
					testPassed();
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
					testFailed();
				}
			}
			c.close();
			
			pause(1);
			
			/****** 12th Command, GET after PUT ******/
			commandName = "GET";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// The read must return v+3, the re-added value.
			val = keyStatuses[clientKeyIndex].value+3;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
						testFailed();
					}
					else {
						testPassed();
					}
				}
				else if(status == 1) { // timeout error
					// Undecided either way after a lost write.
					if(Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since it failed the first time, the second time it failed as it should
					}
					else {
						testFailed(); // failed since it succeeded the first time, the second time it failed
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			
			c.close();
			pause(1);		
			
			/****** 13th Command, REMOVE ******/
			commandName = "REMOVE";
			printMessage("Test : " + commandName);
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a remove
			c = new Connector(sn);
			// Second removal cycle, judged by the status of the 11th step.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.remove(key, c);
			
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				if(status == 0) {  // command completed successfully
					// With status 0 from the 11th step, the key must exist and REMOVE must answer
					// code 0.
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						testFailed();
					}
					else {
						testPassed();
					}
				}
				else if(status == 1) { // timeout error
					// Both branches report undecided after a lost write.
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) && !Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been done, then it passes, or it might have not been done, then it fails
					}
					else {
						testUndecided(); // we check if it was done, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected 11th-step write, only code 1 passes.
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed it failed the first time around
					}
					else {
						testFailed(); // failed, since it succeeded the first two times
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			c.close();
			pause(1);		
			
			/****** 14th Command, GET after REMOVE ******/
			commandName = "GET";
			printMessage("Test : " + commandName + " after Remove");
			
			// Step #1. Pick a random server replication node
			sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a get
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #3. Send the command and verify the result
			recv = Command.get(key, c);
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				// After the re-add and its removal, GET must answer code 1.
				if(status == 0) {  // command completed successfully
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed since the element was removed
					}
					else {
						testFailed(); // failed since the element was not removed
					}
				}
				else if(status == 1) { // timeout error
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testUndecided(); // it might have been removed, then passed, or it might have not been removed, then it fails
					}
					else {
						testUndecided(); // we check if it was removed, it can fail or pass
					}
				}
				else if(status == 2) { // some error, got an invalid response
					// After a rejected write, code 1 passes, since the key should be absent either
					// way.
					if(Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
						testPassed(); // passed, since it failed the first time, the second time it failed as it should
					}
					else {
						testFailed(); // failed since it succeeded the first time, the second time it failed
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			// Last step; the sequence ends without a pause.
			c.close();		
		}
	
		
		
		
		/**
		 * Tests the out-of-space limit of a node by sending large PUT commands
		 * until the store answers with the out-of-space error code.
		 * @param serverNodes array of the server nodes 
		 * @param numOfReqs maximum number of PUT commands to send
		 * @param clientID used for identification and verification
		 */
		private static void testPutLimitPerNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			// Every request reuses the "PUT" label; only one test line is printed for the whole
			// loop.
			commandName = "PUT";
			printMessage("Test : " + commandName);
			int key=0;
			// Start of this client's key block. It advances once per request that is fully
			// handled, so request i uses entry clientID*numOfReqs + i.
			int clientKeyIndex = (clientID*numOfReqs);
			// Counts consecutive timeouts; any reply that arrives resets it to 0.
			int ttl = 0;
			byte[] uid = new byte[16];
			byte[] recv;
			
			
			// One node is picked for the whole run, so every large PUT targets the same node.
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));

			for(int i = 0; i < numOfReqs; i++) {
				
				// A new connector, and so a new UID, for every request.
				Connector c = new Connector(sn);
				// The key comes from the table, but the value sent is built by
				// Builder.packValuedLarge instead of taken from the table.
				uid = c.getUID(); // get the random uid
				key = keyStatuses[clientKeyIndex].key;

				// send a large-valued PUT directly
				recv = c.sendAndReceive(Builder.packValuedLarge(uid, Command.PUT, Integer.toString(key), (short)10000, false), 4);
				
				// abort after too many consecutive timeouts
				if(ttl >= 10) {
					// The timeout check runs before the current reply is examined, so after ten
					// timeouts in a row one more request is sent before the loop stops. For
					// example, timeouts on requests 0 to 9 bring ttl to 10, and the loop aborts
					// while handling request 10.
					printMessage("> Sent out " + i + " requests.");
					printErrorMessage("> Have not received a response for a while. Aborting ...");
					c.close();
					break;
				}
				
				// requesting to store more than limit, we are expecting an out of space error
				if(Checks.chkValuelessB(recv, uid, ErrorCode.OUT_OF_SPACE)) {
					// Code 2 ends the run as the expected outcome. i counts the requests sent
					// before this one.
					System.out.println("> Received the correct error-code. The store reached the limit after receiving " + i + " requests.");
					c.close();
					break;
				}
				
				// not expecting a store above numOfReqs request times
				if(i >= numOfReqs-1) {
					// Reached only on the last iteration, i = numOfReqs-1 (19999 in the
					// out-of-space case), when no code 2 has come back. That last reply is not
					// recorded in the table.
					printErrorMessage("> Already sent out " + i + " requests. Have not received the correct error-code yet. Aborting ...");
					c.close();
					break;
				}
				

				// Check return status values, error, timed out or success
				if(Checks.checkTimedOut(recv)) { // timed out
					// Statuses are recorded per key here, but this method never reads them again.
					keyStatuses[clientKeyIndex].status = 1;	
					ttl++;
				}
				else { // didn't time out
					// Any reply other than code 0 records status 2, while code 2 already ended the
					// loop above.
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {  // erroneous
						keyStatuses[clientKeyIndex].status = 2;						
					}
					else
					{
						keyStatuses[clientKeyIndex].status = 0;
					}
					// An arriving reply, success or error, breaks the run of consecutive timeouts.
					ttl = 0;
				}
	
				// Advancing after the checks means the early-exit paths above leave the index on
				// the key they just sent.
				clientKeyIndex++;
				// Each iteration closes its own connector; the break paths above close theirs
				// before leaving.
				c.close();
			}
			
			pause(10);
			// The same node that received the PUTs is passed to testUtilWipeoutServerNode after
			// the pause, on every exit path of the loop.
			testUtilWipeoutServerNode(sn);
		}	

		/**
		 * Tests sending an invalid command (0x09) 
		 * @param serverNodes array of the server nodes 
		 * @param numOfReqs number of requests per client, used for the key index
		 * @param clientID used for identification and verification
		 */
		private static void testInvalidCommandPerRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			// A single raw packet with command byte 0x09, carrying the table's key and value as
			// decimal text, bypasses Command. Only code 5 passes.
			commandName = "INVALID COMMAND (0x09)";
			printMessage("Test : " + commandName);
			int key = 0, val = 0;
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			
			
			// Any node will do, since the reply should not depend on stored data.
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			Connector c = new Connector(sn);
			// This UID is placed into the packet by Builder and used again to match the reply.
			uid = c.getUID(); // get the random uid
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
				
			// send an invalid command, since we are expecting an invalid command error
			byte[] recv = c.sendAndReceive(Builder.packValued(uid, (byte)0x09, Integer.toString(key), Integer.toString(val), false), 4);
			
			// Check return status values
			if(Checks.checkTimedOut(recv)) { // timed out
				// A lost reply to the invalid command reports a timeout, not a failure.
				testTimedOut();
			}
			else { // didn't time out
				// The reply must carry this request's UID and code 5; any other reply fails.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.INVALID_COMMAND)) {  
					testPassed(); // error code 5 is the right code (invalid command)
				}
				else
				{
					testFailed(); // the expected error code was not returned
				}
			}			
				
			
			// One request only, so the connector is closed right after the verdict.
			c.close();
		}		
		
		/**
		 * Tests sending a PUT with an invalid value-length; expects error code 6.
		 * @param serverNodes array of the server nodes 
		 * @param numOfReqs number of requests per client, used for the key index
		 * @param clientID used for identification and verification
		 */
		private static void testInvalidValueLengthRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			// Builds a PUT with command byte 1 and the final flag of Builder.packValued set to
			// true, where the invalid-command test passes false. A reply of code 6 passes.
			commandName = "PUT";
			printMessage("Test : " + commandName);
			int key=0, val=0;
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			
			
			// Random node; the key and value come from the first entry of this client's block.
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			Connector c = new Connector(sn);
			uid = c.getUID(); // get the random uid
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;

			// Send a command with invalid value-length
			byte[] recv = c.sendAndReceive(Builder.packValued(uid, Command.PUT, Integer.toString(key), Integer.toString(val), true), 4);
			
			// Check return status values
			if(Checks.checkTimedOut(recv)) { // timed out
				testTimedOut();
			}
			else { // didn't time out
				// Code 6 with this request's UID is the only passing reply.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.INVALID_VALUE_LENGTH)) {  // expected error
					testPassed();
				}
				else
				{
					testFailed();
				}
			}
			
			// Single request; no cleanup is needed because a valid reply stores nothing.
			c.close();
		}		
		
		/**
		 * Tests sending a PUT that has a key but neither a value-length nor a value.
		 * @param serverNodes array of the server nodes 
		 * @param numOfReqs number of requests per client, used for the key index
		 * @param clientID used for identification and verification
		 */
		private static void testNoValueValueLengthRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			// Sends a command-byte-1 packet from Builder.packValueless that carries only the key,
			// and grades the reply in three levels. A stored reply (code 0) fails, a code that
			// isErrorCodeLarger judges above 6 passes, and any other reply is a partial success.
			commandName = "PUT";
			printMessage("Test : " + commandName);
			int key = 0;
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			
			
			// The node is kept in sn so a lost reply can be followed by a liveness probe on the
			// same node.
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			Connector c = new Connector(sn);
			uid = c.getUID(); // get the random uid
			// Only the key is taken from the table; this packet carries no value.
			key = keyStatuses[clientKeyIndex].key;

			// Send a command with no value field
			byte[] recv = c.sendAndReceive(Builder.packValueless(uid, Command.PUT, Integer.toString(key)), 4);
			
			// Check return status values
			if(Checks.checkTimedOut(recv)) { // timed out
				// Silence is graded by probing the node. If
				// testUtilVerifyIfServiceOnServerNodeIsActive reports it active, the dropped
				// request counts as ignored; otherwise it counts as a crash. Verdicts here go
				// through printMessage and printErrorMessage, not the test helpers.
				if(testUtilVerifyIfServiceOnServerNodeIsActive(sn, clientID)) {
					printMessage("> TEST PASSED: Most likely the server ignored the request.");
				}
				else {
					printErrorMessage("> TEST FAILED: Most likely the server crashed.");
				}
			}
			else { // didn't time out
				// Code 0 would mean the store accepted a PUT that had no value.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {  // stored despite the missing value
					printErrorMessage("> TEST FAILED: You are storing inconsistent data.");
				}
				else if(Checks.isErrorCodeLarger(recv, uid, ErrorCode.MAX_DEFINED_ERROR_CODE)) {
					// A code beyond 6 counts as a dedicated error for this case.
					printMessage("> TEST PASSED: Did respond with a new error code.");
				}
				else {
					// Any other reply, including one with a different UID, lands here as partial
					// success.
					printErrorMessage("> TEST PARTIAL SUCCESS: Did identify that there was something wrong but overloaded current error code meaning.");
				}
			}
			
			c.close();
		}
		
		/**
		 * Tests sending a PUT whose value field size doesn't match its value-length.
		 * @param serverNodes array of the server nodes 
		 * @param numOfReqs number of requests per client, used for the key index
		 * @param clientID used for identification and verification
		 */
		private static void testInvalidValueFieldSizeRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			commandName = "PUT";
			printMessage("Test : " + commandName);
			int key = 0;
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			
			
			// As in the no-value test, sn is kept for the liveness probe.
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			Connector c = new Connector(sn);
			uid = c.getUID(); // get the random uid
			key = keyStatuses[clientKeyIndex].key;

			// Send a command with an invalid value field size
			byte[] recv = c.sendAndReceive(Builder.packKeyInvalidValueFieldSize(uid, Command.PUT, Integer.toString(key), (short) 100), 4);
			
			// Check return status values
			if(Checks.checkTimedOut(recv)) { // timed out
				if(testUtilVerifyIfServiceOnServerNodeIsActive(sn, clientID)) {
					printMessage("> TEST PASSED: Most likely the server ignored the request.");
				}
				else {
					printErrorMessage("> TEST FAILED: Most likely the server crashed.");
				}
			}
			else { // didn't time out
				// Code 0 means the malformed PUT was stored.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {  // stored despite the invalid value field
					printErrorMessage("> TEST FAILED: You are storing inconsistent data.");
				}
				else if(Checks.isErrorCodeLarger(recv, uid, ErrorCode.MAX_DEFINED_ERROR_CODE)) {
					// A code beyond 6 counts as a dedicated error.
					printMessage("> TEST PASSED: Did respond with a new error code.");
				}
				else { // an existing error code was reused
					// Printed with printMessage, unlike the no-value test which prints the same
					// verdict as an error.
					printMessage("> TEST PARTIAL SUCCESS: Did identify that there was something wrong but overloaded current error code meaning.");
				}
			}
			
			// Single request, closed after grading.
			c.close();
		}
		
		/**
		 * Tests the request retry protocol: a request resent with an earlier UID
		 * must not overwrite a newer value stored under a different UID.
		 * @param serverNodes array of the server nodes 
		 * @param numOfReqs number of requests per client, used for the key index
		 * @param clientID used for identification and verification
		 */
		private static void testRequestRetryProtocolRndNode(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// variables for test run
			String commandName = "";
			// Sends PUT v with UID1, PUT v+1 with UID2, PUT v again reusing UID1, then a GET that
			// must return v+1, all on one node. Any of the three PUTs that is not acknowledged
			// ends the test as undecided and returns early, which also skips the final REMOVE.
			commandName = "PUT, UID1, KEY1, VALUE1";
			printMessage("Test : " + commandName);
			int key = 0, val = 0, status = 0;
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			byte[] uidCached = new byte[16];
			// Its codes 1 and 2 are swapped relative to the status codes in keyStatuses, so the
			// two must not be compared directly.
			int testStatus = 0;
			byte[] recv;

			
			/****** PUT 1st Command, UID1 ******/			
			// Step #1. Pick a random server replication node
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
			
			// Step #2. Create a Connection to a random server within the server group to perform a put
			Connector c = new Connector(sn);
			// UID1, the identity the third PUT reuses.
			uid = c.getUID();
			// The copy keeps uidCached independent of the array the connector handed out.
			uidCached = Arrays.copyOf(uid, uid.length); // cache the uid for verification later
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
	
			
			// Step #3. Send the command and verify the result
			recv = Command.put(key, val, c); // this automatically sends and waits for response
			// testStatus : 0 = done successfully, 1 = error, 2 = timed out
			if(Checks.checkTimedOut(recv)) {
				keyStatuses[clientKeyIndex].status = 1;
				testStatus = 2;
			}
			else {
				// Only code 0 matched to UID1 lets the test continue.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
					testStatus = 0;
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
					testStatus = 1;
				}
			}
			c.close();
			// An unacknowledged first PUT ends the run as undecided, and none of the later steps,
			// including the REMOVE, is sent.
			if(testStatus != 0) {
				testUndecided();
				return;
			}
			
			pause(1);
			
			/****** PUT 2nd Command, UID2 ******/	
			commandName = "PUT, UID2, KEY1, VALUE2";
			printMessage("Test : " + commandName);
			
			testStatus = 0; 
			// Step #1. Create a Connection to the same server to perform a put
			c = new Connector(sn);
			// UID2 comes from a new connector, so it differs from UID1 as far as the connector's
			// UID source ensures.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// The second value, v+1, is what the final GET must return.
			val = keyStatuses[clientKeyIndex].value+1;
			
			// Step #2. Send the command and verify the result
			recv = Command.put(key, val, c);
			// testStatus : 0 = done successfully, 1 = error, 2 = timed out
			if(Checks.checkTimedOut(recv)) {
				// Status records feed only the final REMOVE's branch.
				keyStatuses[clientKeyIndex].status = 1;
				testStatus = 2;
			}
			else {
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					keyStatuses[clientKeyIndex].status = 0;
					// After both PUTs are acknowledged, status is 0 and stays so, because the
					// third PUT never writes the table.
					testStatus = 0;
				}
				else {
					keyStatuses[clientKeyIndex].status = 2;
					testStatus = 1;
				}
			}
			c.close();
			if(testStatus != 0) {
				testUndecided();
				return;
			}
			
			pause(1);
			
			/****** PUT 3rd Command, UID1 (Same as 1st) *******/	
			commandName = "PUT, UID1, KEY1, VALUE1";
			printMessage("Test : " + commandName);
			
			testStatus = 0; 
			// Step #1. Create a Connection to the same server and reuse the cached uid
			c = new Connector(sn);
			// A second copy goes to the connector, so it does not share the cached array. setUID
			// replaces the new connector's own UID, so this PUT carries UID1 and the first value
			// again.
			uid = Arrays.copyOf(uidCached, uidCached.length);
			c.setUID(uid);
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
			
			// Step #2. Send the command and verify the result
			recv = Command.put(key, val, c);
			// testStatus : 0 = done successfully, 1 = error, 2 = timed out
			if(Checks.checkTimedOut(recv)) {
				// This PUT does not update keyStatuses, so status stays as the second PUT left it.
				testStatus = 2;
			}
			else {
				// uid here equals UID1, so the reply is matched against the reused UID.
				if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
				{
					testStatus = 0;
				}
				else {
					testStatus = 1;
				}
			}
			c.close();
			if(testStatus != 0) { // testStatus should be 0, since it is a duplicate resend
				testUndecided();
				return;
			}
			
			pause(1);
			
			/****** GET 4th Command, UID3, Expect VALUE2 ******/
			commandName = "GET, UID3, KEY1 (Expects VALUE2)";
			printMessage("Test : " + commandName);
			
			testStatus = 0; 
			// Step #1. Create a Connection to the same server to perform a get
			c = new Connector(sn);
			// A fresh UID for the read, unrelated to UID1 and UID2.
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			// The read must return v+1, for example 43 when the table holds 42. A reply of 42
			// fails, because it shows the resent UID1 request overwrote the second write.
			val = keyStatuses[clientKeyIndex].value+1;
			status = keyStatuses[clientKeyIndex].status;
			
			// Step #2. Send the command and verify the result
			recv = Command.get(key, c);
			if(Checks.checkTimedOut(recv)) { // timed out
				// A lost GET reply reports a timeout, leaving the retry behaviour unjudged.
				testTimedOut();
			}
			else { // didn't time out
				if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
					testFailed(); // the resent first PUT must not overwrite the second one
				}
				else {
					testPassed();
				}
			}
			c.close();
			
			pause(1);
			
			/****** REMOVE 5th Command, UID (Doesn't Matter) ******/
			commandName = "REMOVE";
			
			// This REMOVE reports nothing and is reached only when all three PUTs were
			// acknowledged, so status is 0 here.
			c = new Connector(sn);
			uid = c.getUID();
			key = keyStatuses[clientKeyIndex].key;
			status = keyStatuses[clientKeyIndex].status;
			recv = Command.remove(key, c);
			// As in the other cleanup removes, the check results are discarded.
			if(!Checks.checkTimedOut(recv)) { // didn't time out
				if(status == 0) {  // command completed successfully
					Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS);
				}
				else if(status == 1) { // timeout error
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT);	   
					}
				}
				else if(status == 2) { // some error, got an invalid response
					if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
						
						Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT);	 
					}
				}
				else { // invalid key status
					printErrorMessage("Invalid key status. ");
					printErrorMessage("Aborting test case ... ");
				}
			}
			// Final connector; the method ends without a pause.
			c.close();
		}
		
		
		/**
		 * Closed-loop test of PUT, GET and REMOVE over many keys on random nodes,
		 * recording per-command statistics.
		 * @param serverNodes array of the server nodes 
		 * @param numOfReqs number of requests per command
		 * @param clientID used for identification and verification
		 */
		private static void testPutGetRemovePerRndNodes(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID) {
			// timing statistics: error = unexpected response, success = expected response,
			// timed out = no response
			ArrayList<Long> errorTimes = new ArrayList<Long>(), successTimes = new ArrayList<Long>();
			// variables for test run
			String commandName = "";
			// Runs three passes over the client's numOfReqs keys: all PUTs, then all GETs, then
			// all REMOVEs, each request on a random node. Each pass counts successes, errors and
			// timeouts, and collects round-trip times. It then stores the rates and time summaries
			// into clientStats[clientID]. The GET and REMOVE passes judge each key by the status
			// the PUT pass recorded for it.
			commandName = "PUT";
			printMessage("Test: " + commandName);
			
			// retries sums Connector.getNumberOfRetries over a pass, while the other counters
			// classify each reply exactly once.
			int errors = 0, successes = 0, timedOut = 0, retries = 0, key = 0, val = 0, status = 0;
			// Each pass starts at this client's first key and walks numOfReqs consecutive entries.
			int clientKeyIndex = (clientID*numOfReqs);
			byte[] uid = new byte[16];
			byte[] recv;
			/****** 1st Command, PUT ******/			
			for(int i = 0; i < numOfReqs; i++) {
				// Step #1. Pick a random server replication node
				ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
	
				// Step #2. Create a Connection to a random server within the server group to perform a put
				Connector c = new Connector(sn);
				// Every request gets its own connector and UID, so retries and times are read per
				// request.
				uid = c.getUID();
				key = keyStatuses[clientKeyIndex].key;
				val = keyStatuses[clientKeyIndex].value;
	
				
				// Step #3. Send the command and verify the result
				recv = Command.put(key, val, c);
				// Read after the PUT has completed on this connector, so each request's retries
				// are added once.
				retries += c.getNumberOfRetries();
				
				if(Checks.checkTimedOut(recv)) {
					timedOut+=1;
					keyStatuses[clientKeyIndex].status = 1;
				}
				else {
					if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS))
					{
						successes+=1;
						// Only requests that got a reply contribute a time. Timeouts add to the
						// count but to neither time list.
						successTimes.add(c.getSendAndReceiveTime());
						keyStatuses[clientKeyIndex].status = 0;
					}
					else {
						errors+=1;
						errorTimes.add(c.getSendAndReceiveTime());
						keyStatuses[clientKeyIndex].status = 2;
					}
				}
				// Advanced once per request, so the GET and REMOVE passes find each key at the
				// same index.
				clientKeyIndex++;
				c.close();
			}
			// record the statistics
			clientStats[clientID].errorPercentagePut = getErrorPercentageDouble(errors, successes+errors+timedOut);
			// The rates divide by successes+errors+timedOut, the requests actually classified,
			// while the retry ratio divides by numOfReqs. For example, 100 PUTs with 90
			// acknowledged, 6 rejected and 4 lost give counts 90, 6 and 4 over a total of 100.
			clientStats[clientID].successPercentagePut = getSuccessPercentageDouble(successes, successes+errors+timedOut);
			clientStats[clientID].timedOutPercentagePut = getTimedOutPercentageDouble(timedOut, successes+errors+timedOut);
			clientStats[clientID].retriesRatioPut = getRetriesRatioDouble(retries, numOfReqs);
			// successTimes.toArray() yields an Object[] of boxed Long values, which
			// toPrimitiveArrayLong turns into a long[] for the min, max, average and standard
			// deviation helpers.
			long[] scsTimes = toPrimitiveArrayLong(successTimes.toArray());
			// The label is the command name plus the outcome, for example "PUT,success,", passed
			// to getClientTimeStatString together with the client ID.
			clientStats[clientID].successStatStringPut = getClientTimeStatString(clientID, commandName+",success,", getMinLong(scsTimes), getMaxLong(scsTimes), getAverageLong(scsTimes), getStandardDeviationLong(scsTimes));
			long[] errTimes = toPrimitiveArrayLong(errorTimes.toArray());
			clientStats[clientID].errorStatStringPut = getClientTimeStatString(clientID, commandName+",error,", getMinLong(errTimes), getMaxLong(errTimes), getAverageLong(errTimes), getStandardDeviationLong(errTimes));
			
			pause(10);					
			
			/****** 2nd Command, GET ******/
			commandName = "GET";
			printMessage("Test: " + commandName);

			// All counters, lists and the key index are reset so the GET pass walks the same keys
			// from the start of the block.
			errorTimes.clear();
			successTimes.clear();
			errors = 0;
			successes = 0;
			timedOut = 0;
			retries = 0;
			key = 0; 
			val = 0; 
			status = 0;
			clientKeyIndex = (clientID*numOfReqs);
			for(int i = 0; i < numOfReqs; i++) {
								
				// Step #1. Pick a random server replication node
				ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
				
				// Step #2. Create a Connection to a random server within the server group to perform a get
				Connector c = new Connector(sn);
				// A new UID per GET; replies are matched against it.
				uid = c.getUID();
				key = keyStatuses[clientKeyIndex].key;
				val = keyStatuses[clientKeyIndex].value;
				// The PUT pass's outcome for this key selects the rule for judging its reply.
				status = keyStatuses[clientKeyIndex].status;
				
				
				// Step #3. Send the command and verify the result
				recv = Command.get(key, c);
				// Retries are summed the same way as in the PUT pass.
				retries += c.getNumberOfRetries();

				
				// A lost GET reply counts only as a timeout and adds no time.
				if(Checks.checkTimedOut(recv)) { // timed out
					timedOut+=1;
				}
				else { // didn't time out
					if(status == 0) {  // command completed successfully
						if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
							errors+=1;
							errorTimes.add(c.getSendAndReceiveTime());
						}
						else {
							successes+=1;
							successTimes.add(c.getSendAndReceiveTime());
						}
					}
					else if(status == 1) { // timeout error
						// After a lost PUT, the stored value and code 1 both count as success
						// here, unlike the single-key tests that report undecided.
						if(Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
							successes+=1;
							successTimes.add(c.getSendAndReceiveTime());
						}
						else {
							errors+=1;
							errorTimes.add(c.getSendAndReceiveTime());
						}
					}
					else if(status == 2) { // some error, got an invalid response
						// After a rejected PUT, only code 1 without the value counts as success.
						if(!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
							successes+=1;
							successTimes.add(c.getSendAndReceiveTime());
						}
						else {
							errors+=1;
							errorTimes.add(c.getSendAndReceiveTime());
						}
					}
					else { // invalid key status
						printErrorMessage("Invalid key status. ");
						printErrorMessage("Aborting test case ... ");
						// An unexpected status closes the connector and leaves the pass early, so
						// the rates then cover only the requests classified before it.
						c.close();
						break;
					}
				}
				clientKeyIndex++;
				c.close();
			}
			
			// record the statistics
			clientStats[clientID].errorPercentageGet = getErrorPercentageDouble(errors, successes+errors+timedOut);
			clientStats[clientID].successPercentageGet = getSuccessPercentageDouble(successes, successes+errors+timedOut);
			clientStats[clientID].timedOutPercentageGet = getTimedOutPercentageDouble(timedOut, successes+errors+timedOut);
			clientStats[clientID].retriesRatioGet = getRetriesRatioDouble(retries, numOfReqs);
			// The arrays are rebuilt from this pass's lists, replacing the PUT pass's arrays.
			scsTimes = toPrimitiveArrayLong(successTimes.toArray());
			clientStats[clientID].successStatStringGet = getClientTimeStatString(clientID, commandName+",success,", getMinLong(scsTimes), getMaxLong(scsTimes), getAverageLong(scsTimes), getStandardDeviationLong(scsTimes));
			errTimes = toPrimitiveArrayLong(errorTimes.toArray());
			clientStats[clientID].errorStatStringGet = getClientTimeStatString(clientID, commandName+",error,", getMinLong(errTimes), getMaxLong(errTimes), getAverageLong(errTimes), getStandardDeviationLong(errTimes));
				
			pause(10);			
		
			
			/****** 3rd Command, REMOVE ******/
			commandName = "REMOVE";
			printMessage("Test: " + commandName);

			errorTimes.clear();
			successTimes.clear();
			errors = 0;
			successes = 0;
			timedOut = 0;
			retries = 0;
			key = 0; 
			val = 0; 
			status = 0;
			clientKeyIndex = (clientID*numOfReqs);
			for(int i = 0; i < numOfReqs; i++) {					
				// Step #1. Pick a random server replication node
				ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size()-1, randInt));
				
				// Step #2. Create a Connection to a random server within the server group to perform a remove
				Connector c = new Connector(sn);
				// Each REMOVE uses a fresh connector and UID.
				uid = c.getUID();
				key = keyStatuses[clientKeyIndex].key;
				status = keyStatuses[clientKeyIndex].status;
				
				
				// Step #3. Send the command and verify the result
				recv = Command.remove(key, c);
				// Retries are summed as in the other passes.
				retries += c.getNumberOfRetries();
	
				
				// A lost REMOVE reply counts only as a timeout.
				if(Checks.checkTimedOut(recv)) { // timed out
					timedOut+=1;
				}
				else { // didn't time out
					// After an acknowledged PUT, the key should exist, so only code 0 counts as
					// success.
					if(status == 0) {  // command completed successfully
						if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
							errors+=1;
							errorTimes.add(c.getSendAndReceiveTime());
						}
						else {
							successes+=1;
							successTimes.add(c.getSendAndReceiveTime());
						}
					}
					else if(status == 1) { // timeout error
						// After a lost PUT, code 0 (the key was stored and is now removed) and
						// code 1 (the key was never stored) both count as success.
						if(Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
							successes+=1;
							successTimes.add(c.getSendAndReceiveTime());
						}
						else {
							errors+=1;
							errorTimes.add(c.getSendAndReceiveTime());
						}
					}
					else if(status == 2) { // some error, got an invalid response
						// After a rejected PUT, only code 1 counts as success.
						if(!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) {
							successes+=1;
							successTimes.add(c.getSendAndReceiveTime());
						}
						else {
							errors+=1;
							errorTimes.add(c.getSendAndReceiveTime());
						}
					}
					else { // invalid key status
						printErrorMessage("Invalid key status. ");
						printErrorMessage("Aborting test case ... ");
						c.close();
						break;
					}
				}
				clientKeyIndex++;
				c.close();
			}
			// record the statistics
			clientStats[clientID].errorPercentageRemove = getErrorPercentageDouble(errors, successes+errors+timedOut);
			// Same denominators as in the PUT pass: the classified requests for rates and
			// numOfReqs for retries.
			clientStats[clientID].successPercentageRemove = getSuccessPercentageDouble(successes, successes+errors+timedOut);
			clientStats[clientID].timedOutPercentageRemove = getTimedOutPercentageDouble(timedOut, successes+errors+timedOut);
			clientStats[clientID].retriesRatioRemove = getRetriesRatioDouble(retries, numOfReqs);
			scsTimes = toPrimitiveArrayLong(successTimes.toArray());
			clientStats[clientID].successStatStringRemove = getClientTimeStatString(clientID, commandName+",success,", getMinLong(scsTimes), getMaxLong(scsTimes), getAverageLong(scsTimes), getStandardDeviationLong(scsTimes));
			errTimes = toPrimitiveArrayLong(errorTimes.toArray());
			clientStats[clientID].errorStatStringRemove = getClientTimeStatString(clientID, commandName+",error,", getMinLong(errTimes), getMaxLong(errTimes), getAverageLong(errTimes), getStandardDeviationLong(errTimes));
	
			// Pause before the summary is printed.
			pause(10);
			
			// Prints the statistics of every client in clientStats after all three passes; with
			// one client, that is this run's figures.
			printClientStatsFixedNumberOfRequests(clientStats);
		}
		

		/*~ ~ ~ ~ ~ ~ ~ ~ ~ ~~ ~ ~ ~ ~ ~ ~ ~ MAIN TEST METHOD ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~*/
		static void testSingleNodeSingleClient(ArrayList<ServerNode> serverNodes, int testID){
			// A single client with ID 0, so every test reads its keys from index 0 of keyStatuses
			// onward.
			int numberOfClients = 1, clientID = 0;
			// Statistics are recreated on every call, so figures from an earlier run do not carry
			// over.
			clientStats = new ClientStats[numberOfClients];
			for(int i = 0 ; i < clientStats.length; i++) {
				clientStats[i] = new ClientStats();
			}
			// Fresh unseeded random sources for the node choice and for the connector's
			// randUnShort field.
			randInt = new Random();
			Connector.randUnShort = new Random();
			// Retries are enabled at the start of every call. Cases 5 and 9 turn them off for that
			// run only, since the next call sets them back to true.
			Connector.enableRetries = true;

			
			// Each case generates its key table before calling its test. The second argument to
			// generateUniqueIntegerKeyValuePairs matches the numOfReqs passed to the test.
			switch(testID) {
			case 0:
				printMessage("Test Case: PUT->GET->REMOVE->GET");
				// One key for the single-key sequence.
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testPutGetRemoveGetPerRndNode(serverNodes, 1, clientID);
				break;
			case 1:
				printMessage("Test Case: PUT->PUT->GET");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testPutPutGetPerRndNode(serverNodes, 1, clientID);
				break;
			case 2:
				printMessage("Test Case: PUT->REMOVE->REMOVE");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testPutRemoveRemovePerRndNode(serverNodes, 1, clientID);
				break;
			case 3:
				printMessage("Test Case: Invalid command");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testInvalidCommandPerRndNode(serverNodes, 1, clientID);
				break;
			case 4:
				printMessage("Test Case: Closed-loop client - PUT->GET->REMOVE");
				// A hundred keys, one per closed-loop request of each pass.
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 100);
				testPutGetRemovePerRndNodes(serverNodes, 100, clientID);
				break;
			case 5:
				// Same closed-loop run as case 4, but with connector retries off.
				Connector.enableRetries = false;
				printMessage("Test Case: Closed-loop client (without retries) - PUT->GET->REMOVE");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 100);
				testPutGetRemovePerRndNodes(serverNodes, 100, clientID);
				break;
			case 6:
				printMessage("Test Case: Out-of-space error");
				// The key table and the request limit are both 20000, so the out-of-space test can
				// advance one key per request up to its limit.
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 20000);
				testPutLimitPerNode(serverNodes, 20000, clientID);
				break;
			case 7:
				printMessage("Test Case: Random commands");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testRandomCommandsRndNode(serverNodes, 1, clientID);
				break;
			case 8:
				printMessage("Test Case: Invalid value-length");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testInvalidValueLengthRndNode(serverNodes, 1, clientID);
				break;
			case 9:
				Connector.enableRetries = false;
				printMessage("Test Case: Request-retry protocol");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testRequestRetryProtocolRndNode(serverNodes, 1, clientID);
				break;
			case 10:
				printMessage("Test Case: Invalid value field size");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testInvalidValueFieldSizeRndNode(serverNodes, 1, clientID);
				break;
			case 11:
				printMessage("Test Case: No value and value length");
				keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, 1);
				testNoValueValueLengthRndNode(serverNodes, 1, clientID);
				break;
			// Any ID outside 0 to 11 prints an error and runs nothing.
			default:
				printErrorMessage("Invalid test ID. Aborting ... ");
				break;
			}
			// A blank line separates this run's output from whatever follows.
			System.out.println("");
		}
}
