/*
 * Checks bills before deletion at entry level: a bill in status "A" is refused if any of its
 * entryentity rows still holds frozen quota that has not been returned. validate first gathers the
 * entry ids of every status-"A" bill and makes one VAQuotaHelper.isExistsBedBill call for all of
 * them. It then hands the shared id-to-flag map to canDelete for each bill, so only one quota
 * lookup is made per validation.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;

/**
 * 删除前校验
 * 如果之前有生成假期数据，则需要检查下额度是否返回，没返还的话不允许删除
 *
 */
public class BatchVaDeleteCheckValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        // 先批量查询
        List<Long> allEntryIds = collectAllBillEntryIds();
        Map<Long, Boolean> existsBedBill = VAQuotaHelper.isExistsBedBill(allEntryIds);

        // 检查明细是否存在已占用额度
        for (ExtendedDataEntity item : dataEntities) {
            canDelete(item, existsBedBill);
        }
    }

    /**
     * Reads the validator's own dataEntities; bills in other statuses add no ids, so an input
     * without a status-"A" bill yields an empty list. Each bill's ids pass through a Set first,
     * dropping repeated entry ids within that bill.
     */
    private List<Long> collectAllBillEntryIds() {
        List<Long> allEntryIds = new ArrayList<>(16);
        for (ExtendedDataEntity item : dataEntities) {
            DynamicObject dataEntity = item.getDataEntity();
            String billStatus = dataEntity.getString("billstatus");
            if ("A".equals(billStatus)) {
                //查出明细id集合
                DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");
                Set<Long> entryIds = entryColl.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
                allEntryIds.addAll(entryIds);
            }
        }
        return allEntryIds;
    }

    /**
     * 检查有无可删除数据
     * @param extendedDataEntity 扩展实体
     * @param existsBedBill 存在定额
     */
    private void canDelete(ExtendedDataEntity extendedDataEntity, Map<Long, Boolean> existsBedBill) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        String billStatus = dataEntity.getString("billstatus");
        // This status filter must match collectAllBillEntryIds; a bill skipped there has no ids in
        // the map and would pass anyway.
        if (!"A".equals(billStatus)) {
            return;
        }
        String message = ResManager.loadKDString("存在冻结定额未返还，请稍后再试。",
                "VaDeleteCheckValidator_01", "wtc-wtabm-opplugin");
        //查出明细id集合
        DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryDy : entryColl) {
            long entryId = entryDy.getLong("id");
            Boolean existsBed = existsBedBill.get(entryId);
            if (Boolean.TRUE.equals(existsBed)) {
                this.addErrorMessage(extendedDataEntity, message);
                // One message per bill is enough, so the first entry with frozen quota ends the
                // scan; ids missing from the map or mapped to FALSE are treated as deletable.
                return;
            }
        }
    }
}
