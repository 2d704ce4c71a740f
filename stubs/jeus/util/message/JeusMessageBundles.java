/* Stand-in for the application server's message bundles: not the real one (see README). */
package jeus.util.message;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JeusMessageBundles {
    private static final Map<Integer, String> patterns = new ConcurrentHashMap<>();

    public static void register(int id, String pattern) {
        patterns.put(id, pattern);
    }

    /** The pattern of message id with args filled in, each as its String.valueOf. */
    public static String getMessage(int id, Object... args) {
        String pattern = patterns.get(id);
        if (pattern == null) {
            return "Unregistered message " + id + " " + Arrays.toString(args);
        }
        return MessageFormat.format(pattern, Arrays.stream(args).map(String::valueOf).toArray());
    }
}
