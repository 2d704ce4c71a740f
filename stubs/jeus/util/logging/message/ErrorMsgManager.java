/* Stand-in for the application server's message registry: not the real one (see README). */
package jeus.util.logging.message;

import java.lang.reflect.Field;

import jeus.util.message.JeusMessageBundles;

public class ErrorMsgManager {
    /** Gives each _NNNN field of messages the id NNNN and registers its _NNNN_MSG pattern. */
    public static void init(Class<?> messages) {
        try {
            for (Field field : messages.getFields()) {
                if (field.getType() == int.class && field.getName().matches("_\\d+")) {
                    int id = Integer.parseInt(field.getName().substring(1));
                    field.setInt(null, id);
                    JeusMessageBundles.register(id, (String) messages.getField(field.getName() + "_MSG").get(null));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register the messages of " + messages.getName(), e);
        }
    }
}
