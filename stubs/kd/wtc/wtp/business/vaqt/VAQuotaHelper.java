/*
 * Stand-in for the attendance plan application's quota helper, on the wtp_quotafrozen rows of the
 * store.
 */
package kd.wtc.wtp.business.vaqt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class VAQuotaHelper {

    /**
     * @return bill id - true when a frozen quota row of that bill is not returned
     */
    public static Map<Long, Boolean> isExistsBedBill(List<Long> billIds) {
        Map<Long, Boolean> result = new HashMap<>(billIds.size());
        DynamicObject[] frozenRows = new HRBaseServiceHelper("wtp_quotafrozen").queryOriginalArray("billid,returned",
                new QFilter[]{new QFilter("billid", "in", billIds)});
        for (DynamicObject row : frozenRows) {
            result.merge(row.getLong("billid"), !row.getBoolean("returned"), Boolean::logicalOr);
        }
        return result;
    }
}
