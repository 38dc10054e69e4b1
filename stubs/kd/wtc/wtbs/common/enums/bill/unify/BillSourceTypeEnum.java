/*
 * Stand-in for the attendance base application's bill sources.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    IMPORT, OPENAPI
}
