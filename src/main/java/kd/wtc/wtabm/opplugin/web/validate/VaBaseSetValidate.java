/*
 * Validates leave application bills before an operation runs. It checks required fields on detail
 * rows, attendance files that are no longer effective, business rules, overlaps with staged and
 * historical bills, quota trial freezing on save, and hand-over details. validate splits the bills
 * into those flagged isnotleave, which only get change-bill checks, and regular bills whose rows
 * pass the required-field check; only regular bills go through the heavier checks. Those checks
 * run one of three ways, depending on whether the operation came from import, open API or the
 * form, and every error is attached to the bill's ExtendedDataEntity. One VaAutoOperator stored on
 * the owning VaApplyOp and one shared UnifyBillApplyAttr feed every check service, and later steps
 * read getFalseDataEntities so bills that already failed are skipped. Last, detail-row durations
 * are summed back onto the bill header.
 */
package kd.wtc.wtabm.opplugin.web.validate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaApplyExtHelper;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.common.entity.VacationValidResult;
import kd.wtc.wtabm.opplugin.web.vaapply.VaApplyOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 请假情况 基础校验（表单校验）
 */
public class VaBaseSetValidate extends AbstractValidator {

    /**
     * Logger
     */
    private static final Log LOG = LogFactory.getLog(VaBaseSetValidate.class);

    /**
     * Owning operation plugin. validate stores the VaAutoOperator on it with setVaAutoOperator,
     * and every later check reads it back with getVaAutoOperator, so that store must happen before
     * any check service is built.
     */
    private VaApplyOp vaApplyPlugin;

    /**
     * constructor
     *
     * @param vaApplyPlugin，原opPlugin
     */
    public VaBaseSetValidate(VaApplyOp vaApplyPlugin) {
        this.vaApplyPlugin = vaApplyPlugin;
    }

    /**
     * Runs the phases in a fixed order: ids, required rows, change bills, attendance files,
     * source-specific checks, repeat check, quota, header update, then warnings. Each phase only
     * sees bills that survived the ones before it.
     */
    @Override
    public void validate() {
        StopWatch stopWatch = StopWatch.createStarted();
        Set<ExtendedDataEntity> dataEntities = new HashSet<>(10);
        Set<ExtendedDataEntity> isNotLeaveDataEntities = new HashSet<>(10);
        // Bills and rows still at id 0 get generated ids first. The repeat check and the import
        // results key their errors by bill id, so new bills would otherwise all share the key 0.
        fillDyId("entryentity");
        BillCommonService billCommonService = BillCommonService.getInstance();

        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject formEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entryEntitys = formEntity.getDynamicObjectCollection("entryentity");

            // Starts false for a bill with no rows, so such a bill never enters dataEntities and
            // gets no message from this step. The && short-circuits: once a row fails, later rows
            // are not checked, so only the first failing row's missing fields are reported.
            boolean mustInputcheckSuccess = !CollectionUtils.isEmpty(entryEntitys);
            for (DynamicObject entryEntity : entryEntitys) {
                // 前置必填校验(每行)
                mustInputcheckSuccess = mustInputcheckSuccess && checkCoreMust(extendedDataEntity, entryEntity);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("checkCoreMustSuccess:{}", mustInputcheckSuccess);
            }
            //销假数据不走常规校验
            boolean isNotLeave = formEntity.getBoolean("isnotleave");
            // A flagged bill goes to the flagged set whatever its required-field result is, and
            // later gets only checkChangeBill and updateBillInfo.
            if (isNotLeave) {
                isNotLeaveDataEntities.add(extendedDataEntity);
            } else if (mustInputcheckSuccess) {
                dataEntities.add(extendedDataEntity);
            }
        }

        //变更校验前置
        if (WTCCollections.isNotEmpty(isNotLeaveDataEntities)) {
            checkChangeBill(isNotLeaveDataEntities);
        }

        //无必录通过的数据，提前返回
        if (CollectionUtils.isEmpty(dataEntities)) {
            // With no regular bill left, flagged bills still get the hand-over check and header
            // sync before returning.
            updateBillInfo(isNotLeaveDataEntities);
            return;
        }

        //查询失效附件的bo_id回写提示信息
        ExtendedDataEntity[] dataEntityArr = dataEntities.toArray(new ExtendedDataEntity[0]);
        // Maps an attendance file id to its number for files that are no longer effective. A bill
        // whose file appears here gets an error and stays out of dynamicObjectsMap, so none of the
        // later checks see it.
        Map<Long, String> discardAttFileBoIdMap = billCommonService.getDiscardAttFileBoId(dataEntityArr);
        //保存有效单据以备后续校验
        Map<DynamicObject, ExtendedDataEntity> dynamicObjectsMap = new HashMap<>(this.getDataEntities().length);
        VaApplyService vaApplyService = new VaApplyService();
        for (ExtendedDataEntity dataEntity : dataEntityArr) {
            DynamicObject formEntity = dataEntity.getDataEntity();
            DynamicObject attFile = formEntity.getDynamicObject("attfile");
            //查询出已失效的attFile档案信息
            String attFileNumber = discardAttFileBoIdMap.get(attFile.getLong("id"));
            if (HRStringUtils.isNotEmpty(attFileNumber)) {
                addErrorMessage(dataEntity, BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.VACATIONBILL.getBillName(), attFileNumber));
            } else {
                dynamicObjectsMap.put(formEntity, dataEntity);
                // Copies row times onto the header before the check services read the bill.
                vaApplyService.syncEntryTimeToMain(formEntity);
            }
        }

        List<DynamicObject> dynamicObjects = new ArrayList<>(dynamicObjectsMap.keySet());
        // Every remaining bill had an ineffective attendance file, so the validator stops here,
        // after the flagged bills' hand-over check and header sync.
        if (dynamicObjects.isEmpty()) {
            updateBillInfo(isNotLeaveDataEntities);
            return;
        }
        // Only the presence of these option variables matters, not their values.
        boolean fromImport = getOption().containsVariable("importtag_of_datasource");
        boolean fromOpenApi = getOption().containsVariable("wtc_wtabm_openapi");
        // 组装业务相关附加参数
        UnifyBillApplyAttr applyAttr = this.createUnifyBillApplyAttr(fromImport, fromOpenApi);
        //是否校验工作经历
        boolean needCheckWorkExp = billCommonService.needCheckWorkExp(dynamicObjects, this.getOperateKey());
        // The work-experience decision for the whole batch becomes the warning flag, so the check
        // services produce the warnings that the form path shows at the end.
        applyAttr.setCheckWarning(needCheckWorkExp);
        // Must run before any VaBillCheckService or checkRepeat call below, because they read the
        // operator back from the plugin.
        vaApplyPlugin.setVaAutoOperator(dynamicObjects, applyAttr);
        // 暂存各单据校验结果，用于后续警告提示
        Map<DynamicObject, BillResponse> tmpRespForWarn = new HashMap<>(16);
        if (fromImport) {
            // 导入校验情况
            LOG.info("VaBaseSetValidate validate4Import begin ,startTime(millis):{}", System.currentTimeMillis());
            // Per-bill import checks remove failing bills from dynamicObjectsMap through its
            // values iterator. The key list built next therefore holds only bills that passed.
            this.validate4Import(dynamicObjectsMap.values(), vaApplyPlugin.getVaAutoOperator(), applyAttr);
            List<DynamicObject> checkRepeatDyns = Lists.newArrayList(dynamicObjectsMap.keySet());
            // Errors come back keyed by bill id, so each id is looked up and its message added to
            // that bill alone.
            BillFailInfo billFailInfo = this.checkRepeat(checkRepeatDyns, vaApplyPlugin.getVaAutoOperator(), applyAttr);
            if (!billFailInfo.getErrorInfos().isEmpty()) {
                for (DynamicObject dynamicObject : checkRepeatDyns) {
                    ExtendedDataEntity dataEntity = dynamicObjectsMap.get(dynamicObject);
                    if (billFailInfo.getErrorInfos().containsKey(dynamicObject.getLong("id"))) {
                        String errorMsg = billFailInfo.getErrorInfos().get(dynamicObject.getLong("id"));
                        addErrorMessage(dataEntity, errorMsg);
                    }
                }
            }
            // 校验额度
            this.validateQuotaTryFrozen(applyAttr);
            LOG.info("VaBaseSetValidate validate4Import end ,endTime(millis):{}", System.currentTimeMillis());
            // The import path ends here. updateBillInfo already ran on the regular bills inside
            // validate4Import and runs on the flagged bills now; the work-experience warnings are
            // not shown for imports.
            this.updateBillInfo(isNotLeaveDataEntities);
            return;
        } else if (fromOpenApi) {
            // openapi 使用 checkAllForOpenApi 批量校验
            VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, dynamicObjects, vaApplyPlugin.getVaAutoOperator(), applyAttr);
            // Open API checks the whole batch in one call, so a single failing response marks
            // every bill.
            BillResponse billResponse = vaBillCheckService.checkAllForOpenApi();

            long afterCheck = System.currentTimeMillis();
            LOG.info("VaBaseSetValidate validate afterCheck vaBillCheckService ,startTime:{}", afterCheck);
            if (!billResponse.isSuccess()) {
                // 每个单据添加一个错误提示，如果错误提示有多条，取第一条
                for (ExtendedDataEntity dataEntity : dynamicObjectsMap.values()) {
                    // The first message, or an empty one, is added to every bill. Example: with
                    // three bills where one overlaps, all three get that same message, and the
                    // method returns before the repeat check, the regular bills' updateBillInfo
                    // and the warnings.
                    String message = CollectionUtils.isEmpty(billResponse.getMessage()) ? "" : billResponse.getMessage().get(0);
                    addErrorMessage(dataEntity, message);
                }
                this.updateBillInfo(isNotLeaveDataEntities);
                return;
            } else {
                // 成批校验是否存在重复
                BillFailInfo billFailInfo = this.checkRepeat(dynamicObjects, vaApplyPlugin.getVaAutoOperator(), applyAttr);
                if (!billFailInfo.getErrorInfos().isEmpty()) {
                    for (ExtendedDataEntity dataEntity : dynamicObjectsMap.values()) {
                        long billId = dataEntity.getDataEntity().getLong("id");
                        if (billFailInfo.getErrorInfos().containsKey(billId)) {
                            String message = billFailInfo.getErrorInfos().get(billId);
                            addErrorMessage(dataEntity, message);
                        }
                    }
                }
            }
        } else {
            // 逐条单据校验
            for (DynamicObject dynamicObject : dynamicObjects) {
                // Each bill gets its own service instance, so a failure stays on that bill. The
                // response is kept in tmpRespForWarn for the warning pass.
                VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Lists.newArrayList(dynamicObject), vaApplyPlugin.getVaAutoOperator(), applyAttr);
                BillResponse billResponse = vaBillCheckService.checkAll();
                ExtendedDataEntity dataEntity = dynamicObjectsMap.get(dynamicObject);
                tmpRespForWarn.put(dynamicObject, billResponse);
                if (!billResponse.isSuccess()) {
                    String message = CollectionUtils.isEmpty(billResponse.getMessage()) ? "" : billResponse.getMessage().get(0);
                    addErrorMessage(dataEntity, message);
                }
            }
            // 批量校验是否有重复
            BillFailInfo billFailInfo = this.checkRepeat(dynamicObjects, vaApplyPlugin.getVaAutoOperator(), applyAttr);
            if (!billFailInfo.getErrorInfos().isEmpty()) {
                for (DynamicObject dynamicObject : dynamicObjects) {
                    ExtendedDataEntity dataEntity = dynamicObjectsMap.get(dynamicObject);
                    if (billFailInfo.getErrorInfos().containsKey(dynamicObject.getLong("id"))) {
                        String errorMsg = billFailInfo.getErrorInfos().get(dynamicObject.getLong("id"));
                        addErrorMessage(dataEntity, errorMsg);
                    }
                }
            }
            // 额度试冻结
            this.validateQuotaTryFrozen(applyAttr);
        }
        // 最后更新单据
        this.updateBillInfo(dynamicObjectsMap.values());
        // Flagged bills get the same hand-over check and header sync as the regular bills just
        // updated.
        this.updateBillInfo(isNotLeaveDataEntities);

        // 工作经历警告提示，排除导入/openapi
        if (!fromImport && !fromOpenApi) {
            // A warning is shown only when three things hold: the bill's response reports a
            // warning failure, the bill has no error by now (including hand-over and quota
            // errors), and work-experience checking applies to that single bill, not just to the
            // batch.
            for (DynamicObject dynamicObject : dynamicObjects) {
                BillResponse billResponse = tmpRespForWarn.get(dynamicObject);
                ExtendedDataEntity dataEntity = dynamicObjectsMap.get(dynamicObject);
                if (billResponse != null && dataEntity != null) {
                    if (!billResponse.isWarningSuccess()) {
                        List<ExtendedDataEntity> falseDataEntities = this.getFalseDataEntities();
                        // 仅对不在错误集合中的数据提示
                        boolean needCheckWorkExpInOne = billCommonService.needCheckWorkExp(Lists.newArrayList(dataEntity.getDataEntity()), this.getOperateKey());
                        if (needCheckWorkExpInOne && !falseDataEntities.contains(dataEntity)) {
                            for (String tip : billResponse.getWarnMessage()) {
                                addWarningMessage(dataEntity, tip);
                            }
                        }
                    }
                }
            }
        }
        stopWatch.stop();
        LOG.info("VaBaseSetValidate.validate>cost:{}", stopWatch.getTime());
    }

    /**
     * 保存操作时，校验额度并且试冻结
     *
     * @param applyAttr
     */
    private void validateQuotaTryFrozen(UnifyBillApplyAttr applyAttr) {
        // Only the save operation tries the quota freeze; any other operation key just logs the
        // elapsed time.
        StopWatch stopWatch = StopWatch.createStarted();
        // 操作标识
        if (WTCStringUtils.equals(this.getOperateKey(), "save")) {
            // 只校验其他校验通过的数据，避免提示叠加
            List<ExtendedDataEntity> validateSuccessData = this.getValidateSuccessData();
            // 数据对象映射原始对象
            Map<DynamicObject, ExtendedDataEntity> succeedMap = validateSuccessData.stream().
                    collect(Collectors.toMap(ExtendedDataEntity::getDataEntity, edt -> edt, (d1, d2) -> d1));
            // 校验成功数据进行额度试冻结
            List<DynamicObject> successBillDyns = Lists.newArrayList(succeedMap.keySet());
            // Bills that failed an earlier check are left out, so a bill does not show stacked
            // errors. A failing response's getData must be one of successBillDyns so its entity
            // can be found in succeedMap; entities sharing one data object collapse to the first.
            List<BillResponse> billResponses = VaBaseService.getInstance().invokeTryFrozenQuota(successBillDyns, vaApplyPlugin.getVaAutoOperator(), applyAttr);
            for (BillResponse billResponse : billResponses) {
                if (!billResponse.isSuccess()) {
                    DynamicObject billDy = billResponse.getData();
                    String message = CollectionUtils.isEmpty(billResponse.getMessage()) ? "" : billResponse.getMessage().get(0);
                    addErrorMessage(succeedMap.get(billDy), message);
                }
            }
        }
        stopWatch.stop();
        LOG.info("VaBaseSetValidate.validateQuotaTryFrozen cost:{}", stopWatch.getTime());
    }

    /**
     * 获取校验通过的数据
     *
     * @return
     */
    private List<ExtendedDataEntity> getValidateSuccessData() {
        //全集
        List<ExtendedDataEntity> successList = WTCCollections.modifiableList(dataEntities);
        //失败数据
        List<ExtendedDataEntity> falseDataEntities = this.getFalseDataEntities();
        // Starts from the validator's whole dataEntities set, not only the bills this class
        // checked, and removes every entity that already carries an error. The result therefore
        // depends on which checks ran before the call.
        if (WTCCollections.isNotEmpty(falseDataEntities)) {
            //去除无效数据
            successList.removeAll(falseDataEntities);
        }
        return successList;
    }

    /**
     * 校验是否存在重复请假单
     *
     * @param dyList，本次校验的单据列表
     * @param vaAutoOperator
     * @param applyAttr
     * @return 提示信息响应结果， key=请假单id，value=提示信息
     */
    private BillFailInfo checkRepeat(List<DynamicObject> dyList, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        // 前面已经校验过的错误数据，就不再进行校验了
        Map<DynamicObject, DynamicObject> checkedFalseDataEntityMap = this.getFalseDataEntities().stream()
                .collect(Collectors.toMap(ExtendedDataEntity::getDataEntity, ExtendedDataEntity::getDataEntity, (d1, d2) -> d1));
        // Bills already carrying an error are dropped before checking; the map is used only as a
        // lookup set of failed data objects.
        List<DynamicObject> dynamicObjects = dyList.stream().filter(dynamicObject -> checkedFalseDataEntityMap.get(dynamicObject) == null).collect(Collectors.toList());
        VaBillRepeatService repeatService = new VaBillRepeatService();
        OnCheckVaApplyOverlapEvent onCheckVaApplyOverlapEvent = VaApplyExtHelper.onCalVaRepeat();
        // The extension hook's getNeedNotCheckedOverlapVaTypes result goes into the repeat
        // parameter together with the remaining bills and the apply attributes.
        VaRepeatExtensionParam repeatParam = new VaRepeatExtensionParam(dynamicObjects, applyAttr, onCheckVaApplyOverlapEvent.getNeedNotCheckedOverlapVaTypes());
        repeatParam.setVaAutoOperator(vaAutoOperator);
        repeatParam.setUseStartOrEnd(vaAutoOperator.isUseStartOrEnd());
        // Staged bills are checked first. History is checked only when that found nothing, so the
        // returned errors always come from one source and are keyed by bill id.
        BillFailInfo response = repeatService.checkStagingBillRepeat(repeatParam);
        //先校验暂存单不通过直接返回
        if (response.getErrorInfos().isEmpty()) {
            response = repeatService.checkHisBillRepeat(repeatParam);
        }
        return response;
    }

    /**
     * @param fromImport  是否来自导入
     * @param fromOpenApi 是否来自openapi
     * @return UnifyBillApplyAttr
     */
    private UnifyBillApplyAttr createUnifyBillApplyAttr(boolean fromImport, boolean fromOpenApi) {
        // The first data entity's type name becomes the F7 auth entity, or empty when there are no
        // data entities.
        String attFileF7AuthEntity = WTCCollectionIndexUtil.getEleFromArr(getDataEntities(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(getDataEntities(), 0).get().getDataEntity().getDataEntityType().getName() : "";
        String attachmentCache = this.getAttachmentInfo();
        String appId = BillCommonService.getInstance().getAppIdFromOp(getOption());
        // 组装业务相关附加参数
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity).setAttachmentCache(attachmentCache);
        // Import and open API both set the attachment cache to "0". If both flags are set, the
        // open API source type wins because it is applied second.
        if (fromImport) {
            applyAttr.setSourceType(BillSourceTypeEnum.IMPORT);
            applyAttr.setAttachmentCache("0");
        }
        if (fromOpenApi) {
            applyAttr.setSourceType(BillSourceTypeEnum.OPENAPI);
            applyAttr.setAttachmentCache("0");
        }
        // 设置数据
        List<DynamicObject> billDys = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        applyAttr.setBillDys(billDys);
        return applyAttr;
    }


    /**
     * 导入情况下校验
     * 排除不需要校验数据
     *
     * @param dataEntities   导入的所有行数据
     * @param vaAutoOperator 请假服务类入参对象
     * @param applyAttr      附加属性对象
     */
    private void validate4Import(Collection<ExtendedDataEntity> dataEntities, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        // Iterating the map's values view, iterator.remove deletes the whole map entry; this is
        // how the caller's dynamicObjectsMap loses failed bills.
        Iterator<ExtendedDataEntity> iterator = dataEntities.iterator();
        while (iterator.hasNext()) {
            ExtendedDataEntity billExt = iterator.next();
            DynamicObject bill = billExt.getDataEntity();
            List<DynamicObject> billDys = Collections.singletonList(bill);
            // 销假单据不做校验
            if (BooleanUtils.isFalse(bill.getBoolean("isnotleave"))) {
                VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, billDys, vaAutoOperator, applyAttr);
                BillResponse billResponse = vaBillCheckService.checkAllForImp();
                Object data = billResponse.getData();
                if (!billResponse.isSuccess()) {
                    // With a BillFailInfo payload, the bill is reported and removed only when the
                    // error map contains this bill's id; otherwise no message is added and the
                    // bill stays. Any other failure adds the first message, or an empty one, and
                    // removes the bill.
                    if (data instanceof BillFailInfo) {
                        BillFailInfo billFailInfo = (BillFailInfo) data;
                        Object value = billExt.getValue("id");
                        if (billFailInfo.getErrorInfos().containsKey(value)) {
                            addErrorMessage(billExt, billFailInfo.getErrorInfos().get(value));
                            // 移除失败单据，不再后续处理
                            iterator.remove();
                        }
                    } else {
                        // 添加校验错误，作为无效单据不进行下一步处理
                        String message = CollectionUtils.isEmpty(billResponse.getMessage()) ? "" : billResponse.getMessage().get(0);
                        addErrorMessage(billExt, message);
                        // 移除失败单据，不再后续处理
                        iterator.remove();
                    }
                }
            }
        }
        // 更新单据数据，【表头时间和日时数】
        this.updateBillInfo(dataEntities);
    }


    /**
     * 更新单据数据，校验交接信息并同步明细时长到表头
     * @param dataEntities
     */
    private void updateBillInfo(Collection<ExtendedDataEntity> dataEntities) {
        // Hand-over failures are added as fatal errors, unlike the other messages in this class.
        // The header sync runs even when the bill failed.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            //如果请假单中【是否过手】字段为是，则校验交接信息必录项
            VacationValidResult result = this.validateNeedHand(dynamicObject);
            if (!result.isSuccess()) {
                this.addFatalErrorMessage(dataEntity, result.getFailMsg());
            }
            //处理明细行和表头数据不匹配问题
            syncEntryToMain(dynamicObject);
        }
    }

    /**
     * Returns the ATTACHMENT_COUNT option variable, or null when the operation did not set it.
     * createUnifyBillApplyAttr overwrites it with "0" for import and open API.
     */
    private String getAttachmentInfo() {
        OperateOption option = getValidateContext().getOption();
        return option.getVariableValue("ATTACHMENT_COUNT", null);
    }

    /**
     * 校验是否过手
     *
     * @param dynamicObject
     * @return
     */
    private VacationValidResult validateNeedHand(DynamicObject dynamicObject) {
        //是否过手
        boolean isNeedHand = dynamicObject.getBoolean("isneedhand");
        // Defaults to success, so a bill without the hand-over flag always passes. With the flag,
        // both hand-over person and reason must be non-empty; otherwise one fail result with a
        // single message is returned.
        VacationValidResult result = VacationValidResult.success();
        //如果请假单中【是否过手】字段为是，则校验交接信息必录项
        if (isNeedHand) {
            //获取交接人
            String handPerson = dynamicObject.getString("handperson");
            //交接内容
            String handReason = dynamicObject.getString("handreason");
            if (HRStringUtils.isEmpty(handPerson) || HRStringUtils.isEmpty(handReason)) {
                //【是否过手】为【是】的情况下，交接信息中的交接人和交接内容为必录项
                result = VacationValidResult.fail(ResManager.loadKDString("请填写“交接信息”。", "VaBaseSetValidate_07", "wtc-wtabm-opplugin"));
            }
        }
        return result;
    }

    /**
     * 同步entry的数据到main中
     *
     * @param dy
     */
    private void syncEntryToMain(DynamicObject dy) {
        //按明细行时长重新汇总表头数据
        DynamicObjectCollection collection = dy.getDynamicObjectCollection("entryentity");
        // A bill with no rows keeps its header values untouched.
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        String unit = null;
        BigDecimal totalHours = BigDecimal.ZERO;
        BigDecimal totalDays = BigDecimal.ZERO;
        BigDecimal totalValidHours = BigDecimal.ZERO;
        BigDecimal totalValidDays = BigDecimal.ZERO;
        // Requested and valid durations are summed separately in both hours and days, and the unit
        // then decides which sum the header uses.
        for (DynamicObject row : collection) {
            String entryUnit = row.getString("entryunit");
            totalHours = totalHours.add(row.getBigDecimal("entryvatimehour"));
            totalDays = totalDays.add(row.getBigDecimal("entryvatimeday"));
            totalValidHours = totalValidHours.add(row.getBigDecimal("entryvalidtimehour"));
            totalValidDays = totalValidDays.add(row.getBigDecimal("entryvalidtimeday"));
            // The first non-empty row unit is taken, and after that any row with the DATE code
            // switches the unit to days for good. Example: day values 0.5, 1 and 1 with the last
            // row in DATE give unit DATE and applytime 2.5, however many hours the rows hold.
            if (HRStringUtils.isEmpty(unit)) {
                unit = entryUnit;
            } else {
                //只要存在一个天，则存天，否则存时
                if (StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, entryUnit)) {
                    unit = BaseSetTimeUnitEnum.DATE.code;
                }
            }
        }
        dy.set("vatime", StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, unit) ? totalValidDays : totalValidHours);
        dy.set("applytime", StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, unit) ? totalDays : totalHours);
        dy.set("unit", unit);
        // The service sync runs on the rebuilt header values.
        new VaApplyService().syncEntryTimeToMain(dy);
    }

    /**
     * 前置必填校验
     *
     * @param dataEntity    单据数据
     * @param dynamicObject 明细行数据
     */
    private boolean checkCoreMust(ExtendedDataEntity dataEntity, DynamicObject dynamicObject) {
        DynamicObject type = dynamicObject.getDynamicObject("entryvacationtype");
        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");

        if (LOG.isDebugEnabled()) {
            LOG.debug("checkCoreMust:type:{}, startDate:{}, endDate:{}", type == null, startDate, endDate);
        }

        // Every field is checked even after one fails, so each missing field of the row gets its
        // own message.
        boolean result = true;

        // A missing type and a type whose primary key is 0 both count as empty.
        if (type == null || (Long) type.getPkValue() == 0L) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写“休假类型”。", "VaBaseSetValidate_04", "wtc-wtabm-opplugin"));
            result = false;
        }
        if (startDate == null) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写“开始日期”。", "VaBaseSetValidate_05", "wtc-wtabm-opplugin"));
            result = false;
        }
        if (endDate == null) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写“结束日期”。", "VaBaseSetValidate_06", "wtc-wtabm-opplugin"));
            result = false;
        }
        return result;
    }

    /**
     * 校验失效的变更单，变更处理
     *
     * @param dataEntities 数据
     */
    private void checkChangeBill(Set<ExtendedDataEntity> dataEntities) {
        // 日志
        LOG.info("失效的休假变更单提交前校验变更开始。");
        // 筛选新增的变更单，且需要存在父单id
        Map<Long, ExtendedDataEntity> collectedDataEntities = dataEntities.stream()
                .filter(dy -> dy.getDataEntity().getBoolean("ischange")
                        && !dy.getDataEntity().getDataEntityState().getFromDatabase()
                        && dy.getDataEntity().getLong("parentid") != 0L)
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getDataEntity().getLong("parentid"),
                        dy -> dy, (dy1, dy2) -> dy1));

        // Keeps only change bills that are not yet saved and have a parent id, keyed by parent id.
        // When two new change bills share a parent, only the first is checked.
        if (WTCCollections.isNotEmpty(collectedDataEntities.keySet())) {
            // 查询父单
            String properties = String.join(",", "id", "isnotleave", "ishavechange");
            QFilter qFilter = new QFilter("id", "in", collectedDataEntities.keySet());
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
            // Only id and the two flags are loaded from wtabm_vaapply. An empty result means no
            // parent exists and nothing is reported.
            DynamicObject[] parentDyns = baseServiceHelper.queryOriginalArray(properties, new QFilter[]{qFilter});
            // 具体数据校验
            if (parentDyns == null || parentDyns.length == 0) {
                return;
            }
            // A parent already changed is reported first, so a parent that is both changed and
            // flagged isnotleave gets only the repeat-change message. Each message goes to the new
            // change bill found by the parent's id.
            for (DynamicObject parentDyn : parentDyns) {
                boolean isHaveChange = parentDyn.getBoolean("ishavechange");
                boolean isNotLeave = parentDyn.getBoolean("isnotleave");
                // 父假单存在变更，提示重复变更
                if (isHaveChange) {
                    String message = ResManager.loadKDString("该单据已发生变更，不能再次变更。", "VaBaseSetValidate_08", "wtc-wtabm-opplugin");
                    addErrorMessage(collectedDataEntities.get(parentDyn.getLong("id")), message);
                } else if (isNotLeave) {
                    // 不能变更已销假的单据
                    String message = ResManager.loadKDString("不能变更已销假的数据。", "VaBaseSetValidate_09", "wtc-wtabm-opplugin");
                    addErrorMessage(collectedDataEntities.get(parentDyn.getLong("id")), message);
                }
            }
        }
    }

    /**
     * Public, and can run with any entry key, so callers can fill ids on other entry collections
     * too.
     */
    public void fillDyId(String entryKey) {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject billDy = extendedDataEntity.getDataEntity();
            if (billDy == null) {
                return;
            }
            // A new bill gets a generated id so later checks can key their errors by it.
            long pkId = billDy.getLong("id");
            if (pkId == 0L) {
                billDy.set("id", ID.genLongId());
            }
            //处理entry主键问题
            if (HRStringUtils.isNotEmpty(entryKey)) {
                if (!billDy.containsProperty(entryKey)) {
                    return;
                }
                DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(entryKey);
                // Rows still at id 0 get one batch of generated ids, assigned in row order.
                List<DynamicObject> emptyEntryIds = entryColl.stream().filter(item -> item.getLong("id") == 0L).collect(Collectors.toList());
                if (WTCCollections.isNotEmpty(emptyEntryIds)) {
                    long[] ids = ID.genLongIds(emptyEntryIds.size());
                    for (int index = 0; index < emptyEntryIds.size(); index++) {
                        DynamicObject vaInfoEntryDy = emptyEntryIds.get(index);
                        vaInfoEntryDy.set("id", ids[index]);
                    }
                }
            }
        }
    }
}
