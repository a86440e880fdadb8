/*
 * Pairs a name with a result as text, a double stored via Double.toString; sorting compares names
 * only, so the value never affects order.
 */
package ca.MidaVik.UDPClient;

/**
 * One named result of a results summary.
 */
public class KVSResultField implements Comparable<KVSResultField> {

    public String key;
    public String value;

    public KVSResultField(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KVSResultField(String key, double value) {
        this(key, Double.toString(value));
    }

    @Override
    public int compareTo(KVSResultField other) {
        return key.compareTo(other.key);
    }
}
