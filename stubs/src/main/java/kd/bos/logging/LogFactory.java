package kd.bos.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the platform's log factory: one java.util.logging logger a class name.
 */
public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return new Log(Logger.getLogger(cls.getName()));
    }
}
