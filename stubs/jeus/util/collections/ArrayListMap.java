/* Stand-in for the application server's multi-map: a list of values under each key, safe to use
   from several threads. Not the real one (see README). */
package jeus.util.collections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArrayListMap<K, V> {
    private final Map<K, List<V>> map = new HashMap<>();

    /** The live list under key, created empty when absent. */
    public synchronized List<V> get(K key) {
        return map.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
    }

    /** Adds value under key and returns that key's live list. */
    public synchronized List<V> put(K key, V value) {
        List<V> list = get(key);
        list.add(value);
        return list;
    }

    /** Removes value from the list that holds it and returns that list's key, or null. */
    public synchronized K removeFirst(V value) {
        for (Map.Entry<K, List<V>> entry : map.entrySet()) {
            if (entry.getValue().remove(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized boolean containsValue(V value) {
        return map.values().stream().anyMatch(list -> list.contains(value));
    }

    /** Removes one occurrence of value from key's list. */
    public synchronized boolean remove(K key, V value) {
        return get(key).remove(value);
    }
}
