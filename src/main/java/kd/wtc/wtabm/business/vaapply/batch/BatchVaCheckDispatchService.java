/*
 * Dispatches the checks of batch leave: one leave bill is built per row (bill id = row id), with
 * the org and admin org given here and the row's attendance file, and its rows from the row's
 * sub-rows, or from the info row itself, with the time computed from the dates: whole calendar
 * days, both counted, 8 hours a day, in the vacation type's unit (days when it has none). The
 * bills then go through the rule check, the overlap check and, on save, the quota trial.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaApplyExtHelper;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 批量休假 校验调度
 */
public class BatchVaCheckDispatchService {

    /**
     * Passed, together with authEntityId, into the UnifyBillApplyAttr that every check in this
     * instance shares.
     */
    private final String appId;

    private final String authEntityId;

    /**
     * Every built bill takes its org and admin org from these two ids, not from the row.
     */
    private final long orgId;

    private final long adminOrgId;

    /**
     * 本次校验生成的假期单据
     */
    private final List<DynamicObject> checkBillDys = new ArrayList<>(16);

    /**
     * checkBillDys is filled by each check call and never cleared. A second call on the same
     * instance therefore checks and reports the earlier bills again.
     */
    public BatchVaCheckDispatchService(String appId, String authEntityId, long orgId, long adminOrgId) {
        this.appId = appId;
        this.authEntityId = authEntityId;
        this.orgId = orgId;
        this.adminOrgId = adminOrgId;
    }

    /**
     * 批量休假信息校验，主单中除编辑行外的明细参与重叠校验
     *
     * @param batchVaInfoDy 批量休假信息
     * @param mainBillDy    主单，可为空
     * @param editRowIndex  主单编辑行，-1 表示无
     * @return 校验结果
     */
    public BatchBillCheckResult checkBatchVaInfo(DynamicObject batchVaInfoDy, DynamicObject mainBillDy, int editRowIndex) {
        for (DynamicObject infoEntry : batchVaInfoDy.getDynamicObjectCollection("entryentity")) {
            // Every info row is marked true before any check runs. Failures come back as ids in
            // the result; this class does not reset the flag.
            infoEntry.set("checksuccess", true);
            DynamicObject billDy = createBill(infoEntry);
            addBillEntry(billDy, infoEntry.getDynamicObject("vacationtype"), infoEntry.getDate("startdate"), infoEntry.getDate("enddate"));
            checkBillDys.add(billDy);
        }
        // Example: with three main rows and editRowIndex 1, rows 0 and 2 become bills. With -1, no
        // index matches, so all rows join.
        List<DynamicObject> otherBillDys = new ArrayList<>(16);
        if (mainBillDy != null) {
            DynamicObjectCollection mainEntries = mainBillDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < mainEntries.size(); index++) {
                if (index != editRowIndex) {
                    otherBillDys.add(createBatchBill(mainEntries.get(index)));
                }
            }
        }
        // Main rows only take part in the overlap checks. The null opKey also skips the quota
        // trial, which runs only on "save".
        return check(otherBillDys, null);
    }

    /**
     * 批量休假申请校验，校验每一行
     */
    public BatchBillCheckResult checkBatchApply(DynamicObject batchVaDy, String opKey) {
        return checkChange(batchVaDy, -1, opKey);
    }

    /**
     * 变更单校验，editRowIndex >= 0 时只校验该行
     */
    public BatchBillCheckResult checkChange(DynamicObject batchVaDy, int editRowIndex, String opKey) {
        DynamicObjectCollection entries = batchVaDy.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entries.size(); index++) {
            // A negative index takes every row. Example: 2 takes row 2 only, and an index past the
            // end takes none.
            if (editRowIndex < 0 || editRowIndex == index) {
                checkBillDys.add(createBatchBill(entries.get(index)));
            }
        }
        return check(Collections.emptyList(), opKey);
    }

    /**
     * Returns the live list, which holds every bill this instance has built.
     */
    public List<DynamicObject> getCheckBillDys() {
        return checkBillDys;
    }

    private BatchBillCheckResult check(List<DynamicObject> otherBillDys, String opKey) {
        // Sets each header's dates from the earliest row start and the latest row end before any
        // check reads them.
        checkBillDys.forEach(new VaApplyService()::syncEntryTimeToMain);
        // 销假单据不做校验
        List<DynamicObject> billDys = checkBillDys.stream().filter(billDy -> !billDy.getBoolean("isnotleave")).collect(Collectors.toList());
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, authEntityId);
        applyAttr.setBillDys(billDys);
        applyAttr.setCheckWarning(BillCommonService.getInstance().needCheckWorkExp(billDys, opKey));
        VaAutoOperator vaAutoOperator = new VaAutoOperator(billDys, applyAttr);
        BatchBillCheckResult result = new BatchBillCheckResult();
        //单据id - 错误信息
        Map<Long, String> errors = new LinkedHashMap<>(16);
        // Each bill is checked on its own. Only its top error is kept, while warnings are gathered
        // from every bill.
        for (DynamicObject billDy : billDys) {
            BillResponse billResponse = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                    Collections.singletonList(billDy), vaAutoOperator, applyAttr).checkAll();
            if (!billResponse.isSuccess()) {
                errors.put(billDy.getLong("id"), billResponse.topErrMsg());
            }
            result.getWarnMessages().addAll(billResponse.getWarnMessage());
        }
        //重叠校验：主单其他行在前，本次单据在后
        List<DynamicObject> repeatBillDys = new ArrayList<>(otherBillDys);
        billDys.stream().filter(billDy -> !errors.containsKey(billDy.getLong("id"))).forEach(repeatBillDys::add);
        VaRepeatExtensionParam repeatParam = new VaRepeatExtensionParam(repeatBillDys, applyAttr,
                VaApplyExtHelper.onCalVaRepeat().getNeedNotCheckedOverlapVaTypes());
        repeatParam.setVaAutoOperator(vaAutoOperator);
        repeatParam.setUseStartOrEnd(vaAutoOperator.isUseStartOrEnd());
        VaBillRepeatService repeatService = new VaBillRepeatService();
        // The history check runs only when no staged overlap was found, so one staged overlap
        // skips history for every bill.
        BillFailInfo billFailInfo = repeatService.checkStagingBillRepeat(repeatParam);
        if (billFailInfo.getErrorInfos().isEmpty()) {
            billFailInfo = repeatService.checkHisBillRepeat(repeatParam);
        }
        // putIfAbsent keeps an earlier rule message. Main-row bill ids may land in errors, but
        // only checkBillDys are reported.
        billFailInfo.getErrorInfos().forEach(errors::putIfAbsent);
        //保存时额度试冻结
        if (WTCStringUtils.equals(opKey, "save")) {
            // Only bills still free of errors go through the quota trial.
            List<DynamicObject> quotaBillDys = billDys.stream().filter(billDy -> !errors.containsKey(billDy.getLong("id"))).collect(Collectors.toList());
            for (BillResponse billResponse : VaBaseService.getInstance().invokeTryFrozenQuota(quotaBillDys, vaAutoOperator, applyAttr)) {
                if (!billResponse.isSuccess()) {
                    // getData holds the bill that invokeTryFrozenQuota attached to its response.
                    errors.put(billResponse.<DynamicObject>getData().getLong("id"), billResponse.topErrMsg());
                }
            }
        }
        // Every built bill is mapped by id. A failed bill adds its id and a message such as
        // "P103：" followed by the error.
        for (DynamicObject billDy : checkBillDys) {
            long billId = billDy.getLong("id");
            result.getMapOfDataById().put(billId, billDy);
            if (errors.containsKey(billId)) {
                result.getFailDataIds().add(billId);
                result.getFailMessages().add(billDy.getString("attfile.number") + "：" + errors.get(billId));
            }
        }
        return result;
    }

    /**
     * 由批量申请的一行及其子行生成假期单据
     */
    private DynamicObject createBatchBill(DynamicObject entry) {
        DynamicObject billDy = createBill(entry);
        for (DynamicObject subEntry : entry.getDynamicObjectCollection("subentryentity")) {
            addBillEntry(billDy, subEntry.getDynamicObject("entryvacationtype"), subEntry.getDate("entrystartdate"), subEntry.getDate("entryenddate"));
        }
        return billDy;
    }

    private DynamicObject createBill(DynamicObject entry) {
        DynamicObject billDy = new DynamicObject("wtabm_vaapply");
        // The bill id is the row id, so row ids must be distinct within one instance, since errors
        // and the result are keyed by them.
        billDy.set("id", entry.getLong("id"));
        billDy.set("org", createRef("bos_org", orgId));
        billDy.set("adminorg", createRef("haos_adminorghr", adminOrgId));
        billDy.set("attfile", entry.getDynamicObject("attfile"));
        billDy.set("isnotleave", entry.getBoolean("isnotleave"));
        return billDy;
    }

    private DynamicObject createRef(String entityName, long id) {
        DynamicObject refDy = new DynamicObject(entityName);
        refDy.set("id", id);
        return refDy;
    }

    /**
     * 新增一行假期明细，按日期计算时长：首尾都算的自然日，每天8小时
     */
    private void addBillEntry(DynamicObject billDy, DynamicObject vaType, Date startDate, Date endDate) {
        DynamicObject entry = new DynamicObject("entryentity");
        // Each built entry gets a freshly generated id.
        entry.set("id", ID.genLongId());
        entry.set("entryvacationtype", vaType);
        entry.set("entrystartdate", startDate);
        entry.set("entryenddate", endDate);
        // owndate is taken from the start date.
        entry.set("owndate", startDate);
        String unit = vaType == null ? null : vaType.getString("unit");
        // A missing type or an empty unit falls back to the DATE code.
        entry.set("entryunit", HRStringUtils.isEmpty(unit) ? BaseSetTimeUnitEnum.DATE.code : unit);
        if (startDate != null && endDate != null) {
            // Example: 2026-12-21 to 2026-12-22 gives 1 + 1 = 2 days and 16 hours. A reversed
            // range such as 12-03 to 12-01 gives -2 + 1 = -1, which max turns into 0. If either
            // date is null, no time is set.
            long days = ChronoUnit.DAYS.between(startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                    endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()) + 1;
            BigDecimal timeDay = BigDecimal.valueOf(Math.max(days, 0));
            entry.set("entryvatimeday", timeDay);
            entry.set("entryvatimehour", timeDay.multiply(BigDecimal.valueOf(8)));
        }
        billDy.getDynamicObjectCollection("entryentity").add(entry);
    }
}
