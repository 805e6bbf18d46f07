/*
 * Stand-in for the host platform: a log over java.util.logging; "{}" marks take the arguments in turn.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.info(() -> format(message, args));
    }

    public void debug(String message, Object... args) {
        logger.fine(() -> format(message, args));
    }

    public void error(Object message) {
        if (message instanceof Throwable) {
            logger.log(Level.SEVERE, ((Throwable) message).getMessage(), (Throwable) message);
        } else {
            logger.severe(String.valueOf(message));
        }
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    private static String format(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(message, from, at).append(arg);
            from = at + 2;
        }
        return text.append(message.substring(from)).toString();
    }
}
