/*
 * Stand-in for the attendance base application's string helper.
 */
package kd.wtc.wtbs.common.util;

import java.util.Objects;

public class WTCStringUtils {

    public static boolean equals(String first, String second) {
        return Objects.equals(first, second);
    }
}
