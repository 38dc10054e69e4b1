/*
 * Stand-in for the attendance base application's bill messages.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillUnifyKDStringHelper {

    public static String notEffAttFile(String billName, String number) {
        return String.format(ResManager.loadKDString("考勤档案%2$s已失效，不能提交%1$s。",
                "BillUnifyKDStringHelper_01", "wtc-wtbs-business"), billName, number);
    }
}
