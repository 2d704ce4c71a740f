/* Stand-in for the application server's domain member: a server's name and the attributes it
   published. Not the real one (see README). */
package jeus.scf;

import java.util.HashMap;
import java.util.Map;

public class MemberInfo {
    private final String name;
    final Map<String, String> attributes;

    MemberInfo(String name, Map<String, String> attributes) {
        this.name = name;
        this.attributes = new HashMap<>(attributes);
    }

    public String getName() {
        return name;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** Attributes travel as text; a null value removes the attribute. */
    public void setAttribute(String key, Object value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value.toString());
        }
    }

    public String toString() {
        return "Member[" + name + ", " + attributes + "]";
    }
}
