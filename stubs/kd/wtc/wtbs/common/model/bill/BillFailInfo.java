/*
 * Stand-in for the attendance base application's failures keyed by bill id.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillFailInfo {

    private final Map<Long, String> errorInfos = new LinkedHashMap<>(8);

    public Map<Long, String> getErrorInfos() {
        return errorInfos;
    }
}
