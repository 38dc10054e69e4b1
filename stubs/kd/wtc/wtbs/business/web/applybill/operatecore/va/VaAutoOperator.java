/*
 * Stand-in for the attendance base application's leave operator: the bills of one operation.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class VaAutoOperator {

    private final List<DynamicObject> bills;

    public VaAutoOperator(List<DynamicObject> bills, UnifyBillApplyAttr applyAttr) {
        this.bills = bills;
    }

    /**
     * @return true when every row of the bills has a start and an end date
     */
    public boolean isUseStartOrEnd() {
        return bills.stream().flatMap(bill -> bill.getDynamicObjectCollection("entryentity").stream())
                .allMatch(row -> row.getDate("entrystartdate") != null && row.getDate("entryenddate") != null);
    }
}
