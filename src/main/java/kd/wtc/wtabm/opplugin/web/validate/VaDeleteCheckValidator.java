/*
 * Blocks deletion of bills whose frozen quota has not yet been returned. The ids of bills with
 * billstatus "A" are checked in one VAQuotaHelper.isExistsBedBill call, and every data entity
 * whose id maps to TRUE gets the localized error message.
 */
package kd.wtc.wtabm.opplugin.web.validate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;

public class VaDeleteCheckValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        List<Long> billIds = Arrays.stream(dataEntities)
                .filter(e -> "A".equals(e.getDataEntity().getString("billstatus")))
                .map(e -> e.getDataEntity().getLong("id"))
                .collect(Collectors.toList());
        Map<Long, Boolean> existsBedBill = VAQuotaHelper.isExistsBedBill(billIds);
        String message = ResManager.loadKDString("存在冻结定额未返还，请稍后再试。",
                "VaDeleteCheckValidator_01", "wtc-wtabm-opplugin");
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            long billId = extendedDataEntity.getDataEntity().getLong("id");
            // Entities not in status "A" were never queried, so get returns null and they pass
            // without error; ids absent from the result map pass the same way.
            Boolean checkResult = existsBedBill.get(billId);
            if (Boolean.TRUE.equals(checkResult)) {
                this.addErrorMessage(extendedDataEntity, message);
            }
        }
    }
}
