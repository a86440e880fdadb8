package ca.MidaVik.UDPClient;

import java.util.ArrayList;

/**
 * A key, its value and the status of its last PUT (0 = done, 1 = timed out, 2 = error).
 */
public class KeyValue<K, V> {

    public K key;
    public V value;
    public int status;

    /**
     * @return numberOfClients * perClient pairs, client i holding the block starting at i * perClient
     */
    @SuppressWarnings("unchecked")
    public static KeyValue<Integer, Integer>[] generateUniqueIntegerKeyValuePairs(int numberOfClients, int perClient) {
        KeyValue<Integer, Integer>[] pairs = new KeyValue[numberOfClients * perClient];

        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new KeyValue<Integer, Integer>();
            pairs[i].key = i;
            pairs[i].value = i;
        }

        return pairs;
    }

    /**
     * @return one empty list of KeyValue<Integer, Integer> per client
     */
    public static Object[] initializeIntegerKeyValuePairs(int numberOfClients) {
        Object[] lists = new Object[numberOfClients];

        for (int i = 0; i < lists.length; i++) {
            lists[i] = new ArrayList<KeyValue<Integer, Integer>>();
        }

        return lists;
    }
}
