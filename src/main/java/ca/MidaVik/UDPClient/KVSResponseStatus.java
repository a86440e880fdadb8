package ca.MidaVik.UDPClient;

public enum KVSResponseStatus {

    SUCCESS,
    TIMEOUT, // When timed out more times than maxRetry, report this error, other report KVSErrorCode
    ERROR_UID, // When the Response has a different UID than what was sent, report this error
    ERROR_KVS, // When there is some KVS-caused error code, that originates from the KVS return message, report KVSErrorCode
    WRONG_VALUE // When the value within a response message is wrong, other a null value. For example, when puting a key, said response should have a value of 0x00
}
