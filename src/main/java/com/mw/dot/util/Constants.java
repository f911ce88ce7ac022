/*
 * Log types that ServerLog stores by their name() as the type of an entry.
 */
package com.mw.dot.util;

public class Constants {

    public enum LogType {
        RIDELOG, RIDEREQLOG, STATUSLOG
    }
}
