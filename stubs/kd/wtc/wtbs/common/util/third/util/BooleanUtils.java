/*
 * Stand-in for the repackaged commons-lang3 BooleanUtils.
 */
package kd.wtc.wtbs.common.util.third.util;

public class BooleanUtils extends org.apache.commons.lang3.BooleanUtils {
}
