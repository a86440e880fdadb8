package ca.MidaVik.UDPClient;

/**
 * A reply of the KVS as classified by KVSClientAPI.
 */
public class KVSResponse {

    public KVSResponseStatus status;
    public KVSErrorCode errorCode;
    public byte[] value;
}
