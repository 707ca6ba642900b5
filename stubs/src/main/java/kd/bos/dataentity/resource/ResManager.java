package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's resource manager, which has no other languages here: the text is
 * returned as given, formatted with args when there are any.
 */
public class ResManager {
    public static String loadKDString(String text, String id, String domain, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
