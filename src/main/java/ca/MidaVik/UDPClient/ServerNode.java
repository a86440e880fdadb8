package ca.MidaVik.UDPClient;

/**
 * One node of the key-value store, addressed by host name and UDP port.
 */
public class ServerNode {

    private final String hostName;
    private final int portNumber;

    public ServerNode(String hostName, int portNumber) {
        this.hostName = hostName;
        this.portNumber = portNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPortNumber() {
        return portNumber;
    }
}
