/*
 * Each request becomes a packet from Builder and goes through the Connector's sendAndReceive,
 * which returns the raw reply bytes. The Object-keyed forms turn key and value into strings with
 * toString and pass 4 as the second argument, where the byte-array forms pass
 * Connector.maxRetries. Every packet carries the client UID from the Connector and one of these
 * command bytes at offset 16.
 */
package ca.MidaVik.UDPClient;

public class Command {

    /**
     * Here is the number for each command
     * <p>
     * 1) put KEY VALUE
     * <p>
     * 2) get KEY
     * <p>
     * 3) remove KEY
     * <p>
     * 4) shutdown
     * <p>
     * 5) wipeout
     * <p>
     * 6) is alive
     * <p>
     * 7) get pid
     * <p>
     * 99) invalid command
     */
    public static final byte PUT = 1;
    public static final byte GET = 2;
    public static final byte REMOVE = 3;
    public static final byte SHUTDOWN = 4;
    public static final byte WIPEOUT = 5;
    public static final byte ISALIVE = 6;
    public static final byte GETPID = 7;
    public static final byte INVALID = 99;

    /**
     * packValued returns null for a value of 0 or over 10000 bytes, and that null goes to
     * sendAndReceive as is.
     */
    public static byte[] put(Object key, Object value, Connector conn) {
        return conn.sendAndReceive(Builder.packValued(conn.getUID(), PUT, key.toString(), value.toString(), false), 4);
    }

    /**
     * packValuedBytes checks no length, and it writes val.length cast to short into the length
     * field.
     */
    public static byte[] putBytes(byte[] key, byte[] value, Connector conn){
        return conn.sendAndReceive(Builder.packValuedBytes(conn.getUID(), PUT, key, value, false), Connector.maxRetries);
    }

    public static byte[] get(Object key, Connector conn) {
        return conn.sendAndReceive(Builder.packValueless(conn.getUID(), GET, key.toString()), 4);
    }

    public static byte[] getBytes(byte[] key, Connector conn) {
        return conn.sendAndReceive(Builder.packValuelessBytes(conn.getUID(), GET, key), Connector.maxRetries);
    }

    public static byte[] remove(Object key, Connector conn) {
        return conn.sendAndReceive(Builder.packValueless(conn.getUID(), REMOVE, key.toString()), 4);
    }

    public static byte[] removeBytes(byte[] key, Connector conn) {
        return conn.sendAndReceive(Builder.packValuelessBytes(conn.getUID(), REMOVE, key), Connector.maxRetries);
    }

    /**
     * Carries only the UID and the command byte; the other bytes of the 49 stay zero.
     */
    public static byte[] wipeout(Connector conn) {
        return conn.sendAndReceive(Builder.packCommand(conn.getUID(), WIPEOUT), 4);
    }

    public static byte[] shutdown(Connector conn) {
        return conn.sendAndReceive(Builder.packCommand(conn.getUID(), SHUTDOWN), 4);
    }

    public static byte[] getPID(Connector conn) {
        return conn.sendAndReceive(Builder.packCommand(conn.getUID(), GETPID), 4);
    }

    /**
     * Sends code 99, which none of the commands above use.
     */
    public static byte[] invalid(Connector conn) {
        return conn.sendAndReceive(Builder.packCommand(conn.getUID(), INVALID), 4);
    }
}
