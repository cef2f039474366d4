/*
 * Writes an info-level Android log entry, with or without a throwable, only when the caller's flag
 * is on, and uses the tag "LOG" when the given tag is empty.
 */
package app.dortaro;

import android.util.Log;

public class AppLog {
    public static void logException(String tag,String message,Throwable t, boolean log_enabled){
        if (tag.equals("")){
            tag = "LOG";
        }
        if (log_enabled){
            Log.i(tag, message, t);
        }

    }

    public static void logMessage(String tag,String message, boolean log_enabled){
        if (tag.equals("")){
            tag = "LOG";
        }
        if (log_enabled){
            Log.i(tag,message);
        }
    }

}
