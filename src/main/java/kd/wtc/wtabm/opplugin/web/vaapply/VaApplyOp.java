/*
 * Operation plug-in of leave bills: adds VaBaseSetValidate and keeps the VaAutoOperator that the
 * validator makes from the checked bills, so every check service of the operation shares it.
 */
package kd.wtc.wtabm.opplugin.web.vaapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.wtc.wtabm.opplugin.web.validate.VaBaseSetValidate;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 请假单 操作插件
 */
public class VaApplyOp extends AbstractOperationServicePlugIn {

    /**
     * 请假服务类入参对象
     */
    private VaAutoOperator vaAutoOperator;

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new VaBaseSetValidate(this));
    }

    public void setVaAutoOperator(List<DynamicObject> billDys, UnifyBillApplyAttr applyAttr) {
        this.vaAutoOperator = new VaAutoOperator(billDys, applyAttr);
    }

    public VaAutoOperator getVaAutoOperator() {
        return vaAutoOperator;
    }
}
