package ca.MidaVik.UDPClient;

import java.util.ArrayList;
import java.util.Random;

public class TestsThree extends Tests
{    
    private static KeyValue<Integer, Integer>[] keyStatuses;
    private static Object[] clientsKeyStatuses;
	private static ClientStats[] clientStats;
	private static long startTime;
	private static Random randInt;
	private static Random randVal;
	
    private static void testPutGetRemovePerRndNodesCore(ArrayList<ServerNode> serverNodes, int numOfReqs, int clientID)
	{
	    String commandName = "";

		commandName = "PUT";
		
		/* putting */
		ArrayList<Long> errorTimes = new ArrayList<Long>();
		ArrayList<Long> successTimes = new ArrayList<Long>();
		int errors = 0;
		int successes = 0;
		int timedOut = 0;
		int retries = 0;
		
		int key = 0;
		int val = 0;
		int status = 0;
		
		int clientKeyIndex = clientID * numOfReqs;
		byte[] uid = new byte[16];
		
		for (int i = 0; i < numOfReqs; i++)
		{
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size() - 1, randInt)); /* pick a random node */
			
			Connector c = new Connector(sn);
			
			uid = c.getUID();
	
			key = keyStatuses[clientKeyIndex].key;
			val = keyStatuses[clientKeyIndex].value;
			
			byte[] recv = Command.put(key, val, c);
	
			retries += c.getNumberOfRetries();
			
			if (Checks.checkTimedOut(recv)) {//do not count errors or successes if the response is timed out		
				timedOut++;
				keyStatuses[clientKeyIndex].status = 1;
			} 
			else if (!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
				errors++;
				errorTimes.add(c.getSendAndReceiveTime());
				
				keyStatuses[clientKeyIndex].status = 2;
	        }
	        else {
	            successes++;
	            successTimes.add(c.getSendAndReceiveTime());
	            
	            keyStatuses[clientKeyIndex].status = 0;
	        }
			
			clientKeyIndex++;
			
			c.close();
		}
		
		clientStats[clientID].errorPercentagePut = (getErrorPercentageDouble(errors, successes + errors + timedOut));
		clientStats[clientID].successPercentagePut = (getSuccessPercentageDouble(successes, successes + errors + timedOut));
		clientStats[clientID].timedOutPercentagePut = (getTimedOutPercentageDouble(timedOut, successes + errors + timedOut));
		clientStats[clientID].retriesRatioPut = (getRetriesRatioDouble(retries, numOfReqs));
		
		long[] scsTimes = Tests.toPrimitiveArrayLong(successTimes.toArray());
		clientStats[clientID].successStatStringPut = getClientTimeStatString(clientID, commandName + ",success,", getMinLong(scsTimes), getMaxLong(scsTimes), getAverageLong(scsTimes), getStandardDeviationLong(scsTimes));
		
		long[] errTimes = Tests.toPrimitiveArrayLong(errorTimes.toArray());
		clientStats[clientID].errorStatStringPut = (getClientTimeStatString(clientID, commandName + ",error,", getMinLong(errTimes), getMaxLong(errTimes), getAverageLong(errTimes), getStandardDeviationLong(errTimes)));
		
		pause(10);
		
		/* getting */
		
		commandName = "GET";
		
		errorTimes.clear();
        successTimes.clear();
		errors = 0;
		successes = 0;
		timedOut = 0;
		retries = 0;
		key = 0;
		val = 0;
		status = 0;
		
		clientKeyIndex = clientID * numOfReqs;
		
		for (int i = 0; i < numOfReqs; i++)
		{
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size() - 1, randInt));
			
			Connector c = new Connector(sn);
			
			uid = c.getUID();
	        
	        key = keyStatuses[clientKeyIndex].key;
	        val = keyStatuses[clientKeyIndex].value;
	        status = keyStatuses[clientKeyIndex].status;
	        
	        byte[] recv = Command.get(key, c);
	        
			retries += c.getNumberOfRetries();
	        
			if (Checks.checkTimedOut(recv)) {//do not count errors or successes if the response is timed out		
				timedOut++;//increment the timedOut error response count 
			}
			else if (status == 0) { //the first PUT was successful
				if (Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
			        successes++;
			        successTimes.add(c.getSendAndReceiveTime());
			    }
			    else {
			        errors++;
			        errorTimes.add(c.getSendAndReceiveTime());
			    }
			}
			else if (status == 1) {//the first PUT was timed out
				if (Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) { //either the stored value or a valueless response with code 1 is accepted
					successes++;
					successTimes.add(c.getSendAndReceiveTime());
				}
				else {
					errors++;
					errorTimes.add(c.getSendAndReceiveTime());
				}
			}
			else if (status == 2) {//the first PUT had failed
				if ((!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT))) {
					successes++;
					successTimes.add(c.getSendAndReceiveTime());
				}
				else {
					errors++;
					errorTimes.add(c.getSendAndReceiveTime());
				}
			}
			else {
				printErrorMessage("Invalid key status. ");
				printErrorMessage("Aborting test case ... ");
				c.close();
				break;
			}
			
			clientKeyIndex++;
			
			c.close();
		}
		
		clientStats[clientID].errorPercentageGet = (getErrorPercentageDouble(errors, successes + errors + timedOut));
		clientStats[clientID].successPercentageGet = (getSuccessPercentageDouble(successes, successes + errors + timedOut));
		clientStats[clientID].timedOutPercentageGet = (getTimedOutPercentageDouble(timedOut, successes + errors + timedOut));
		clientStats[clientID].retriesRatioGet = (getRetriesRatioDouble(retries, numOfReqs));
		
		scsTimes = Tests.toPrimitiveArrayLong(successTimes.toArray());
		clientStats[clientID].successStatStringGet = (getClientTimeStatString(clientID, commandName + ",success,", getMinLong(scsTimes), getMaxLong(scsTimes), getAverageLong(scsTimes), getStandardDeviationLong(scsTimes)));
		
		errTimes = Tests.toPrimitiveArrayLong(errorTimes.toArray());
		clientStats[clientID].errorStatStringGet = (getClientTimeStatString(clientID, commandName + ",error,", getMinLong(errTimes), getMaxLong(errTimes), getAverageLong(errTimes), getStandardDeviationLong(errTimes)));
		
		pause(10);
		
		/* removing */
		
		commandName = "REMOVE";
		
		errorTimes.clear();
        successTimes.clear();
		errors = 0;
		successes = 0;
		timedOut = 0;
		retries = 0;
		key = 0;
		val = 0;
		status = 0;
		
		clientKeyIndex = clientID * numOfReqs;
		
		for (int i = 0; i < numOfReqs; i++)
		{
			ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size() - 1, randInt));
			
			Connector c = new Connector(sn);
			
			uid = c.getUID();
	            
	        key = keyStatuses[clientKeyIndex].key;
	        status = keyStatuses[clientKeyIndex].status;
	        
	        byte[] recv = Command.remove(key, c);
	        
			retries += c.getNumberOfRetries();
	        
			if (Checks.checkTimedOut(recv)) {//do not count errors or successes if the response is timed out		
				timedOut++;//increment the timedOut error response count 
			}
			else if (status == 0) { //the first PUT was successful
				if (!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
					errors++;
					errorTimes.add(c.getSendAndReceiveTime());
				}
				else {
					successes++;
					successTimes.add(c.getSendAndReceiveTime());
				}
			}
			else if (status == 1) {//the first PUT was timed out
				if (Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) { //a valueless response with code 0 or 1 is accepted
					successes++;
					successTimes.add(c.getSendAndReceiveTime());
				}
				else {
					errors++;
					errorTimes.add(c.getSendAndReceiveTime());
				}
			}
			else if (status == 2) {//the first PUT had failed
				if ((!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT))) {
					successes++;
					successTimes.add(c.getSendAndReceiveTime());
				}
				else {
					errors++;
					errorTimes.add(c.getSendAndReceiveTime());
				}
			}
			else {
				printErrorMessage("Invalid key status. ");
				printErrorMessage("Aborting test case ... ");
				c.close();
				break;
			}
			
			clientKeyIndex++;
			
			c.close();
		}
		
		clientStats[clientID].errorPercentageRemove = (getErrorPercentageDouble(errors, successes + errors + timedOut));
		clientStats[clientID].successPercentageRemove = (getSuccessPercentageDouble(successes, successes + errors + timedOut));
		clientStats[clientID].timedOutPercentageRemove = (getTimedOutPercentageDouble(timedOut, successes + errors + timedOut));
		clientStats[clientID].retriesRatioRemove = (getRetriesRatioDouble(retries, numOfReqs));
		
		scsTimes = Tests.toPrimitiveArrayLong(successTimes.toArray());
		clientStats[clientID].successStatStringRemove = (getClientTimeStatString(clientID, commandName + ",success,", getMinLong(scsTimes), getMaxLong(scsTimes), getAverageLong(scsTimes), getStandardDeviationLong(scsTimes)));
		
		errTimes = Tests.toPrimitiveArrayLong(errorTimes.toArray());
		clientStats[clientID].errorStatStringRemove = (getClientTimeStatString(clientID, commandName + ",error,", getMinLong(errTimes), getMaxLong(errTimes), getAverageLong(errTimes), getStandardDeviationLong(errTimes)));
	}
	
	/**
	 * Runs PUT, GET and REMOVE for a fixed number of requests per client, every client in its own thread,
	 * each request going to a randomly chosen node.
	 * 
	 * @param serverNodes
	 * @param numOfReqs
	 * @param numberOfClients
	 */
	static void testMultipleNodesMultipleClients(final ArrayList<ServerNode> serverNodes, final int numOfReqs, final int numberOfClients)
	{
	    printMessage("Test Case: Closed-loop client - PUT->GET->REMOVE");
	    
	    keyStatuses = KeyValue.generateUniqueIntegerKeyValuePairs(numberOfClients, numOfReqs);
	    
	    clientStats = new ClientStats[numberOfClients];
	    for (int i = 0; i < clientStats.length; i++)
			clientStats[i] = new ClientStats();
	    
	    randInt = new Random();
	    Connector.randUnShort = new Random();
	    Connector.enableRetries = true;
	    
	    //create and launch some threads
	    Thread[] threads = new Thread[numberOfClients];
	    
	    //for every client create one thread
	    for (int i = 0; i < numberOfClients; i++) {
	    	final int clientID = i;
	    	
	    	threads[i] = new Thread() {
                public void run() {
                	testPutGetRemovePerRndNodesCore(serverNodes, numOfReqs, clientID);
                }
            };
            
            threads[i].start();
	    }
	    
	    for (Thread t : threads) {
	    	try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	    
	    pause(10);
	    
	    printClientStatsFixedNumberOfRequests(clientStats);
    }
	
	/**
     * Sends the given command (PUT, GET or REMOVE) to randomly chosen nodes until the test duration is over
     * and stores the statistics of one client.
     * 
     * @param serverNodes
     * @param seconds
     * @param pauseDuration
     * @param clientID
     * @param maxReqPerSec
     * @param command
     */
    private static void testPutGetRemoveMultipleNodeFixedDurationCore(ArrayList<ServerNode> serverNodes, long seconds, long pauseDuration, int clientID, int maxReqPerSec, String command)
    {
        int successes = 0;
        int errors = 0;
        int timedOut = 0;
        int retries = 0;
        long sendTime = 0;
        long recvTime = 0;

        ArrayList<Long> errorTimes = new ArrayList<Long>();
        ArrayList<Long> successTimes = new ArrayList<Long>();
        
        int numOfReqs = (int) seconds * maxReqPerSec;
        int key = clientID * numOfReqs;
        int val = clientID * numOfReqs;
        int status = 1; //used by the GET and REMOVE commands
        
        byte[] uid = new byte[16];
        
        if (key >= Integer.MAX_VALUE || val >= Integer.MAX_VALUE) {
        	printErrorMessage("Reached the Integer limit. Aborting Client #" + clientID + " ...");
            return;
        }
        
        //cast to ArrayList object
        ArrayList<KeyValue<Integer, Integer>> ck = (ArrayList<KeyValue<Integer, Integer>>) clientsKeyStatuses[clientID];
		        
        //The List must be non-empty
        if ((command.equalsIgnoreCase("GET") || command.equalsIgnoreCase("REMOVE")) && ck.size() < 1) {
    		printErrorMessage("Key list is empty. Aborting Client #" + clientID + " ...");
    		return;
    	}
        
        int clientKeyIndex = 0;
        
        while (true)
        {
            if (System.currentTimeMillis() > startTime + (seconds * 1000)) {//if the time is up
                break;
            }
            
            ServerNode sn = serverNodes.get(getRandomInteger(0, serverNodes.size() - 1, randInt));
			
			Connector c = new Connector(sn);
            
            if (command.equalsIgnoreCase("PUT")) {
            	//stop once this client's key range is used up
                if (ck.size() >= numOfReqs) {
                    System.err.println("Reached the key count limit for client " + clientID + ". Exiting ...");
                    c.close();
                    break;
                }
                
	            KeyValue<Integer, Integer> ks = new KeyValue<Integer, Integer>();
	            
	            ks.key = key;
	            ks.value = getRandomInteger(0, 65535, randVal); //generate this key's value as a random unsigned short
	            
	            uid = c.getUID();
	                            
	            sendTime = System.currentTimeMillis();
	            
				byte[] recv = Command.put(ks.key, ks.value, c);
				
				recvTime = System.currentTimeMillis();
				
				retries += c.getNumberOfRetries();
		        
				if (Checks.checkTimedOut(recv)) {//do not count errors or successes if the response is timed out		
					timedOut++;
					ks.status = 1;
				} 
				else if (!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
					errors++;
					errorTimes.add(recvTime - sendTime);
					
					ks.status = 2;
		        }
		        else {
		            successes++;
		            successTimes.add(recvTime - sendTime);
		            
		            ks.status = 0;
		        }
		        
		        ck.add(ks); //add this key and its status to the key list
		            
		        //increment the keys for the next PUT
		        key++;
            }
            else if (command.equalsIgnoreCase("GET")) {
            	if (clientKeyIndex <= ck.size() - 1) {
	            	key = ck.get(clientKeyIndex).key;
	            	val = ck.get(clientKeyIndex).value;
	            	status = ck.get(clientKeyIndex).status;
		            
		            uid = c.getUID();
		            
		            sendTime = System.currentTimeMillis();
		            
					byte[] recv = Command.get(key, c);
					
					recvTime = System.currentTimeMillis();
					
					retries += c.getNumberOfRetries();
			        
					if (Checks.checkTimedOut(recv)) {//do not count errors or successes if the response is timed out		
						timedOut++;//increment the timedOut error response count 
					}
					else if (status == 0) { //the first PUT was successful
						if (Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val))) {
					        successes++;
					        successTimes.add(recvTime - sendTime);
					    }
					    else {
					        errors++;
					        errorTimes.add(recvTime - sendTime);
					    }
					}
					else if (status == 1) {//the first PUT was timed out
						if (Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) { //either the stored value or a valueless response with code 1 is accepted
					        successes++;
							successTimes.add(recvTime - sendTime);
						}
						else {
							errors++;
							errorTimes.add(recvTime - sendTime);
						}
					}
					else if (status == 2) {//the first PUT had failed
						if ((!Checks.chkValuedB(recv, uid, ErrorCode.SUCCESS, Integer.toString(val)) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT))) {
					        successes++;
							successTimes.add(recvTime - sendTime);
						}
						else {
							errors++;
							errorTimes.add(recvTime - sendTime);
						}
					}
					else {
						printErrorMessage("Invalid key status. ");
						printErrorMessage("Aborting test case ... ");
						c.close();
						break;
					}
            	}
            	else {
            		c.close();
            		break;
            	}
	        }
            else if (command.equalsIgnoreCase("REMOVE")) {
            	if (clientKeyIndex <= ck.size() - 1) {
	            	key = ck.get(clientKeyIndex).key;
	            	status = ck.get(clientKeyIndex).status;
		            
		            uid = c.getUID();
		            
		            sendTime = System.currentTimeMillis();
		            
					byte[] recv = Command.remove(key, c);
					
					recvTime = System.currentTimeMillis();
					
					retries += c.getNumberOfRetries();
			        
					if (Checks.checkTimedOut(recv)) {//do not count errors or successes if the response is timed out		
						timedOut++;//increment the timedOut error response count 
					}
					else if (status == 0) { //the first PUT was successful
						if (!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS)) {
							errors++;
							errorTimes.add(recvTime - sendTime);
						}
						else {
							successes++;
							successTimes.add(recvTime - sendTime);
						}
					}
					else if (status == 1) {//the first PUT was timed out
						if (Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) || Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT)) { //a valueless response with code 0 or 1 is accepted
					        successes++;
							successTimes.add(recvTime - sendTime);
						}
						else {
							errors++;
							errorTimes.add(recvTime - sendTime);
						}
					}
					else if (status == 2) {//the first PUT had failed
						if ((!Checks.chkValuelessB(recv, uid, ErrorCode.SUCCESS) && Checks.chkValuelessB(recv, uid, ErrorCode.NON_EXISTENT))) {
					        successes++;
							successTimes.add(recvTime - sendTime);
						}
						else {
							errors++;
							errorTimes.add(recvTime - sendTime);
						}
					}
					else {
						printErrorMessage("Invalid key status. ");
						printErrorMessage("Aborting test case ... ");
						c.close();
						break;
					}
            	}
            	else {
            		c.close();
            		break;
            	}
		    }
            else {
            	printErrorMessage("Invalid command. ");
				printErrorMessage("Aborting test case ... ");
				c.close();
				break;
            }
            
            clientKeyIndex++;//move to the next key
            
            c.close();
        }
        
        //executed once the request loop has ended
        pause(pauseDuration);
        
        //save the stat values
        clientStats[clientID].numOfSuccMsgs = successes;
	    clientStats[clientID].numOfErrMsgs = errors;
	    clientStats[clientID].numOfTimedOutMsgs = timedOut;
	    clientStats[clientID].numOfMsgs = successes + errors + timedOut;
	    
	    long[] errTimes = Tests.toPrimitiveArrayLong(errorTimes.toArray());
	    clientStats[clientID].minTimeErr = getMinLong(errTimes);
		clientStats[clientID].maxTimeErr = getMaxLong(errTimes);
		clientStats[clientID].avgTimeErr = getAverageLong(errTimes);
		clientStats[clientID].stdevTimeErr = getStandardDeviationLong(errTimes);
		
		long[] scsTimes = Tests.toPrimitiveArrayLong(successTimes.toArray());
	    clientStats[clientID].minTimeSucc = getMinLong(scsTimes);
		clientStats[clientID].maxTimeSucc = getMaxLong(scsTimes);
		clientStats[clientID].avgTimeSucc = getAverageLong(scsTimes);
		clientStats[clientID].stdevTimeSucc = getStandardDeviationLong(scsTimes);
		
	    clientStats[clientID].errorPercentage = getErrorPercentageDouble(errors, successes + errors + timedOut);
	    clientStats[clientID].successPercentage = getSuccessPercentageDouble(successes, successes + errors + timedOut);
	    clientStats[clientID].timedOutPercentage = getTimedOutPercentageDouble(timedOut, successes + errors + timedOut);
	    clientStats[clientID].retriesRatio = getRetriesRatioDouble(retries, successes + errors + timedOut);
    }
    
    /**
     * Runs the given command (PUT, GET or REMOVE) for a fixed duration, every client in its own thread,
     * each request going to a randomly chosen node.
     * 
     * @param serverNodes
     * @param seconds
     * @param numberOfClients
     * @param maxReqPerSec
     * @param command
     */
    static void testMultipleNodesMultipleClients(final ArrayList<ServerNode> serverNodes, final long seconds, final int numberOfClients, final int maxReqPerSec, final String command)
    {
	    printMessage("Test Case: " + command + " response time / throughput - multiple nodes, multiple clients");
        
	    if (command.equalsIgnoreCase("PUT")) {
	    	clientsKeyStatuses = KeyValue.initializeIntegerKeyValuePairs(numberOfClients);
	    }
	    
	    clientStats = new ClientStats[numberOfClients];
	    for (int i = 0; i < clientStats.length; i++)
			clientStats[i] = new ClientStats();
		
		randInt = new Random();
		randVal = new Random();
		Connector.randUnShort = new Random();
	    Connector.enableRetries = true;
	    
	    final long pauseDuration = 60;//pause at the end of every client thread
	    
	    //create and launch some threads
	    Thread[] threads = new Thread[numberOfClients];
	    
	    startTime = System.currentTimeMillis();
	    
	    //for every client create one thread
	    for (int i = 0; i < numberOfClients; i++) {
	    	final int clientID = i;
	    	
	    	threads[i] = new Thread() {
                public void run() {          
                	testPutGetRemoveMultipleNodeFixedDurationCore(serverNodes, seconds, pauseDuration, clientID, maxReqPerSec, command);
                }
            };
            
            threads[i].start();
	    }
	    
	    for (Thread t : threads) {
	    	try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	    
	    System.out.println("");
	    printClientStatsFixedDuration(clientStats, command, startTime, pauseDuration * 1000);
    }
}
