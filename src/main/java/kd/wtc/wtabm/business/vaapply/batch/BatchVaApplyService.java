/*
 * Batch leave application service: the data rule of a batch, checked before its rows.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * 批量休假申请 服务
 */
public enum BatchVaApplyService {

    INSTANCE;

    /**
     * 校验单据规则：至少一行明细，且每行都有考勤档案
     *
     * @param batchVaDy 批量休假申请
     * @return 校验结果
     */
    public BillResponse checkDataRule(DynamicObject batchVaDy) {
        BillResponse billResponse = new BillResponse();
        DynamicObjectCollection entries = batchVaDy.getDynamicObjectCollection("entryentity");
        if (entries.isEmpty() || entries.stream().anyMatch(entry -> entry.getDynamicObject("attfile") == null)) {
            billResponse.getMessage().add(ResManager.loadKDString("请填写休假人员及其考勤档案。", "BatchVaApplyService_01", "wtc-wtabm-business"));
        }
        return billResponse;
    }
}
