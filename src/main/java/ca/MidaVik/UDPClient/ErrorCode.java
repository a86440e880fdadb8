package ca.MidaVik.UDPClient;

/**
 * Class used to define error codes
 * <p>---- Overseer defined error codes ----
 */
public interface ErrorCode {

    byte SUCCESS = 0;
    byte NON_EXISTENT = 1;
    byte OUT_OF_SPACE = 2;
    
    byte INVALID_COMMAND = 5;
    byte INVALID_VALUE_LENGTH = 6;
    
    byte MAX_DEFINED_ERROR_CODE = 6;
    byte MIN_UNDEFINED_ERROR_CODE = 21;
    
}
