/*
 * Stand-in for the attendance base application's bill types.
 */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    VACATIONBILL;

    public String getBillName() {
        return ResManager.loadKDString("休假单", "BillTypeEnum_VACATIONBILL", "wtc-wtbs-common");
    }
}
