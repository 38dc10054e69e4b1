/*
 * Validates the rows of one batch leave-info record and writes the checked values back onto those
 * rows. The optional operation variables parentbillmodel (a Base64-serialized parent bill) and
 * entryCurrentRowIndex are decoded first and passed with the record to
 * BatchVaCheckDispatchService.checkBatchVaInfo. The returned BatchBillCheckResult drives two
 * outputs: per-row checksuccess flags plus day, hour, date and unit values copied from each
 * generated bill's first entry, and one error on the record for every failure message.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaCheckDispatchService;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * <p>
 * 休假申请，批量校验
 * </p>
 *
 */
public class BatchVaInfoValidator extends AbstractValidator implements BatchVaInfoConstants {

    private static final Log LOG = LogFactory.getLog(BatchVaInfoValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Only the first data entity is checked; any further entities passed in the same call are
        // left without validation.
        ExtendedDataEntity extendedDataEntity = dataEntities[0];
        //开始校验
        beginValidate(extendedDataEntity);
    }

    private void beginValidate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject batchVaInfoDyn = extendedDataEntity.getDataEntity();
        OperateOption option = getOption();
        DynamicObject mainBillDy = null;
        if (option.containsVariable("parentbillmodel")) {
            String mainBillModelStr = option.getVariableValue("parentbillmodel");
            mainBillDy = (DynamicObject) SerializationUtils.deSerializeFromBase64(mainBillModelStr);
        }
        // -1 means no row index was passed; otherwise the variable text must be an integer or
        // parseInt throws NumberFormatException.
        int editRowIndex = -1;
        if (option.containsVariable("entryCurrentRowIndex")) {
            String editRowIndexStr = option.getVariableValue("entryCurrentRowIndex");
            editRowIndex = Integer.parseInt(editRowIndexStr);
        }
        LOG.info("BatchVaInfoValidator.beginValidate editRowIndex:{}", editRowIndex);

        String appId = BillCommonService.getInstance().getAppIdFromOp(getOption());
        String authEntityId = "wtabm_batchvaapply";
        long orgId = batchVaInfoDyn.getLong("org.id");
        long adminOrgId = batchVaInfoDyn.getLong("adminorg.id");
        // The record's own admin org wins; 0 means it is unset, and only then is the parent bill's
        // admin org used, so without a parentbillmodel variable adminOrgId can stay 0.
        if (adminOrgId == 0 && mainBillDy != null) {
            adminOrgId = mainBillDy.getLong("adminorg.id");
        }
        LOG.info("BatchVaInfoValidator.beginValidate appId:{},orgId:{},adminOrgId:{}", appId, orgId, adminOrgId);
        BatchVaCheckDispatchService batchVaCheckDispatchService =
                new BatchVaCheckDispatchService(appId, authEntityId, orgId, adminOrgId);
        BatchBillCheckResult billCheckResult =
                batchVaCheckDispatchService.checkBatchVaInfo(batchVaInfoDyn, mainBillDy, editRowIndex);
        //结果校验失败的单子id
        List<Long> failDataIds = billCheckResult.getFailDataIds();
        //单据id - 单据对象
        Map<Long, DynamicObject> billDyMaps = billCheckResult.getMapOfDataById();

        DynamicObjectCollection batchVaInfoEntryDyns = batchVaInfoDyn.getDynamicObjectCollection("entryentity");


        // Rows are matched to results by position for the count check and by id for the lookup:
        // with 3 results, rows at index 3 and above are marked checksuccess false and skipped,
        // while rows 0 to 2 look up their bill by the row id.
        for (int index = 0; index < batchVaInfoEntryDyns.size(); index++) {
            DynamicObject batchVaInfoEntryDyn = batchVaInfoEntryDyns.get(index);
            //没有对应结果的行视为校验失败
            if (billDyMaps.size() <= index) {
                batchVaInfoEntryDyn.set("checksuccess", false);
                continue;
            }

            long pkId = batchVaInfoEntryDyn.getLong("id");
            //记录校验结果的单
            if (failDataIds.contains(pkId)) {
                // A failed row is only flagged, not skipped, so its values below are still copied
                // from its bill.
                batchVaInfoEntryDyn.set("checksuccess", false);
            }
            //记录可用的值
            DynamicObject billDy = billDyMaps.get(pkId);
            DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");

            // A generated bill without entries leaves the row's values as they were.
            if (!WTCCollections.isNotEmpty(entries)) {
                continue;
            }

            // Only the first entry of the generated bill is read; its entry-prefixed fields map
            // onto the row's plainly named fields.
            DynamicObject entry = entries.get(0);
            batchVaInfoEntryDyn.set("vatimeday", entry.getBigDecimal("entryvatimeday"));
            batchVaInfoEntryDyn.set("vatimehour", entry.getBigDecimal("entryvatimehour"));
            batchVaInfoEntryDyn.set("owndate", entry.getDate("owndate"));
            batchVaInfoEntryDyn.set("unit", entry.getString("entryunit"));
        }

        //所有错误
        for (String message : billCheckResult.getFailMessages()) {
            // All errors are attached to the one record rather than to single rows; the outcome
            // per row is carried by checksuccess.
            addErrorMessage(extendedDataEntity, message);
        }

    }
}
