/*
 * Overlap check of leave bills. Two bills overlap when they share an attendance file and a row of
 * each has dates that meet, rows of the vacation types not to be checked left aside. The staging
 * check compares the bills of one check with each other, and the later bill gets the message; the
 * history check compares them with the saved wtabm_vaapply bills of other ids.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;

/**
 * 请假单 重叠校验
 */
public class VaBillRepeatService {

    /**
     * 本次校验的单据之间是否重叠
     *
     * @param param 重叠校验参数
     * @return key=请假单id，value=提示信息
     */
    public BillFailInfo checkStagingBillRepeat(VaRepeatExtensionParam param) {
        BillFailInfo billFailInfo = new BillFailInfo();
        List<DynamicObject> billDys = param.getBillDys();
        String message = ResManager.loadKDString("休假时间与本次提交的其他休假单重叠。", "VaBillRepeatService_01", "wtc-wtabm-business");
        for (int index = 1; index < billDys.size(); index++) {
            DynamicObject billDy = billDys.get(index);
            if (billDys.subList(0, index).stream().anyMatch(other -> isOverlap(billDy, other, param.getNeedNotCheckedVaTypes()))) {
                billFailInfo.getErrorInfos().put(billDy.getLong("id"), message);
            }
        }
        return billFailInfo;
    }

    /**
     * 本次校验的单据与已保存的单据是否重叠
     *
     * @param param 重叠校验参数
     * @return key=请假单id，value=提示信息
     */
    public BillFailInfo checkHisBillRepeat(VaRepeatExtensionParam param) {
        BillFailInfo billFailInfo = new BillFailInfo();
        List<DynamicObject> billDys = param.getBillDys();
        Set<Long> billIds = billDys.stream().map(billDy -> billDy.getLong("id")).collect(Collectors.toSet());
        Set<Long> attFileIds = billDys.stream().map(billDy -> billDy.getLong("attfile.id")).collect(Collectors.toSet());
        DynamicObject[] hisBillDys = new HRBaseServiceHelper("wtabm_vaapply").queryOriginalArray("id,attfile,entryentity",
                new QFilter[]{new QFilter("attfile.id", "in", attFileIds)});
        String message = ResManager.loadKDString("休假时间与已有的休假单重叠。", "VaBillRepeatService_02", "wtc-wtabm-business");
        for (DynamicObject billDy : billDys) {
            if (Arrays.stream(hisBillDys).anyMatch(his -> !billIds.contains(his.getLong("id"))
                    && isOverlap(billDy, his, param.getNeedNotCheckedVaTypes()))) {
                billFailInfo.getErrorInfos().put(billDy.getLong("id"), message);
            }
        }
        return billFailInfo;
    }

    private boolean isOverlap(DynamicObject billDy, DynamicObject otherDy, Set<Long> needNotCheckedVaTypes) {
        if (billDy.getLong("attfile.id") != otherDy.getLong("attfile.id")) {
            return false;
        }
        for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
            for (DynamicObject otherEntry : otherDy.getDynamicObjectCollection("entryentity")) {
                if (!needNotCheckedVaTypes.contains(entry.getLong("entryvacationtype.id"))
                        && !needNotCheckedVaTypes.contains(otherEntry.getLong("entryvacationtype.id"))
                        && isDateOverlap(entry, otherEntry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 开始、结束日期都有的两行，日期区间相交（含首尾）即重叠
     */
    private boolean isDateOverlap(DynamicObject entry, DynamicObject otherEntry) {
        Date startDate = entry.getDate("entrystartdate");
        Date endDate = entry.getDate("entryenddate");
        Date otherStartDate = otherEntry.getDate("entrystartdate");
        Date otherEndDate = otherEntry.getDate("entryenddate");
        if (startDate == null || endDate == null || otherStartDate == null || otherEndDate == null) {
            return false;
        }
        return !startDate.after(otherEndDate) && !otherStartDate.after(endDate);
    }
}
