/*
 * Stand-in for the attendance base application's attributes of one bill check.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

public class UnifyBillApplyAttr {

    private final String appId;

    private final String authEntity;

    private String attachmentCache;

    private BillSourceTypeEnum sourceType;

    private List<DynamicObject> billDys;

    private boolean checkWarning;

    public UnifyBillApplyAttr(String appId, String authEntity) {
        this.appId = appId;
        this.authEntity = authEntity;
    }

    public UnifyBillApplyAttr setAttachmentCache(String attachmentCache) {
        this.attachmentCache = attachmentCache;
        return this;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public boolean isCheckWarning() {
        return checkWarning;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }
}
