/*
 * Extension point of leave bills: the events that extensions may fill. No extension is installed
 * here, so each event keeps its empty defaults.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;

/**
 * 请假单 扩展点
 */
public class VaApplyExtHelper {

    /**
     * @return 重叠校验事件，包含不校验重叠的休假类型
     */
    public static OnCheckVaApplyOverlapEvent onCalVaRepeat() {
        return new OnCheckVaApplyOverlapEvent();
    }
}
