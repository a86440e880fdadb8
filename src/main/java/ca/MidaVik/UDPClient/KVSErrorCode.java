package ca.MidaVik.UDPClient;

/**
 * Error codes describing the state of a received response.
 */
public enum KVSErrorCode {
    SUCCESS,
    ERROR_NO_KEY,
    ERROR_OUT_OF_SPACE,
    ERROR_OVERLOAD,

    ERROR_INTERNAL_FAILURE,

    ERROR_UNRECOGNIZED_COMMAND,
    ERROR_INVALID_VALUE_LENGTH,

    ERROR_UNKNOWN
}
