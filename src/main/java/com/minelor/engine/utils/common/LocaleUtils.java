package com.minelor.engine.utils.common;

/**
 * The game stores iOS-style language codes. Java's Locale uses "zh" and the legacy codes "in",
 * "iw" and "ji" where iOS uses "zh-Hans", "id", "he" and "yi"; every other code is the same.
 */
public class LocaleUtils {
    private static final String[][] JAVA_TO_IOS = {
            {"zh", "zh-Hans"},
            {"in", "id"},
            {"iw", "he"},
            {"ji", "yi"},
    };

    public static String getIOSLanguageCodeFromJava(String javaCode) {
        for (String[] pair : JAVA_TO_IOS) {
            if (pair[0].equals(javaCode)) {
                return pair[1];
            }
        }
        return javaCode;
    }

    /**
     * Lua may send either form, in any case: both come back as the iOS code.
     */
    public static String getIOSLanguageCodeFromLua(String luaCode) {
        for (String[] pair : JAVA_TO_IOS) {
            if (pair[0].equalsIgnoreCase(luaCode) || pair[1].equalsIgnoreCase(luaCode)) {
                return pair[1];
            }
        }
        return luaCode;
    }
}
