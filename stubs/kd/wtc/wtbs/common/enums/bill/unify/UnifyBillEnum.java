/*
 * Stand-in for the attendance base application's unified bill kinds.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {
    VA
}
