/*
 * Small text builders for log lines, toString output and messages.
 */
package format;

public class LogFormatter {

    /** Appends the last value and the closing character, and returns the text. */
    public static String appendAndBuild(StringBuilder sb, int value, char end) {
        return sb.append(value).append(end).toString();
    }

    /** prefix + value + suffix, left open for more appends. */
    public static StringBuilder build(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** Message for an error code that came without its own text. */
    public static String formatError(int code, String prefix) {
        return prefix + code;
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
