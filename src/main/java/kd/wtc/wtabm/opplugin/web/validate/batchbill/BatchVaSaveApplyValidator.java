/*
 * Runs the pre-save check of a batch leave application. Of the data entities that passed the bill
 * rules, only the first is checked, first by BatchVaApplyService.checkDataRule, then by
 * BatchVaCheckDispatchService: checkBatchApply for a new application, checkChange for a change
 * bill. For each row whose generated bill passed, the resulting BatchBillCheckResult supplies the
 * time, unit and special-leave fields, copied from that bill's first entry onto the row and its
 * first sub-entry. Failure messages become errors on the batch, and warnings are added only when
 * no error was raised.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckDispatchService;
import kd.wtc.wtabm.common.constants.batch.BatchVaApplyConstants;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.opplugin.web.vaapply.batchbill.BatchVaApplySaveOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * <p>
 * 批量休假申请，保存前校验
 *
 */
public class BatchVaSaveApplyValidator extends AbstractValidator implements BatchVaApplyConstants {

    /**
     * Optional; set only through the one-argument constructor, and when null the checked bills are
     * not passed on.
     */
    private BatchVaApplySaveOp saveOp;

    public BatchVaSaveApplyValidator(BatchVaApplySaveOp saveOp) {
        this.saveOp = saveOp;
    }

    public BatchVaSaveApplyValidator() {
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        //获取通过单据规则校验的单据
        List<ExtendedDataEntity> successDataEntities = BatchBillUnifyService.getInstance().getSuccessDataEntities(
                getDataEntities(), getValidateContext().getValidateResults().getValidateErrors());
        // Only the first passing entity is checked. When none passed, no check runs and the
        // operation option records not_check_biz_allfail as "1" instead.
        if (WTCCollections.isNotEmpty(successDataEntities)) {
            //开始校验
            beginValidate(successDataEntities.get(0));
        } else {
            OperateOption option = this.getOption();
            option.setVariableValue("not_check_biz_allfail", "1");
        }
    }

    private void beginValidate(ExtendedDataEntity extendedDataEntity) {
        //批量申请单
        DynamicObject batchVaDy = extendedDataEntity.getDataEntity();

        //校验单据规则
        BillResponse billResponse = BatchVaApplyService.INSTANCE.checkDataRule(batchVaDy);
        // A rule failure ends the check with only the top error message, so the dispatch service
        // is never created for that bill.
        if (!billResponse.isSuccess()) {
            //失败，则不再校验单据
            this.addErrorMessage(extendedDataEntity, billResponse.topErrMsg());
            return;
        }

        OperateOption option = this.getOption();

        boolean isChangeBill = batchVaDy.getBoolean("ischangebill");

        String appId = BillCommonService.getInstance().getAppIdFromOp(option);
        String authEntityId = "wtabm_batchvaapply";
        long orgId = batchVaDy.getLong("org.id");
        long adminOrgId = batchVaDy.getLong("adminorg.id");

        // 对假期申请、假期变更单进行调度
        BatchVaCheckDispatchService batchVaCheckDispatchService =
                new BatchVaCheckDispatchService(appId, authEntityId, orgId, adminOrgId);

        //具体校验结果
        BatchBillCheckResult billCheckResult;
        // Stays -1 for new applications; only change bills read entryCurrentRowIndex.
        int editRowIndex = -1;

        if (!isChangeBill) {
            // 假期申请单校验
            billCheckResult = batchVaCheckDispatchService.checkBatchApply(batchVaDy, getOperateKey());
        } else {
            // 假期变更单校验
            if (option.containsVariable("entryCurrentRowIndex")) {
                String editRowIndexStr = option.getVariableValue("entryCurrentRowIndex");
                editRowIndex = Integer.parseInt(editRowIndexStr);
            }
            String opKey = getOperateKey();
            // With a row index the change check runs under opKey save whatever the triggering
            // operation was; for example, index 2 gives checkChange(batchVaDy, 2, "save").
            if (editRowIndex > -1) {
                opKey = "save";
            }
            billCheckResult = batchVaCheckDispatchService.checkChange(batchVaDy, editRowIndex, opKey);
        }

        //回传校验过的单据
        if (saveOp != null) {
            List<DynamicObject> checkBillDys = batchVaCheckDispatchService.getCheckBillDys();
            saveOp.setBillDys(checkBillDys);
        }

        //结果：校验失败的单子id
        List<Long> failDataIds = billCheckResult.getFailDataIds();
        //单据id-单据对象
        Map<Long, DynamicObject> billDyMaps = billCheckResult.getMapOfDataById();

        DynamicObjectCollection batchVaInfoEntryDyns = batchVaDy.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < batchVaInfoEntryDyns.size(); index++) {
            DynamicObject batchVaInfoEntryDyn = batchVaInfoEntryDyns.get(index);

            long pkId = batchVaInfoEntryDyn.getLong("id");

            //生成的单据
            DynamicObject billDy;
            // With an edit row index only that one row is processed; index 1 skips rows 0, 2 and
            // later. Both branches look the bill up by the row id.
            if (editRowIndex >= 0) {
                if (editRowIndex != index) {
                    continue;
                }
                billDy = billDyMaps.get(pkId);
            } else {
                billDy = billDyMaps.get(pkId);
            }
            // Every processed row must have a generated bill; a missing one aborts the whole
            // validation with WTCBizException instead of adding a message.
            if (billDy == null) {
                throw new WTCBizException(BatchVaKDString.exception());
            }
            if(billDy.getBoolean("isnotleave")){
                //勾选了非请假的单子，不回写这些字段
                continue;
            }
            // Failures are matched on the generated bill's own id, and a failed bill's values are
            // not copied to the row.
            long billId = billDy.getLong("id");
            //记录校验结果的单
            if (failDataIds.contains(billId)) {
                continue;
            }
            DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");

            if (!WTCCollections.isNotEmpty(entries)) {
                continue;
            }

            DynamicObject entry = entries.get(0);

            //记录可用的值
            String unit = entry.getString("entryunit");
            BigDecimal timeDay = entry.getBigDecimal("entryvatimeday");
            BigDecimal timeHour = entry.getBigDecimal("entryvatimehour");
            // applytime takes the day amount when the unit equals the DATE code of
            // BaseSetTimeUnitEnum and the hour amount otherwise; both amounts still go to the
            // sub-entry.
            batchVaInfoEntryDyn.set("applytime", BaseSetTimeUnitEnum.DATE.code.equals(unit)
                    ? timeDay : timeHour);
            batchVaInfoEntryDyn.set("unit", unit);

            DynamicObjectCollection subEntryEntityColl = batchVaInfoEntryDyn
                    .getDynamicObjectCollection("subentryentity");
            // Only the first sub-entry is updated; rows without sub-entries keep just applytime
            // and unit.
            if (WTCCollections.isNotEmpty(subEntryEntityColl)) {
                DynamicObject subEntryDy = subEntryEntityColl.get(0);
                //天
                subEntryDy.set("entryvatimeday", timeDay);
                //时
                subEntryDy.set("entryvatimehour", timeHour);
                //发生日期
                subEntryDy.set("owndate", entry.getDate("owndate"));
                //单位
                subEntryDy.set("entryunit", unit);
                subEntryDy.set("specialvatype", entry.get("specialvatype"));
                subEntryDy.set("specialvamethod", entry.get("specialvamethod"));
                subEntryDy.set("specialextjson", entry.get("specialextjson"));
                subEntryDy.set("isdisposable", entry.get("isdisposable"));
            }

        }

        //所有错误
        for (String message : billCheckResult.getFailMessages()) {
            addErrorMessage(extendedDataEntity, message);
        }

        List<ExtendedDataEntity> falseDataEntities = getFalseDataEntities();
        // If this entity is already among the failed entities, for example after the errors added
        // above, warnings are not added, so the batch carries errors only.
        if (falseDataEntities.contains(extendedDataEntity)) {
            return;
        }

        for (String warnMessage : billCheckResult.getWarnMessages()) {
            addWarningMessage(extendedDataEntity, warnMessage);
        }
    }

}
