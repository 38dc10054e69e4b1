/*
 * Runs leave bills through OperationRunner, with a new VaApplyOp (or VaDeleteCheckValidator for
 * delete), and compares each bill's "Level: text" messages and the values the checks write back
 * onto the bills. Fixtures come from LeaveJobsExample; quota, frozen-quota and earlier bills are
 * put in place with save() before run, so they exist when the operation runs. Each test keeps to
 * its own attendance-file and bill ids (1101 to 1103, 1201, 1301, and so on), so rows saved by one
 * test never share an id with another test's rows.
 */
package kd.wtc.wtabm.opplugin.web.validate;

import static kd.bos.entity.operate.OperationRunner.run;
import static kd.wtc.wtabm.example.LeaveJobsExample.attFile;
import static kd.wtc.wtabm.example.LeaveJobsExample.bill;
import static kd.wtc.wtabm.example.LeaveJobsExample.changeBill;
import static kd.wtc.wtabm.example.LeaveJobsExample.date;
import static kd.wtc.wtabm.example.LeaveJobsExample.entity;
import static kd.wtc.wtabm.example.LeaveJobsExample.option;
import static kd.wtc.wtabm.example.LeaveJobsExample.row;
import static kd.wtc.wtabm.example.LeaveJobsExample.save;
import static kd.wtc.wtabm.example.LeaveJobsExample.vaType;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtabm.opplugin.web.vaapply.VaApplyOp;

/**
 * Jobs 1 to 5: leave bills saved, submitted, imported, sent by the open API, changed and deleted.
 */
class LeaveBillJobsTest {

    /**
     * Leave type 1, counted in days; a bill that mixes it with PERSONAL rows is expected to come
     * out in days.
     */
    private static final DynamicObject ANNUAL = vaType(1L, "day");

    /**
     * Leave type 2, counted in hours; a bill holding only such rows is expected in hours, at 8
     * hours a day (0.5 gives 4.0).
     */
    private static final DynamicObject PERSONAL = vaType(2L, "hour");

    /**
     * Expected messages carry the level prefix that OperationRunner adds, and the ResManager stub
     * returns the default text, so the Chinese text must match exactly.
     */
    private static final String OVERLAP = "Error: 休假时间与本次提交的其他休假单重叠。";

    /**
     * This is the same text as the first rule in VaBillCheckService, raised for a row whose end
     * date is before its start date.
     */
    private static final String REVERSED = "Error: 结束日期不能早于开始日期。";

    /**
     * Four bills are saved at once. days and hours share 2026-12-01 but sit on different
     * attendance files (1101 and 1102), so they do not clash. Only overlap clashes with days,
     * because it reuses file 1101 on 12-03. overQuota asks for 4 days against the 3 usable saved
     * for file 1103.
     */
    @Test
    void saveSumsRowsOntoHeadersAndRefusesOverlapAndQuota() {
        save("wtp_quotadetail", entity("wtp_quotadetail", 11L, "attfile", 1103L, "vacationtype", 1L, "usable", new BigDecimal("3")));
        DynamicObject days = bill(0L, attFile(1101L, "1", null), row(PERSONAL, "2026-12-01", "2026-12-01", 0.5), row(ANNUAL, "2026-12-02", "2026-12-03", 2));
        DynamicObject hours = bill(0L, attFile(1102L, "1", null), row(PERSONAL, "2026-12-01", "2026-12-01", 0.5));
        DynamicObject overlap = bill(0L, attFile(1101L, "1", null), row(ANNUAL, "2026-12-03", "2026-12-04", 2));
        DynamicObject overQuota = bill(0L, attFile(1103L, "1", null), row(ANNUAL, "2026-12-01", "2026-12-04", 4));
        // messages.values() follows the order the bills were passed in, because run fills a
        // LinkedHashMap bill by bill.
        Map<DynamicObject, List<String>> messages = run("save", option(), new VaApplyOp(), days, hours, overlap, overQuota);
        assertEquals(List.of(List.of(), List.of(), List.of(OVERLAP), List.of("Error: 休假天数超过可用额度（3天）。")), List.copyOf(messages.values()));
        // Expected header totals: 0.5 + 2 = 2.5 for both vatime and applytime, with unit day since
        // an ANNUAL row is present. startdate is the earliest row start (12-01) and enddate the
        // latest row end (12-03).
        assertEquals(List.of(new BigDecimal("2.5"), new BigDecimal("2.5"), "day", date("2026-12-01"), date("2026-12-03")),
                List.of(days.get("vatime"), days.get("applytime"), days.get("unit"), days.get("startdate"), days.get("enddate")));
        // This bill has only PERSONAL rows, so its 0.5 is expected as 4.0 hours.
        assertEquals(List.of(new BigDecimal("4.0"), "hour"), List.of(hours.get("applytime"), hours.get("unit")));
    }

    /**
     * Expected: one message for each missing field of the row and nothing from the other checks.
     * Setting handperson alone still leaves the hand-over info missing, which is reported as a
     * FatalError.
     */
    @Test
    void missingFieldsAndHandOverGetOneMessageEach() {
        DynamicObject missing = bill(0L, attFile(1201L, "1", null), row(null, null, null, 1));
        DynamicObject noHand = bill(0L, attFile(1202L, "1", null), row(ANNUAL, "2026-12-01", "2026-12-01", 1));
        noHand.set("isneedhand", true);
        noHand.set("handperson", "Li");
        Map<DynamicObject, List<String>> messages = run("save", option(), new VaApplyOp(), missing, noHand);
        assertEquals(List.of("Error: 请填写“休假类型”。", "Error: 请填写“开始日期”。", "Error: 请填写“结束日期”。"), messages.get(missing));
        assertEquals(List.of("FatalError: 请填写“交接信息”。"), messages.get(noHand));
    }

    @Test
    void discardedAttFileStopsTheLaterChecks() {
        // The file's status is "0" and the row is also reversed (12-05 to 12-01). Yet only the
        // invalid-file error is expected, so a bill that fails this check gets no date messages.
        DynamicObject discarded = bill(0L, attFile(1301L, "0", null), row(ANNUAL, "2026-12-05", "2026-12-01", 1));
        Map<DynamicObject, List<String>> messages = run("save", option(), new VaApplyOp(), discarded);
        assertEquals(List.of("Error: 考勤档案P1301已失效，不能提交休假单。"), messages.get(discarded));
    }

    /**
     * Bill 1400 is saved first, so history overlaps it on 2026-11-12 on file 1401. early asks for
     * 2 days against 1 usable yet gets no quota error. Both bills start before their file's
     * 2026-12-01 start date, but only early, which has no error, gets the work-experience warning.
     */
    @Test
    void submitChecksSavedBillsSkipsQuotaAndWarnsOnlyBillsWithoutError() {
        save("wtabm_vaapply", bill(1400L, attFile(1401L, "1", null), row(ANNUAL, "2026-11-10", "2026-11-12", 3)));
        save("wtp_quotadetail", entity("wtp_quotadetail", 14L, "attfile", 1402L, "vacationtype", 1L, "usable", BigDecimal.ONE));
        DynamicObject history = bill(0L, attFile(1401L, "1", date("2026-12-01")), row(ANNUAL, "2026-11-12", "2026-11-12", 1));
        DynamicObject early = bill(0L, attFile(1402L, "1", date("2026-12-01")), row(ANNUAL, "2026-11-20", "2026-11-21", 2));
        Map<DynamicObject, List<String>> messages = run("submit", option(), new VaApplyOp(), history, early);
        assertEquals(List.of("Error: 休假时间与已有的休假单重叠。"), messages.get(history));
        assertEquals(List.of("Warning: 休假开始日期早于考勤档案开始日期，请核对工作经历。"), messages.get(early));
    }

    /**
     * With the import tag set, reversed fails. Its 5 days are then left out, so good's 1 day fits
     * the 1 usable on file 2101, and their ranges are not reported as overlapping. cancelled has
     * isnotleave and isneedhand set; it still gets the hand-over fatal error and is still given an
     * applytime of 1.0.
     */
    @Test
    void importLeavesFailingBillsOutOfOverlapAndQuotaAndStillChecksFlaggedBills() {
        save("wtp_quotadetail", entity("wtp_quotadetail", 21L, "attfile", 2101L, "vacationtype", 1L, "usable", BigDecimal.ONE));
        DynamicObject reversed = bill(0L, attFile(2101L, "1", null), row(ANNUAL, "2026-12-05", "2026-12-01", 5));
        DynamicObject good = bill(0L, attFile(2101L, "1", null), row(ANNUAL, "2026-12-02", "2026-12-02", 1));
        DynamicObject cancelled = bill(0L, attFile(2102L, "1", null), row(ANNUAL, "2026-12-03", "2026-12-03", 1));
        cancelled.set("isnotleave", true);
        cancelled.set("isneedhand", true);
        Map<DynamicObject, List<String>> messages = run("save", option("importtag_of_datasource", "1"), new VaApplyOp(), reversed, good, cancelled);
        assertEquals(List.of(List.of(REVERSED), List.of(), List.of("FatalError: 请填写“交接信息”。")), List.copyOf(messages.values()));
        assertEquals(new BigDecimal("1.0"), cancelled.get("applytime"));
    }

    /**
     * With the open API flag set, one reversed bill is expected to put its message on every bill
     * of the call, good included.
     */
    @Test
    void openApiPutsOneFailureOnEveryBill() {
        DynamicObject reversed = bill(0L, attFile(3101L, "1", null), row(ANNUAL, "2026-12-05", "2026-12-01", 1));
        DynamicObject good = bill(0L, attFile(3102L, "1", null), row(ANNUAL, "2026-12-02", "2026-12-02", 1));
        Map<DynamicObject, List<String>> messages = run("save", option("wtc_wtabm_openapi", "1"), new VaApplyOp(), reversed, good);
        assertEquals(List.of(List.of(REVERSED), List.of(REVERSED)), List.copyOf(messages.values()));
    }

    /**
     * Parents 4100 (already changed) and 4200 (cancelled) are saved first. Change bills that point
     * at them are refused with one message each, while first still gets its applytime of 1.0
     * computed.
     */
    @Test
    void changeBillOfChangedOrCancelledParentIsRefused() {
        DynamicObject changed = bill(4100L, attFile(4101L, "1", null));
        changed.set("ishavechange", true);
        DynamicObject cancelled = bill(4200L, attFile(4101L, "1", null));
        cancelled.set("isnotleave", true);
        save("wtabm_vaapply", changed, cancelled);
        DynamicObject first = changeBill(0L, attFile(4101L, "1", null), 4100L);
        DynamicObject second = changeBill(0L, attFile(4101L, "1", null), 4200L);
        Map<DynamicObject, List<String>> messages = run("save", option(), new VaApplyOp(), first, second);
        assertEquals(List.of(List.of("Error: 该单据已发生变更，不能再次变更。"), List.of("Error: 不能变更已销假的数据。")), List.copyOf(messages.values()));
        assertEquals(new BigDecimal("1.0"), first.get("applytime"));
    }

    /**
     * Unreturned frozen quota for bill 5100 blocks the delete. Setting returned on the same
     * object, without saving it again, is expected to let the second run pass.
     */
    @Test
    void deleteIsRefusedUntilTheFrozenQuotaIsReturned() {
        DynamicObject frozen = entity("wtp_quotafrozen", 51L, "billid", 5100L, "returned", false);
        save("wtp_quotafrozen", frozen);
        DynamicObject saved = bill(5100L, attFile(5101L, "1", null));
        assertEquals(List.of("Error: 存在冻结定额未返还，请稍后再试。"), run("delete", option(), new VaDeleteCheckValidator(), saved).get(saved));
        frozen.set("returned", true);
        assertEquals(List.of(), run("delete", option(), new VaDeleteCheckValidator(), saved).get(saved));
    }
}
