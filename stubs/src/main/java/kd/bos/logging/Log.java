package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's log: hands each line on to java.util.logging, debug as FINE, with
 * the logger's name as the line's source.
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String msg) {
        log(Level.INFO, msg, null);
    }

    public void debug(String msg) {
        log(Level.FINE, msg, null);
    }

    public void error(String msg) {
        log(Level.SEVERE, msg, null);
    }

    public void error(String msg, Throwable e) {
        log(Level.SEVERE, msg, e);
    }

    public void error(String msg, String detail) {
        log(Level.SEVERE, msg + ": " + detail, null);
    }

    private void log(Level level, String msg, Throwable e) {
        logger.logp(level, logger.getName(), null, msg, e);
    }
}
