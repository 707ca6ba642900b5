package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.UncheckedIOException;

import kd.bos.util.JSONUtils;

/**
 * Stand-in for the platform's serializer: JSON through Jackson.
 */
public class SerializationUtils {
    public static String toJsonString(Object obj) {
        try {
            return JSONUtils.toString(obj);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
