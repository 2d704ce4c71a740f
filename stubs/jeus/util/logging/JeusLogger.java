/* Stand-in for the application server's logger, over java.util.logging: not the real one (see
   README). */
package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.message.JeusMessageBundles;

public class JeusLogger {
    private final Logger logger;

    private JeusLogger(Logger logger) {
        this.logger = logger;
    }

    public static JeusLogger getLogger(String name) {
        return new JeusLogger(Logger.getLogger(name));
    }

    public static JeusLogger getLogger(Class<?> type) {
        return getLogger(type.getName());
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    /** Logs message id with args filled in; a Throwable as the last argument is logged as the cause. */
    public void log(Level level, int id, Object... args) {
        LogRecord record = new LogRecord(level, JeusMessageBundles.getMessage(id, args));
        record.setLoggerName(logger.getName());
        record.setSourceClassName(logger.getName());
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            record.setThrown((Throwable) args[args.length - 1]);
        }
        logger.log(record);
    }
}
