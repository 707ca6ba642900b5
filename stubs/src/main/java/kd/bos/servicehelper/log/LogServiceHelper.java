package kd.bos.servicehelper.log;

import java.util.logging.Logger;

import kd.bos.log.api.OpLogAppInfo;

/**
 * Stand-in for the platform's operation-log service: each entry is written as one line to this
 * class's java.util.logging logger.
 */
public class LogServiceHelper {
    private static final Logger LOGGER = Logger.getLogger(LogServiceHelper.class.getName());

    public static void addLog(OpLogAppInfo appLogInfo) {
        LOGGER.info(appLogInfo.toString());
    }
}
