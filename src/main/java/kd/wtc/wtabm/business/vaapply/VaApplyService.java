/*
 * Leave bill service: keeps the header dates in step with the rows.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.Comparator;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 请假单 服务
 */
public class VaApplyService {

    /**
     * 表头开始/结束日期 = 明细最早开始 / 最晚结束
     *
     * @param billDy 请假单
     */
    public void syncEntryTimeToMain(DynamicObject billDy) {
        DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
        billDy.set("startdate", entries.stream().map(entry -> entry.getDate("entrystartdate"))
                .filter(Objects::nonNull).min(Comparator.naturalOrder()).orElse(null));
        billDy.set("enddate", entries.stream().map(entry -> entry.getDate("entryenddate"))
                .filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null));
    }
}
