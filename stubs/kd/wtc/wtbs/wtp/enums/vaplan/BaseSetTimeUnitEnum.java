/*
 * Stand-in for the attendance base application's time units of a vacation plan.
 */
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeUnitEnum {
    DATE("day"), HOUR("hour");

    public final String code;

    BaseSetTimeUnitEnum(String code) {
        this.code = code;
    }
}
