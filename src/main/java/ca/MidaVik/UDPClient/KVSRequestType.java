package ca.MidaVik.UDPClient;

/**
 * The different request types that can be sent to the KVS.
 */
public enum KVSRequestType {
	
    PUT,
    GET,
    REMOVE,
    SHUTDOWN,
    WIPEOUT,
    INVALID,
    GETPID
}
