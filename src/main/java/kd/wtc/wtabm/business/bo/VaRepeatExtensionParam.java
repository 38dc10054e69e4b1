/*
 * Parameter of the leave overlap check: the bills, the apply attributes, the vacation types not
 * checked for overlap and the operator of the operation.
 */
package kd.wtc.wtabm.business.bo;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 请假重叠校验参数
 */
public class VaRepeatExtensionParam {

    private final List<DynamicObject> billDys;

    private final UnifyBillApplyAttr applyAttr;

    private final Set<Long> needNotCheckedVaTypes;

    private VaAutoOperator vaAutoOperator;

    private boolean useStartOrEnd;

    public VaRepeatExtensionParam(List<DynamicObject> billDys, UnifyBillApplyAttr applyAttr, Set<Long> needNotCheckedVaTypes) {
        this.billDys = billDys;
        this.applyAttr = applyAttr;
        this.needNotCheckedVaTypes = needNotCheckedVaTypes;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public Set<Long> getNeedNotCheckedVaTypes() {
        return needNotCheckedVaTypes;
    }

    public void setVaAutoOperator(VaAutoOperator vaAutoOperator) {
        this.vaAutoOperator = vaAutoOperator;
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
        this.useStartOrEnd = useStartOrEnd;
    }
}
