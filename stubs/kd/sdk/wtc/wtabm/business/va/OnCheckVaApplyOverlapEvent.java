/*
 * Stand-in for the SDK's extension event of the leave overlap check: the vacation type ids an
 * extension excludes from it.
 */
package kd.sdk.wtc.wtabm.business.va;

import java.util.HashSet;
import java.util.Set;

public class OnCheckVaApplyOverlapEvent {

    private final Set<Long> needNotCheckedOverlapVaTypes = new HashSet<>(4);

    public Set<Long> getNeedNotCheckedOverlapVaTypes() {
        return needNotCheckedOverlapVaTypes;
    }
}
