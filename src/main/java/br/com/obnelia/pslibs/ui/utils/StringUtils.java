package br.com.obnelia.pslibs.ui.utils;

/**
 * Null-safe string checks, shared by the ui, wallet and register packages.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Right-aligns value into the template: ("00", "5") gives "05".
     */
    public static String lpad(String template, String value) {
        return template.substring(0, Math.max(0, template.length() - value.length())) + value;
    }
}
