/*
 * Runs batch leave applications through OperationRunner: save goes through BatchVaApplySaveOp,
 * while the delete and info validators run on their own. Each test checks the messages and the
 * values written onto batch rows, sub rows and info rows. A message about one row is put on the
 * batch as a whole, prefixed with "P" and that row's attendance-file id. Each batch row's id is
 * also the id of the leave bill made for it: frozen quota is matched by that id, and the saved
 * bills are queried by it.
 */
package kd.wtc.wtabm.opplugin.web.validate.batchbill;

import static kd.bos.entity.operate.OperationRunner.run;
import static kd.wtc.wtabm.example.LeaveJobsExample.attFile;
import static kd.wtc.wtabm.example.LeaveJobsExample.batch;
import static kd.wtc.wtabm.example.LeaveJobsExample.batchRow;
import static kd.wtc.wtabm.example.LeaveJobsExample.collection;
import static kd.wtc.wtabm.example.LeaveJobsExample.date;
import static kd.wtc.wtabm.example.LeaveJobsExample.entity;
import static kd.wtc.wtabm.example.LeaveJobsExample.infoRow;
import static kd.wtc.wtabm.example.LeaveJobsExample.option;
import static kd.wtc.wtabm.example.LeaveJobsExample.save;
import static kd.wtc.wtabm.example.LeaveJobsExample.sub;
import static kd.wtc.wtabm.example.LeaveJobsExample.vaType;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.opplugin.web.vaapply.batchbill.BatchVaApplySaveOp;

/**
 * Jobs 6 to 8: batch leave applications deleted, their info rows checked and saved.
 */
class BatchLeaveJobsTest {

    /**
     * Leave type 1, counted in days.
     */
    private static final DynamicObject ANNUAL = vaType(1L, "day");

    /**
     * Leave type 2, counted in hours, at 8 hours a day in the expected figures.
     */
    private static final DynamicObject PERSONAL = vaType(2L, "hour");

    /**
     * Frozen quota for 6111, the second row's id, is unreturned, so all of batch 6100 is refused
     * with one message. Batch 6200, on the same file 6101, passes.
     */
    @Test
    void deleteRefusesBatchWithUnreturnedFrozenRow() {
        save("wtp_quotafrozen", entity("wtp_quotafrozen", 61L, "billid", 6111L, "returned", false));
        DynamicObject frozen = batch(6100L, batchRow(6110L, attFile(6101L, "1", null)), batchRow(6111L, attFile(6102L, "1", null)));
        DynamicObject free = batch(6200L, batchRow(6210L, attFile(6101L, "1", null)));
        Map<DynamicObject, List<String>> messages = run("delete", option(), new BatchVaDeleteCheckValidator(), frozen, free);
        assertEquals(List.of(List.of("Error: 存在冻结定额未返还，请稍后再试。"), List.of()), List.copyOf(messages.values()));
    }

    /**
     * The check runs on the info bill only. The main batch reaches the validator as a Base64 copy
     * in parentbillmodel, and entryCurrentRowIndex 1 names its second row (7120, file 7102).
     */
    @Test
    void infoRowsGetTheirResultAndTimeAndMeetTheMainBatch() {
        DynamicObject main = batch(7100L, batchRow(7110L, attFile(7101L, "1", null), sub(ANNUAL, "2026-12-10", "2026-12-11")),
                batchRow(7120L, attFile(7102L, "1", null), sub(ANNUAL, "2026-12-10", "2026-12-11")));
        DynamicObject info = entity("wtabm_batchvainfo", 7000L, "entryentity", collection(
                infoRow(7001L, attFile(7103L, "1", null), PERSONAL, "2026-12-01", "2026-12-03"),
                infoRow(7002L, attFile(7104L, "1", null), ANNUAL, "2026-12-05", "2026-12-01"),
                infoRow(7003L, attFile(7101L, "1", null), ANNUAL, "2026-12-11", "2026-12-11"),
                infoRow(7004L, attFile(7102L, "1", null), ANNUAL, "2026-12-11", "2026-12-11")));
        Map<DynamicObject, List<String>> messages = run("check", option("parentbillmodel", SerializationUtils.serializeToBase64(main),
                "entryCurrentRowIndex", "1"), new BatchVaInfoValidator(), info);
        // 7001 passes and 7002 ends before it starts. 7003 meets main row 7110 on file 7101 on
        // 12-11. 7004 meets row 7120 on file 7102 in the same way, yet passes, so the row named by
        // the index is left out of the overlap check.
        assertEquals(List.of("Error: P7104：结束日期不能早于开始日期。", "Error: P7101：休假时间与本次提交的其他休假单重叠。"), messages.get(info));
        // checksuccess is expected on every row, whether the row passes or fails.
        assertEquals(List.of(true, false, false, true), info.getDynamicObjectCollection("entryentity").stream().map(r -> r.get("checksuccess")).toList());
        DynamicObject first = info.getDynamicObjectCollection("entryentity").get(0);
        // For the first row: 3 days from 12-01 to 12-03, 3 × 8 = 24 hours, owndate is the start
        // date, and unit is hour because the type is PERSONAL.
        assertEquals(List.of(BigDecimal.valueOf(3), BigDecimal.valueOf(24), date("2026-12-01"), "hour"),
                List.of(first.get("vatimeday"), first.get("vatimehour"), first.get("owndate"), first.get("unit")));
    }

    /**
     * The save has no errors, so run calls beginOperationTransaction, which saves the leave bills
     * the validator handed to setBillDys.
     */
    @Test
    void saveWritesBackRowsAndSavesTheGeneratedBills() {
        DynamicObject newBatch = batch(8100L, batchRow(8110L, attFile(8101L, "1", null), sub(ANNUAL, "2026-12-01", "2026-12-02")),
                batchRow(8120L, attFile(8102L, "1", null), sub(PERSONAL, "2026-12-01", "2026-12-01")));
        assertEquals(List.of(), run("save", option(), new BatchVaApplySaveOp(), newBatch).get(newBatch));
        // The second row is PERSONAL on one day: 1 day and 8 hours, so the row's applytime is 8 in
        // hours.
        DynamicObject row = newBatch.getDynamicObjectCollection("entryentity").get(1);
        DynamicObject subRow = row.getDynamicObjectCollection("subentryentity").get(0);
        assertEquals(List.of(BigDecimal.valueOf(8), "hour", BigDecimal.ONE, BigDecimal.valueOf(8), date("2026-12-01"), "hour"),
                List.of(row.get("applytime"), row.get("unit"), subRow.get("entryvatimeday"), subRow.get("entryvatimehour"),
                        subRow.get("owndate"), subRow.get("entryunit")));
        // Both generated bills are found under the batch row ids 8110 and 8120.
        DynamicObject[] saved = new HRBaseServiceHelper("wtabm_vaapply").queryOriginalArray("id,startdate",
                new QFilter[]{new QFilter("id", "in", List.of(8110L, 8120L))});
        assertEquals(2, saved.length);
    }

    @Test
    void batchWithoutRowsGetsTheDataRuleMessageOnly() {
        // With no rows at all, only the message asking for people and their attendance files is
        // expected, and nothing comes from the row checks.
        DynamicObject empty = batch(8200L);
        assertEquals(List.of("Error: 请填写休假人员及其考勤档案。"), run("save", option(), new BatchVaApplySaveOp(), empty).get(empty));
    }

    @Test
    void failingRowKeepsItsValuesAndStopsTheWarnings() {
        // One row starts on 12-01, before its file's 12-10 start, which gives only a warning, so
        // the save goes on.
        DynamicObject warned = batch(8300L, batchRow(8310L, attFile(8301L, "1", date("2026-12-10")), sub(ANNUAL, "2026-12-01", "2026-12-01")));
        assertEquals(List.of("Warning: 休假开始日期早于考勤档案开始日期，请核对工作经历。"),
                run("save", option(), new BatchVaApplySaveOp(), warned).get(warned));
        // The same warned row is joined by 8420, which is reversed. Only the error is expected and
        // row 8410's warning is dropped. The failing row's applytime stays null, while the other
        // row still gets 1.
        DynamicObject failing = batch(8400L, batchRow(8410L, attFile(8401L, "1", date("2026-12-10")), sub(ANNUAL, "2026-12-01", "2026-12-01")),
                batchRow(8420L, attFile(8402L, "1", null), sub(ANNUAL, "2026-12-03", "2026-12-01")));
        assertEquals(List.of("Error: P8402：结束日期不能早于开始日期。"), run("save", option(), new BatchVaApplySaveOp(), failing).get(failing));
        assertNull(failing.getDynamicObjectCollection("entryentity").get(1).get("applytime"));
        assertEquals(BigDecimal.ONE, failing.getDynamicObjectCollection("entryentity").get(0).get("applytime"));
    }

    /**
     * In a change batch with entryCurrentRowIndex 1, only the second row gets an applytime (2, for
     * 12-01 to 12-02); the first row's stays null.
     */
    @Test
    void changeBatchWritesBackOnlyTheEditedLeaveRow() {
        DynamicObject change = batch(8500L, batchRow(8510L, attFile(8501L, "1", null), sub(ANNUAL, "2026-12-01", "2026-12-01")),
                batchRow(8520L, attFile(8502L, "1", null), sub(ANNUAL, "2026-12-01", "2026-12-02")));
        change.set("ischangebill", true);
        assertEquals(List.of(), run("save", option("entryCurrentRowIndex", "1"), new BatchVaApplySaveOp(), change).get(change));
        assertEquals(Arrays.asList(null, BigDecimal.valueOf(2)),
                change.getDynamicObjectCollection("entryentity").stream().map(r -> r.get("applytime")).toList());
        // Once the edited row is cancelled and its applytime cleared, a new save leaves that
        // applytime null.
        change.getDynamicObjectCollection("entryentity").get(1).set("isnotleave", true);
        change.getDynamicObjectCollection("entryentity").get(1).set("applytime", null);
        run("save", option("entryCurrentRowIndex", "1"), new BatchVaApplySaveOp(), change);
        assertNull(change.getDynamicObjectCollection("entryentity").get(1).get("applytime"));
    }
}
