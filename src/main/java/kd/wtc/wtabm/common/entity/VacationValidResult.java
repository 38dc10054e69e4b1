/*
 * Result of one leave check: success, or failure with its message.
 */
package kd.wtc.wtabm.common.entity;

/**
 * 休假校验结果
 */
public class VacationValidResult {

    private final boolean success;

    private final String failMsg;

    /**
     * The constructor is private, so the two factories below are the only way to build one:
     * success() pairs true with a null message, and fail() pairs false with the text it is given,
     * which may itself be null.
     */
    private VacationValidResult(boolean success, String failMsg) {
        this.success = success;
        this.failMsg = failMsg;
    }

    public static VacationValidResult success() {
        return new VacationValidResult(true, null);
    }

    public static VacationValidResult fail(String failMsg) {
        return new VacationValidResult(false, failMsg);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getFailMsg() {
        return failMsg;
    }
}
