/*
 * Stand-in for the repackaged commons-lang3 StringUtils.
 */
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
