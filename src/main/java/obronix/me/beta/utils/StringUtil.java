/*
 * Small string helpers built on Android's TextUtils.
 */
package obronix.me.beta.utils;

import android.text.TextUtils;

public class StringUtil {


    /**
     * Returns the text before the first separator, so "a.b.c" with '.' gives "a". Null or empty
     * input, and text without the separator, come back unchanged.
     */
    public static String substringBefore(String str, char separator) {

        if (isEmpty(str)) {
            return str;
        }

        int pos = str.indexOf(separator);
        if (pos < 0) {
            return str;
        }
        return str.substring(0, pos);
    }

    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }
}
