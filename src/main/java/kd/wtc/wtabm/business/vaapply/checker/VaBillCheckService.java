/*
 * Rule check of leave bills: a row that ends before it starts is an error; when the apply
 * attributes ask for warnings, a row that starts before the attendance file's start date is a
 * work-experience warning. checkAll and checkAllForOpenApi answer for all the given bills at once;
 * checkAllForImp also carries the failures by bill id.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 请假单 规则校验
 */
public class VaBillCheckService {

    private final List<DynamicObject> billDys;

    private final UnifyBillApplyAttr applyAttr;

    /**
     * key=请假单id，value=该单第一条错误
     */
    private final BillFailInfo billFailInfo = new BillFailInfo();

    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> billDys,
                              VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        this.billDys = billDys;
        this.applyAttr = applyAttr;
    }

    public BillResponse checkAll() {
        BillResponse billResponse = new BillResponse();
        for (DynamicObject billDy : billDys) {
            Date attFileStartDate = billDy.getDate("attfile.startdate");
            for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
                Date startDate = entry.getDate("entrystartdate");
                Date endDate = entry.getDate("entryenddate");
                if (startDate != null && endDate != null && endDate.before(startDate)) {
                    String message = ResManager.loadKDString("结束日期不能早于开始日期。", "VaBillCheckService_01", "wtc-wtabm-business");
                    billResponse.getMessage().add(message);
                    billFailInfo.getErrorInfos().putIfAbsent(billDy.getLong("id"), message);
                }
                //工作经历校验
                if (applyAttr.isCheckWarning() && startDate != null && attFileStartDate != null && startDate.before(attFileStartDate)) {
                    billResponse.getWarnMessage().add(ResManager.loadKDString("休假开始日期早于考勤档案开始日期，请核对工作经历。",
                            "VaBillCheckService_02", "wtc-wtabm-business"));
                }
            }
        }
        return billResponse;
    }

    public BillResponse checkAllForImp() {
        BillResponse billResponse = checkAll();
        if (!billResponse.isSuccess()) {
            billResponse.setData(billFailInfo);
        }
        return billResponse;
    }

    public BillResponse checkAllForOpenApi() {
        return checkAll();
    }
}
