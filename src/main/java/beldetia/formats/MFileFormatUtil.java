package beldetia.formats;

public class MFileFormatUtil {

    // true for the formats that carry coordinates
    public static boolean isOutputCleanable(String format) {
        return "mol".equalsIgnoreCase(format) || "sdf".equalsIgnoreCase(format);
    }
}
