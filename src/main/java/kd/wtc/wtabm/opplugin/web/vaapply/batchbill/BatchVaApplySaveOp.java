/*
 * Operation plug-in of saving a batch leave application: adds BatchVaSaveApplyValidator, keeps the
 * leave bills it generated and checked, and saves them as leave bills when the operation goes on.
 */
package kd.wtc.wtabm.opplugin.web.vaapply.batchbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaSaveApplyValidator;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 批量休假申请 保存操作插件
 */
public class BatchVaApplySaveOp extends AbstractOperationServicePlugIn {

    /**
     * 校验过的假期单据
     */
    private List<DynamicObject> billDys;

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new BatchVaSaveApplyValidator(this));
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        //保存生成的假期单据
        if (WTCCollections.isNotEmpty(billDys)) {
            new HRBaseServiceHelper("wtabm_vaapply").save(billDys.toArray(new DynamicObject[0]));
        }
    }
}
