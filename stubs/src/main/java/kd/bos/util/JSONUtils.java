package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the platform's JSON helpers, on Jackson.
 */
public class JSONUtils {
    private static final ObjectMapper STRICT = new ObjectMapper();
    private static final ObjectMapper LENIENT = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toString(Object obj) throws IOException {
        return STRICT.writeValueAsString(obj);
    }

    /**
     * Fails on a property that the class lacks.
     */
    public static <T> T cast(String json, Class<T> cls) throws IOException {
        return cast(json, cls, false);
    }

    public static <T> T cast(String json, Class<T> cls, boolean ignoreUnknown) throws IOException {
        return (ignoreUnknown ? LENIENT : STRICT).readValue(json, cls);
    }
}
