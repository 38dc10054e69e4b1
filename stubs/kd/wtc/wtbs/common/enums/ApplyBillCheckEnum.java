/*
 * Stand-in for the attendance base application's kinds of bill check.
 */
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    VACATION
}
