/*
 * The start: plays the platform's part for each of the eight jobs. It makes a few bills and stored
 * rows, runs each job through OperationRunner and prints each bill's messages and the values the
 * validators wrote back. The builders are shared with the tests.
 */
package kd.wtc.wtabm.example;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static kd.bos.entity.operate.OperationRunner.run;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.opplugin.web.validate.VaDeleteCheckValidator;
import kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaDeleteCheckValidator;
import kd.wtc.wtabm.opplugin.web.validate.batchbill.BatchVaInfoValidator;
import kd.wtc.wtabm.opplugin.web.vaapply.VaApplyOp;
import kd.wtc.wtabm.opplugin.web.vaapply.batchbill.BatchVaApplySaveOp;

/**
 * Runs each job in turn from main. Every other member is a static builder or printer over
 * DynamicObject, which is built from an entity name, an id and name/value pairs.
 */
public class LeaveJobsExample {

    /**
     * Stored rows are saved before the bills that rely on them are run. Each bill gets its own id
     * so its messages can be told apart in the printout.
     */
    public static void main(String[] args) {
        DynamicObject annual = vaType(1L, "day");
        DynamicObject personal = vaType(2L, "hour");
        // Index 0 is left null and never read, so files[n] carries id 100 + n. Files 101 to 106
        // are all enabled ("1") with no start date.
        DynamicObject[] files = new DynamicObject[7];
        for (int i = 1; i < files.length; i++) {
            files[i] = attFile(100L + i, "1", null);
        }
        // The only quota row: file 101 has 3 usable days of the annual type (id 1). overQuota
        // below asks 4 annual days on the same file, and good asks 2.
        save("wtp_quotadetail", entity("wtp_quotadetail", 1L, "attfile", 101L, "vacationtype", 1L, "usable", new BigDecimal("3")));
        // A stored bill on file 102 covering 2026-11-10 to 2026-11-12. history below starts on
        // 2026-11-12, so the two inclusive ranges meet on that day.
        save("wtabm_vaapply", bill(9001L, files[2], row(annual, "2026-11-10", "2026-11-12", 3)));

        // 1. save and submit from the form
        DynamicObject good = bill(1L, files[1], row(annual, "2026-12-01", "2026-12-02", 2), row(personal, "2026-12-07", "2026-12-07", 0.5));
        // Same file as good, and its single day 2026-12-02 is the last day of good's annual row,
        // with both bills in the same run.
        DynamicObject overlap = bill(2L, files[1], row(annual, "2026-12-02", "2026-12-02", 1));
        // The row has no vacation type and no end date, so row() also leaves its unit null.
        DynamicObject noType = bill(3L, files[3], row(null, "2026-12-01", null, 1));
        // Built with its own disabled file ("0") rather than taken from files.
        DynamicObject discarded = bill(4L, attFile(104L, "0", null), row(annual, "2026-12-01", "2026-12-01", 1));
        DynamicObject noHand = bill(5L, files[5], row(personal, "2026-12-01", "2026-12-01", 1));
        // Only this bill has isneedhand set, so it differs from a plain one-day bill by that flag
        // alone.
        noHand.set("isneedhand", true);
        DynamicObject overQuota = bill(6L, files[1], row(annual, "2026-12-20", "2026-12-23", 4));
        // The listed fields are read back from each bill after the run. Values the operation
        // writes onto the bill therefore print next to its messages.
        print("1. save", run("save", option(), new VaApplyOp(), good, overlap, noType, discarded, noHand, overQuota), "vatime", "applytime", "unit", "startdate", "enddate");
        DynamicObject history = bill(7L, files[2], row(annual, "2026-11-12", "2026-11-13", 2));
        // File 107 starts on 2026-12-10, and the leave day 2026-12-01 falls before that start.
        DynamicObject early = bill(8L, attFile(107L, "1", date("2026-12-10")), row(annual, "2026-12-01", "2026-12-01", 1));
        print("1. submit", run("submit", option(), new VaApplyOp(), history, early), "applytime");

        // 2. import
        DynamicObject reversed = bill(11L, files[3], row(annual, "2026-12-05", "2026-12-01", 1));
        // The import option is the only difference from a form save. Bill 11 has its start after
        // its end, and bill 12 is an ordinary one-day bill.
        print("2. import", run("save", option("importtag_of_datasource", "1"), new VaApplyOp(), reversed, bill(12L, files[4], row(annual, "2026-12-01", "2026-12-01", 1))), "applytime");

        // 3. open API
        DynamicObject reversedApi = bill(21L, files[3], row(annual, "2026-12-05", "2026-12-01", 1));
        // The same reversed dates as in the import job, this time under the open API option. No
        // fields are printed.
        print("3. open API", run("save", option("wtc_wtabm_openapi", "1"), new VaApplyOp(), reversedApi, bill(22L, files[4], row(annual, "2026-12-10", "2026-12-10", 1))));

        // 4. change and cancel bills
        DynamicObject changedParent = bill(9002L, files[5], row(annual, "2026-10-01", "2026-10-01", 1));
        // Saved below as the stored parent 9002, which is flagged as already changed.
        changedParent.set("ishavechange", true);
        DynamicObject cancelledParent = bill(9003L, files[5], row(annual, "2026-10-02", "2026-10-02", 1));
        // Saved as the stored parent 9003, which is flagged isnotleave.
        cancelledParent.set("isnotleave", true);
        save("wtabm_vaapply", changedParent, cancelledParent);
        // The change bills point through parentid at 9002 and 9003, which were saved just before.
        print("4. change", run("save", option(), new VaApplyOp(), changeBill(31L, files[5], 9002L), changeBill(32L, files[5], 9003L)), "applytime");

        // 5. delete leave bills
        save("wtp_quotafrozen", entity("wtp_quotafrozen", 1L, "billid", 41L, "returned", false), entity("wtp_quotafrozen", 2L, "billid", 42L, "returned", true));
        // The frozen rows saved just before give bill 41 an unreturned row and bill 42 a returned
        // one. Both bills have no leave rows.
        print("5. delete", run("delete", option(), new VaDeleteCheckValidator(), bill(41L, files[1]), bill(42L, files[1])));

        // 6. delete batch leave applications
        save("wtp_quotafrozen", entity("wtp_quotafrozen", 3L, "billid", 511L, "returned", false));
        // The frozen row is keyed by batch row id 511, not by batch id 51. Batch 52's row 521 has
        // no frozen row at all.
        print("6. batch delete", run("delete", option(), new BatchVaDeleteCheckValidator(),
                batch(51L, batchRow(511L, files[1])), batch(52L, batchRow(521L, files[2]))));

        // 7. check batch leave info rows against a main batch
        DynamicObject main = batch(61L, batchRow(611L, files[6], sub(annual, "2026-12-14", "2026-12-15")));
        // The main batch travels serialized as Base64, together with the string "-1" as the
        // current row index.
        OperateOption infoOption = option("parentbillmodel", SerializationUtils.serializeToBase64(main), "entryCurrentRowIndex", "-1");
        // Three info rows: an ordinary one on file 103, a row on file 104 whose start is after its
        // end, and row 713, which meets the main batch.
        DynamicObject info = entity("wtabm_batchvainfo", 0L, "org", entity("bos_org", 1L), "entryentity", collection(
                infoRow(711L, files[3], annual, "2026-12-01", "2026-12-02"), infoRow(712L, files[4], personal, "2026-12-03", "2026-12-01"),
                infoRow(713L, files[6], annual, "2026-12-15", "2026-12-16")));
        print("7. batch info", run("check", infoOption, new BatchVaInfoValidator(), info));
        // Reads back the per-row fields, which hold whatever the check left on the info rows.
        printRows(info.getDynamicObjectCollection("entryentity"), "checksuccess", "vatimeday", "vatimehour", "owndate", "unit");

        // 8. save a batch leave application; the generated leave bills are saved
        DynamicObject newBatch = batch(81L, batchRow(811L, files[3], sub(annual, "2026-12-21", "2026-12-22")),
                batchRow(812L, files[4], sub(personal, "2026-12-21", "2026-12-21")));
        // Row 811 asks two annual days on file 103, and row 812 asks one personal day on file 104.
        print("8. batch save", run("save", option(), new BatchVaApplySaveOp(), newBatch));
        // Each batch row is printed first, followed by its sub-rows, so values written at both
        // levels show up.
        for (DynamicObject batchRow : newBatch.getDynamicObjectCollection("entryentity")) {
            printRows(List.of(batchRow), "applytime", "unit");
            printRows(batchRow.getDynamicObjectCollection("subentryentity"), "entryvatimeday", "entryvatimehour", "owndate", "entryunit");
        }
        // A second batch on file 103 for 2026-12-22, a day that row 811 of the first batch also
        // covers.
        print("8. batch save again", run("save", option(), new BatchVaApplySaveOp(), batch(82L, batchRow(821L, files[3], sub(annual, "2026-12-22", "2026-12-22")))));
    }

    /**
     * Takes name/value pairs, so an odd count runs past the end of the array and throws. appid is
     * set first, so a pair named appid replaces "wtabm".
     */
    public static OperateOption option(String... nameValues) {
        OperateOption option = new OperateOption();
        option.setVariableValue("appid", "wtabm");
        for (int i = 0; i < nameValues.length; i += 2) {
            option.setVariableValue(nameValues[i], nameValues[i + 1]);
        }
        return option;
    }

    /**
     * Pairs work as in option, with each name cast to String. id is set first, so a later "id"
     * pair overrides it.
     */
    public static DynamicObject entity(String entityName, long id, Object... nameValues) {
        DynamicObject dy = new DynamicObject(entityName);
        dy.set("id", id);
        for (int i = 0; i < nameValues.length; i += 2) {
            dy.set((String) nameValues[i], nameValues[i + 1]);
        }
        return dy;
    }

    public static DynamicObjectCollection collection(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    /**
     * Stores the objects through HRBaseServiceHelper for the given entity, so later queries in the
     * jobs can find them.
     */
    public static void save(String entityName, DynamicObject... dys) {
        new HRBaseServiceHelper(entityName).save(dys);
    }

    /**
     * Reads a yyyy-MM-dd text as midnight in the system zone, and passes null through as null.
     * values() converts back in the same zone, so the printout shows the same day.
     */
    public static Date date(String text) {
        return text == null ? null : Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static DynamicObject vaType(long id, String unit) {
        return entity("wtbd_vacationtype", id, "unit", unit);
    }

    /**
     * The number is "P" + id, e.g. "P103". The batch check puts this number in front of its
     * failure messages.
     */
    public static DynamicObject attFile(long id, String enable, Date startDate) {
        return entity("wtp_attfilebase", id, "number", "P" + id, "enable", enable, "startdate", startDate);
    }

    /**
     * A leave bill in status "A", as the form hands it over.
     */
    public static DynamicObject bill(long id, DynamicObject attFile, DynamicObject... rows) {
        return entity("wtabm_vaapply", id, "billstatus", "A", "org", entity("bos_org", 1L), "attfile", attFile,
                "entryentity", collection(rows));
    }

    /**
     * A leave row carrying the time the form computed: the same in days and, at 8 hours a day, in hours.
     */
    public static DynamicObject row(DynamicObject vaType, String start, String end, double days) {
        // Example: 0.5 days gives timeDay 0.5 and timeHour 4.0. The valid times are set equal to
        // the asked times.
        BigDecimal timeDay = BigDecimal.valueOf(days);
        BigDecimal timeHour = timeDay.multiply(BigDecimal.valueOf(8));
        return entity("entryentity", 0L, "entryvacationtype", vaType, "entrystartdate", date(start), "entryenddate", date(end),
                "entryunit", vaType == null ? null : vaType.getString("unit"), "entryvatimeday", timeDay, "entryvatimehour", timeHour,
                "entryvalidtimeday", timeDay, "entryvalidtimehour", timeHour);
    }

    public static DynamicObject changeBill(long id, DynamicObject attFile, long parentId) {
        // Builds a fresh annual type object rather than reusing the shared one, and always asks
        // one day on 2026-10-01.
        DynamicObject bill = bill(id, attFile, row(vaType(1L, "day"), "2026-10-01", "2026-10-01", 1));
        bill.set("isnotleave", true);
        bill.set("ischange", true);
        bill.set("parentid", parentId);
        return bill;
    }

    /**
     * The org is always 1 and the admin org always 2.
     */
    public static DynamicObject batch(long id, DynamicObject... rows) {
        return entity("wtabm_batchvaapply", id, "billstatus", "A", "org", entity("bos_org", 1L),
                "adminorg", entity("haos_adminorghr", 2L), "entryentity", collection(rows));
    }

    /**
     * The row id is the caller's, because the batch check uses each row id as the id of the leave
     * bill it builds.
     */
    public static DynamicObject batchRow(long id, DynamicObject attFile, DynamicObject... subRows) {
        return entity("entryentity", id, "attfile", attFile, "subentryentity", collection(subRows));
    }

    public static DynamicObject sub(DynamicObject vaType, String start, String end) {
        return entity("subentryentity", 0L, "entryvacationtype", vaType, "entrystartdate", date(start), "entryenddate", date(end));
    }

    public static DynamicObject infoRow(long id, DynamicObject attFile, DynamicObject vaType, String start, String end) {
        return entity("entryentity", id, "attfile", attFile, "vacationtype", vaType, "startdate", date(start), "enddate", date(end));
    }

    /**
     * Prints one line per bill in the map's order. An empty message list prints as OK.
     */
    private static void print(String job, Map<DynamicObject, List<String>> messages, String... fields) {
        System.out.println("== " + job);
        messages.forEach((bill, texts) -> System.out.println("  " + bill.getDataEntityType().getName() + " "
                + bill.getLong("id") + values(bill, fields) + " -> " + (texts.isEmpty() ? "OK" : texts)));
    }

    private static void printRows(List<DynamicObject> rows, String... fields) {
        rows.forEach(row -> System.out.println("    " + row.getDataEntityType().getName() + " " + row.getLong("id") + values(row, fields)));
    }

    /**
     * Dates print as local days in the system zone. Other values, null included, go through string
     * concatenation.
     */
    private static String values(DynamicObject dy, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            Object value = dy.get(field);
            text.append(' ').append(field).append('=').append(value instanceof Date
                    ? ((Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate() : value);
        }
        return text.toString();
    }
}
