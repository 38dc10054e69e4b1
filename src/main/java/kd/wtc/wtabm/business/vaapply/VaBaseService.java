/*
 * Leave bill base service: the quota trial of bills on save. A bill fails when, for one vacation
 * type, its rows ask more days than the usable days of the person's wtp_quotadetail row of that
 * type; types without a quota row pass.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 请假单 基础服务
 */
public class VaBaseService {

    private static final VaBaseService INSTANCE = new VaBaseService();

    public static VaBaseService getInstance() {
        return INSTANCE;
    }

    /**
     * 额度试冻结
     *
     * @param billDys        请假单
     * @param vaAutoOperator 请假服务类入参对象
     * @param applyAttr      附加属性对象
     * @return 每张单据一个结果，data 为该单据
     */
    public List<BillResponse> invokeTryFrozenQuota(List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        HRBaseServiceHelper quotaHelper = new HRBaseServiceHelper("wtp_quotadetail");
        List<BillResponse> billResponses = new ArrayList<>(billDys.size());
        for (DynamicObject billDy : billDys) {
            BillResponse billResponse = new BillResponse();
            billResponse.setData(billDy);
            //按休假类型汇总申请天数
            Map<Long, BigDecimal> daysByVaType = new HashMap<>(4);
            for (DynamicObject entry : billDy.getDynamicObjectCollection("entryentity")) {
                daysByVaType.merge(entry.getLong("entryvacationtype.id"), entry.getBigDecimal("entryvatimeday"), BigDecimal::add);
            }
            QFilter[] filters = {new QFilter("attfile", "=", billDy.getLong("attfile.id")),
                    new QFilter("vacationtype", "in", daysByVaType.keySet())};
            for (DynamicObject quotaDy : quotaHelper.queryOriginalArray("vacationtype,usable", filters)) {
                BigDecimal usable = quotaDy.getBigDecimal("usable");
                if (daysByVaType.get(quotaDy.getLong("vacationtype")).compareTo(usable) > 0) {
                    billResponse.getMessage().add(String.format(ResManager.loadKDString("休假天数超过可用额度（%s天）。",
                            "VaBaseService_01", "wtc-wtabm-business"), usable.toPlainString()));
                }
            }
            billResponses.add(billResponse);
        }
        return billResponses;
    }
}
