/*
 * Stand-in for the attendance base application's collection helper.
 */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class WTCCollections {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static <T> List<T> modifiableList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
