/*
 * Stand-in for the attendance base application's result of a batch bill check.
 */
package kd.wtc.wtbs.common.bill.batchbill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BatchBillCheckResult {

    private final List<Long> failDataIds = new ArrayList<>(8);

    private final Map<Long, DynamicObject> mapOfDataById = new LinkedHashMap<>(16);

    private final List<String> failMessages = new ArrayList<>(8);

    private final List<String> warnMessages = new ArrayList<>(8);

    public List<Long> getFailDataIds() {
        return failDataIds;
    }

    public Map<Long, DynamicObject> getMapOfDataById() {
        return mapOfDataById;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }

    public List<String> getWarnMessages() {
        return warnMessages;
    }
}
