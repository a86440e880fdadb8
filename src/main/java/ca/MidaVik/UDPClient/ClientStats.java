package ca.MidaVik.UDPClient;

/**
 * Statistics of one client: per command for a fixed number of requests,
 * or for the one command of a fixed-duration run.
 */
public class ClientStats {

    public double errorPercentagePut, successPercentagePut, timedOutPercentagePut, retriesRatioPut;
    public double errorPercentageGet, successPercentageGet, timedOutPercentageGet, retriesRatioGet;
    public double errorPercentageRemove, successPercentageRemove, timedOutPercentageRemove, retriesRatioRemove;
    public String successStatStringPut, errorStatStringPut;
    public String successStatStringGet, errorStatStringGet;
    public String successStatStringRemove, errorStatStringRemove;

    public int numOfMsgs, numOfSuccMsgs, numOfErrMsgs, numOfTimedOutMsgs;
    public long minTimeSucc, maxTimeSucc, minTimeErr, maxTimeErr;
    public double avgTimeSucc, stdevTimeSucc, avgTimeErr, stdevTimeErr;
    public double errorPercentage, successPercentage, timedOutPercentage, retriesRatio;
}
