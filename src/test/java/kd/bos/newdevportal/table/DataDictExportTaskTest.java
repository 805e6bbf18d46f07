/*
 * Tests for DataDictExportTask, covering format "1", a zip of workbooks, and format "2", an HTML
 * page. Each test runs the task on seeded sample data, either through runExport or through run
 * with chosen app ids. It then finds the output through the "url" in the task's custom data.
 * Workbooks are read with POI and the HTML with regular expressions, and both are flattened into
 * "|"-joined strings for comparison. The distributed lock is built with the same name pattern the
 * task uses, so a test can hold it to block an export or take it after a run to show it was
 * released.
 */
package kd.bos.newdevportal.table;

import static kd.bos.newdevportal.example.DevPortalExample.APP_ID;
import static kd.bos.newdevportal.example.DevPortalExample.CUSTOMER_ID;
import static kd.bos.newdevportal.example.DevPortalExample.ENTITY_ID;
import static kd.bos.newdevportal.example.DevPortalExample.EXT_APP_ID;
import static kd.bos.newdevportal.example.DevPortalExample.runExport;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.dlock.DLock;
import kd.bos.instance.Instance;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.newdevportal.example.DevPortalExample;
import kd.bos.schedule.executor.AbstractTask.Progress;
import kd.bos.servicehelper.ObjectStore;

class DataDictExportTaskTest {
    /**
     * Sheet name of the order entity, name-number, used to find its sheet and as the target of
     * directory links.
     */
    private static final String ORDER = "Order-demo_order";

    @BeforeEach
    void setUp() {
        DevPortalExample.seed();
        // Op logs are cleared so that each test sees only the entries of its own exports.
        AppUtils.getOpLogs().clear();
    }

    @Test
    void excelExportZipsOneWorkbookPerCloud() throws IOException {
        // a key column whose field's title differs from its column code
        EntityMetadata order = (EntityMetadata) MetadataDao.readMeta(ENTITY_ID, MetaCategory.Entity);
        // The column code fid differs from the title "Order ID", so the test can show that the
        // sheet lists both.
        TextField id = DevPortalExample.element(new TextField(), "f_id", "id", "Order ID", ENTITY_ID, 6);
        id.setFieldName("fid");
        order.getItems().add(id);
        MetadataDao.save(order);
        DataDictExportTask task = runExport("1");
        // Success and failure are stored as the strings "true" and "false".
        assertEquals("true", task.getCustomData().get("success"));
        assertNull(task.getCustomData().get("error"));
        Map<String, Workbook> books = books(task);
        // Every selected app belongs to Demo Cloud, so the zip holds a single workbook named after
        // that cloud.
        assertEquals(Set.of("Demo Cloud.xlsx"), books.keySet());
        Workbook wb = books.get("Demo Cloud.xlsx");
        assertEquals("表目录", wb.getSheetAt(0).getSheetName());
        // Numbers run across levels, and empty cells indent each level. Each table links to its
        // block on the entity sheet. The Items row has no number of its own and names its parent
        // table.
        assertEquals(List.of("1|Demo Cloud", "2||Sales", "3|||Order|Order{'" + ORDER + "'!A2}|t_demo_order",
                "|||Order|Items{'" + ORDER + "'!A10}|t_demo_orderentry|t_demo_order",
                "4|||Customer|Customer{'Customer-demo_customer'!A2}|t_demo_customer"), dir(wb));
        // Key columns are flagged 是 in the last two flag cells, and the Amount row ends with a
        // default of 0.
        assertEquals(List.of("表名：|||Order", "数据表名：|||t_demo_order", "1|fid|Order ID|BIGINT|||是|是",
                "2|fbillno|Bill No.|CHARACTER VARYING|30||否|是", "3|famount|Amount|NUMERIC|19|6|否|否|0",
                "表名：|||Items", "数据表名：|||t_demo_orderentry", "1|fentryid|fentryid|BIGINT|||是|是",
                "3|fqty|Quantity|NUMERIC|19|6|否|否"), rows(wb.getSheet(ORDER), 1, 2, 4, 5, 6, 9, 10, 12, 14));
        List<Progress> progress = task.getProgress();
        List<Integer> percents = progress.stream().map(Progress::percent).toList();
        // Percents must never decrease across the reported steps.
        assertEquals(percents.stream().sorted().toList(), percents);
        assertEquals("5 数据准备", text(progress.get(0)));
        // A per-table step names cloud, app, entity and table, with its position such as (2/3).
        assertTrue(progress.stream().anyMatch(p -> p.text().equals("构建信息：Demo Cloud_Sales_Order_t_demo_orderentry(2/3)")));
        assertEquals("90 Excel生成完成", text(progress.get(progress.size() - 1)));
        // One success log is written per export.
        assertEquals(List.of("bos_devp_tablelayout export 1 导出成功"), opLogs());
    }

    @Test
    void htmlExportListsTablesAndColumns() throws IOException {
        DataDictExportTask task = runExport("2");
        assertEquals("true", task.getCustomData().get("success"));
        assertTrue(file(task).toString().endsWith(".html"));
        String html = html(task);
        // Blank cells stay in the HTML rows, so the rows end with separators that the Excel rows
        // drop.
        assertTrue(htmlRows(html).containsAll(List.of("3|||Order|Order|t_demo_order|",
                "|||Order|Items|t_demo_orderentry|t_demo_order", "4|||Customer|Customer|t_demo_customer|",
                "2|fbillno|Bill No.|CHARACTER VARYING|30||否|是||", "1|fentryid|fentryid|BIGINT|||是|是||",
                "2|fname|Name|CHARACTER VARYING|50||否|否||")));
        // Table headings carry ids such as t1, and the table of contents links to them.
        assertTrue(html.contains("<a href=\"#t1\">Items</a>") && html.contains("<h4 id=\"t1\">Items "));
        assertEquals(List.of("bos_devp_tablelayout export 1 导出成功"), opLogs());
    }

    @Test
    void secondExportWhileOneRunsIsRefused() {
        // Holding the lock of the current account makes the export refuse to start: it reports
        // failure with an error text, no file url and a failure log.
        try (DLock running = lock(RequestContext.get().getAccountId())) {
            assertTrue(running.tryLock(0));
            DataDictExportTask task = runExport("1");
            assertEquals("false", task.getCustomData().get("success"));
            assertFalse(((String) task.getCustomData().get("error")).isBlank());
            assertNull(task.getCustomData().get("url"));
            assertEquals(List.of("bos_devp_tablelayout export 0 导出失败"), opLogs());
        }
    }

    @Test
    void exportLockIsPerAccountAndReleasedAfterwards() {
        // A lock held for another account does not block this account's export.
        try (DLock other = lock("another_account")) {
            assertTrue(other.tryLock(0));
            assertEquals("true", runExport("2").getCustomData().get("success"));
        }
        runExport("1");
        // After a finished run the lock can be taken again.
        try (DLock again = lock(RequestContext.get().getAccountId())) {
            assertTrue(again.tryLock(0), "the finished export still holds its lock");
        }
    }

    @Test
    void baseDataColumnLinksToReferencedEntity() throws IOException {
        Workbook wb = books(runExport("1")).values().iterator().next();
        // A base data column points to the referenced entity's sheet at A1.
        assertEquals("4|fcustomerid|Customer|BIGINT|||否|否||基础资料 demo_customer{'Customer-demo_customer'!A1}",
                row(wb.getSheet(ORDER), 7));
        assertNotNull(wb.getSheet("Customer-demo_customer"));
        String html = html(runExport("2"));
        // In HTML the link target is the id on the entity's heading.
        Matcher anchor = Pattern.compile("<h3 id=\"(\\w+)\">Customer</h3>").matcher(html);
        assertTrue(anchor.find());
        assertTrue(html.contains("<a href=\"#" + anchor.group(1) + "\">基础资料 demo_customer</a>"));
        // the referenced entity is not exported: plain text, no link
        wb = books(run("1", APP_ID)).values().iterator().next();
        assertEquals("4|fcustomerid|Customer|BIGINT|||否|否||基础资料 demo_customer", row(wb.getSheet(ORDER), 7));
        assertTrue(html(run("2", APP_ID)).contains("<td>基础资料 demo_customer</td>"));
    }

    @Test
    void extensionAppIsListedUnderItsMaster() throws IOException {
        // Rows of the extension app are folded into its master's section, so Customer appears
        // under Sales.
        List<String> dir = dir(books(runExport("1")).values().iterator().next());
        assertEquals("2||Sales", dir.get(1));
        assertTrue(dir.get(4).startsWith("4|||Customer|"));
        assertTrue(dir.stream().noneMatch(r -> r.contains("Sales extension")));
        String html = html(runExport("2"));
        assertFalse(html.contains("Sales extension"));
        assertTrue(html.indexOf("<h2>Sales</h2>") < html.indexOf(">Customer</h3>"));
        // selected without its master: no directory row, sheet or section of its own
        Workbook wb = books(run("1", EXT_APP_ID)).values().iterator().next();
        // Only the cloud row remains, and the directory sheet is the only sheet.
        assertEquals(List.of("1|Demo Cloud"), dir(wb));
        assertEquals(1, wb.getNumberOfSheets());
        assertFalse(html(run("2", EXT_APP_ID)).contains("Sales extension"));
    }

    @Test
    void appWithoutTablesInDatabaseIsLeftOut() throws IOException {
        String emptyApp = emptyApp();
        // An app whose table is missing from the database is dropped without making the export
        // fail.
        DataDictExportTask task = run("1", APP_ID, EXT_APP_ID, emptyApp);
        assertEquals("true", task.getCustomData().get("success"));
        Workbook wb = books(task).values().iterator().next();
        assertNull(wb.getSheet("Empty-demo_empty"));
        assertTrue(dir(wb).stream().noneMatch(r -> r.contains("Empty")), dir(wb).toString());
        String html = html(run("2", APP_ID, EXT_APP_ID, emptyApp));
        assertTrue(html.contains("t_demo_orderentry"));
        assertFalse(html.contains("Empty"));
    }

    @Test
    void relatedTableComesFromTableDescription() throws IOException {
        // a description without "parenttable" gives no related table
        DB.execute(DBRoute.meta, "insert into t_meta_tablediction (ftablename, fdata) values (?, ?)",
                "t_demo_customer", "{\"other\":\"x\"}");
        List<String> dir = dir(books(runExport("1")).values().iterator().next());
        assertEquals(List.of("3|||Order|Order{'" + ORDER + "'!A2}|t_demo_order",
                "|||Order|Items{'" + ORDER + "'!A10}|t_demo_orderentry|t_demo_order",
                "4|||Customer|Customer{'Customer-demo_customer'!A2}|t_demo_customer"), dir.subList(2, 5));
        assertTrue(htmlRows(html(runExport("2"))).containsAll(List.of("3|||Order|Order|t_demo_order|",
                "|||Order|Items|t_demo_orderentry|t_demo_order", "4|||Customer|Customer|t_demo_customer|")));
    }

    private static DataDictExportTask run(String format, String... appIds) {
        // Runs the task synchronously with the given app ids and format, so the result can be read
        // from the task's custom data right after.
        DataDictExportTask task = new DataDictExportTask();
        Map<String, Object> params = new HashMap<>();
        params.put("appIds", Arrays.asList(appIds));
        params.put("exportFormat", format);
        task.execute(RequestContext.get(), params);
        return task;
    }

    /** An app of the sample's cloud whose only entity's table is not in the database. */
    private static String emptyApp() {
        // Registers the app in cloud01 and a form record that points to it.
        ObjectStore.put("bos_devportal_bizapp", Map.of("id", "app_empty", "masterid", "", "number", "demo_empty",
                "name", "Empty app", "bizcloud", Map.of("id", "cloud01", "number", "demo_cloud", "name", "Demo Cloud",
                        "sequence", 1), "dbroute", "demo_app", "inheritpath", "", "sequence", 3));
        ObjectStore.put("bos_formmeta", Map.of("id", "empty01", "number", "demo_empty", "name", "Empty",
                "modeltype", "BaseFormModel", "bizappid", "app_empty", "istemplate", false));
        // The entity is copied from the customer but gets a table name that has no table.
        EntityMetadata meta = (EntityMetadata) MetadataDao.readMeta(CUSTOMER_ID, MetaCategory.Entity);
        meta.setId("empty01");
        meta.getRootEntity().setTableName("t_demo_missing");
        MetadataDao.save(meta);
        return "app_empty";
    }

    private static DLock lock(String account) {
        // Key is cluster_account_DataDictExportTask; tests rely on it matching the task's own lock
        // name.
        return DLock.create(String.format("%s_%s_%s", Instance.getClusterName(), account, "DataDictExportTask"));
    }

    private static Path file(DataDictExportTask task) {
        // The url is a file URI of the written export.
        return Paths.get(URI.create((String) task.getCustomData().get("url")));
    }

    private static String html(DataDictExportTask task) throws IOException {
        return Files.readString(file(task));
    }

    private static Map<String, Workbook> books(DataDictExportTask task) throws IOException {
        // LinkedHashMap keeps the zip's entry order; each entry is parsed while the zip is still
        // open.
        Map<String, Workbook> books = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(file(task).toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                books.put(entry.getName(), new XSSFWorkbook(zip.getInputStream(entry)));
            }
        }
        return books;
    }

    /** Cells 1..10 of a row, "|"-joined, a link as {address}, trailing blanks dropped. */
    private static String row(Sheet sheet, int index) {
        Row row = sheet.getRow(index);
        StringJoiner text = new StringJoiner("|");
        // Column 0 is skipped, and so is everything after column 10.
        for (int c = 1; c <= 10; c++) {
            Cell cell = row == null ? null : row.getCell(c);
            // Because + binds tighter than ?:, a null cell gives "" and any other cell gives its
            // text plus {address} when it has a link.
            text.add(cell == null ? "" : new DataFormatter().formatCellValue(cell)
                    + (cell.getHyperlink() == null ? "" : "{" + cell.getHyperlink().getAddress() + "}"));
        }
        // Trailing separators are stripped, so "1|fid|Order ID|BIGINT|||是|是|||" becomes
        // "1|fid|Order ID|BIGINT|||是|是".
        return text.toString().replaceAll("\\|+$", "");
    }

    private static List<String> rows(Sheet sheet, int... indexes) {
        return Arrays.stream(indexes).mapToObj(i -> row(sheet, i)).toList();
    }

    private static List<String> dir(Workbook wb) {
        Sheet sheet = wb.getSheet("表目录");
        List<String> rows = new ArrayList<>();
        // The first six rows are skipped; directory rows start at index 6 and run to the last row.
        for (int r = 6; r <= sheet.getLastRowNum(); r++) {
            rows.add(row(sheet, r));
        }
        return rows;
    }

    private static List<String> htmlRows(String html) {
        // The match is non-greedy and . does not cross line breaks, so each row must sit on one
        // line.
        Matcher m = Pattern.compile("<tr>(.*?)</tr>").matcher(html);
        List<String> rows = new ArrayList<>();
        while (m.find()) {
            // Cell boundaries become "|" and other tags are removed, so
            // "<td>1</td><td>fentryid</td>" becomes "1|fentryid".
            rows.add(m.group(1).replaceAll("</t[dh]><t[dh]>", "|").replaceAll("<[^>]+>", ""));
        }
        return rows;
    }

    private static String text(Progress p) {
        // Gives the form "90 Excel生成完成".
        return p.percent() + " " + p.text();
    }

    private static List<String> opLogs() {
        // Joins entity number, op key, result and description, such as "bos_devp_tablelayout
        // export 1 导出成功".
        return AppUtils.getOpLogs().stream()
                .map(l -> String.join(" ", l.entityNumber(), l.opKey(), l.result(), l.description())).toList();
    }
}
