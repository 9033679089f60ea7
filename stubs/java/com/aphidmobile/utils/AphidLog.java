// Stand-in for aphidmobile's AphidLog: formats a log message.
package com.aphidmobile.utils;

public final class AphidLog {

    private AphidLog() {
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
