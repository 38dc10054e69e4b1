/*
 * Stand-in for the attendance base application's bill service: app id, discarded attendance
 * files and whether work experience is checked.
 */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    public String getAppIdFromOp(OperateOption option) {
        return option.getVariableValue("appid", null);
    }

    /**
     * @return attendance file id - number, of the bills' files whose enable is "0"
     */
    public Map<Long, String> getDiscardAttFileBoId(ExtendedDataEntity[] dataEntities) {
        Map<Long, String> discarded = new HashMap<>(dataEntities.length);
        Arrays.stream(dataEntities).map(e -> e.getDataEntity().getDynamicObject("attfile"))
                .filter(attFile -> attFile != null && "0".equals(attFile.getString("enable")))
                .forEach(attFile -> discarded.put(attFile.getLong("id"), attFile.getString("number")));
        return discarded;
    }

    /**
     * Work experience is checked on save and submit, for bills whose attendance file has a start date.
     */
    public boolean needCheckWorkExp(List<DynamicObject> bills, String operateKey) {
        return ("save".equals(operateKey) || "submit".equals(operateKey))
                && bills.stream().anyMatch(bill -> bill.getDate("attfile.startdate") != null);
    }
}
