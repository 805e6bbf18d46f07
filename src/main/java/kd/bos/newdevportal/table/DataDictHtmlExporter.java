/*
 * Builds the data dictionary as one HTML page, stores it in the temp file cache and returns its
 * URL. exportHtml walks the distinct clouds, and collectCloud gathers each master app's entities
 * with their tables, reporting progress to the task and giving each entity an anchor. buildHtml
 * then writes a directory table and a body with cloud, app and entity headings and one table per
 * data table, joining in parent tables from the table dictionary. Cloud, app, entity and version
 * look-ups go through a DataDictExcelExporter built for the same apps and task.
 */
package kd.bos.newdevportal.table;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

/**
 * @description 数据字典导出为一个HTML文件：按云、应用（扩展应用随其主应用）列出业务对象的数据表及其列，
 * 开头为链接到各表的目录。应用、云、业务对象和版本的查询与Excel导出共用
 */
public class DataDictHtmlExporter {

    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
    // 自定义控件默认的表名
    private static final String DEFAULT_TABLE_NAME = "t_isv_xxx";

    // 共用其应用、云、业务对象及版本查询
    private final DataDictExcelExporter excelExporter;
    /**
     * Receives progress feedback; the same task is also handed to the Excel exporter.
     */
    private final DataDictExportTask task;

    // 一个业务对象及其要导出的表
    private static class EntityTables {
        private final String cloudName;
        private final String appName;
        private final String entityName;
        /**
         * Anchor e<n>, where n is the entity's position in the collected list; it is the h3 id and
         * the link target of basedata comments.
         */
        private final String anchor;
        private final List<DesignerTable> tables;

        EntityTables(String cloudName, String appName, String entityName, String anchor, List<DesignerTable> tables) {
            this.cloudName = cloudName;
            this.appName = appName;
            this.entityName = entityName;
            this.anchor = anchor;
            this.tables = tables;
        }
    }

    public DataDictHtmlExporter(List<String> appIds, DataDictExportTask task) {
        this.excelExporter = new DataDictExcelExporter(appIds, task);
        this.task = task;
    }

    // 导出所选应用的数据字典HTML，返回文件的URL
    public String exportHtml() throws IOException {
        // With no clouds, no entities are collected and the page holds only the directory header.
        List<DynamicObject> clouds = excelExporter.getDistinctClouds();
        List<EntityTables> entities = new ArrayList<>(16);
        // 业务对象编码 -> 锚点，基础资料列据此链接到所引用的业务对象
        Map<String, String> entityAnchors = new HashMap<>(16);
        for (int i = 0; i < clouds.size(); i++) {
            // 与Excel导出相同：每个云占0到100中相等的一段，起点不低于5
            double step = 100.0 / clouds.size();
            double start = Math.max(step * i, 5);
            collectCloud(clouds.get(i), start, step, entities, entityAnchors);
        }
        String html = buildHtml(entities, entityAnchors);
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // Bytes are UTF-8 to match the charset declared in the page head; the stream is closed
        // once saved.
        try (InputStream in = new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8))) {
            // 默认保存2小时
            return tempFileCache.saveAsUrl(String.format("%s.html", excelExporter.fileNameNoExt), in, 60 * 60 * 2);
        }
    }

    // 收集一个云下各应用的业务对象及其表
    private void collectCloud(DynamicObject cloud, double start, double step, List<EntityTables> entities, Map<String, String> entityAnchors) {
        String cloudName = cloud.getString("cloudName");
        // A cloud's first progress lies 15% into its step; with start 5 and step 50 that is 12.
        task.feedbackProgress((int) (start + 0.15 * step), String.format(ResManager.loadKDString("构建%s数据信息", "DataDictHtmlExporter_0", BOS_DEVPORTAL_NEW_PLUGIN), cloudName), null);
        List<DynamicObject> apps = excelExporter.getAppsByCloudId(cloud.getString("cloudId"));
        int curStep = 0;
        for (DynamicObject app : apps) {
            // 扩展应用随其主应用一起处理
            if (StringUtils.isNotBlank(app.getString("masterid"))) {
                continue;
            }
            String appName = app.getString("appName");
            String dbRoute = app.getString("dbroute");
            List<String> appIds = excelExporter.getAppIdsBy(app.getString("appId"));
            // A null dbroute falls back to the sys route.
            List<DesignerTable> tableInfos = TableInfoProvider.create(DBRoute.of(dbRoute == null ? "sys" : dbRoute)).getTableInfoByAppId(appIds);
            // Progress spreads 60% of the step across apps: with start 5, step 50, two apps and
            // curStep 1 it is 5 + (0.15 + 0.3) * 50 = 27. apps.size() counts skipped extension
            // apps too, while curStep only grows for master apps.
            int progress = (int) (start + ((0.15 + (0.6 * curStep) / apps.size()) * step));
            curStep++;
            int tableCount = 1;
            // Kept per app, so a name-number pair is taken once within an app.
            Set<String> existsEntities = new HashSet<>(16);
            for (DynamicObject entity : excelExporter.getEntitiesByApp(appIds)) {
                String entityNumber = entity.getString("number");
                String entityName = entity.getString("name");
                // 排除自定义控件表
                List<DesignerTable> tables = tableInfos.stream()
                        .filter(t -> entityNumber.equalsIgnoreCase(t.getOwnerEntityNum()))
                        .filter(t -> !DEFAULT_TABLE_NAME.equalsIgnoreCase(t.getCode()))
                        .collect(Collectors.toList());
                // An entity is skipped when none of its tables remain, when its name is blank, or
                // when its name-number pair was already added.
                if (tables.isEmpty() || StringUtils.isBlank(entityName) || !existsEntities.add(entityName + '-' + entityNumber)) {
                    continue;
                }
                for (DesignerTable table : tables) {
                    // tableCount runs across all entities of the app; the total is every table
                    // found for the app, excluded ones included.
                    task.feedbackProgress(progress, String.format(ResManager.loadKDString("构建信息：%1$s_%2$s_%3$s_%4$s(%5$s/%6$s)", "DataDictHtmlExporter_1", BOS_DEVPORTAL_NEW_PLUGIN), cloudName, appName, entityName, table.getCode(), tableCount++, tableInfos.size()), null);
                }
                // Anchor is taken before the add, giving e0, e1 and so on in collection order.
                String anchor = "e" + entities.size();
                // putIfAbsent keeps the first anchor when the same number turns up under another
                // app.
                entityAnchors.putIfAbsent(entityNumber, anchor);
                entities.add(new EntityTables(cloudName, appName, entityName, anchor, tables));
            }
        }
    }

    // 生成HTML：标题、版本、目录，然后按云、应用、业务对象列出各表
    private String buildHtml(List<EntityTables> entities, Map<String, String> entityAnchors) {
        String yes = ResManager.loadKDString("是", "DataDictHtmlExporter_2", BOS_DEVPORTAL_NEW_PLUGIN);
        String no = ResManager.loadKDString("否", "DataDictHtmlExporter_3", BOS_DEVPORTAL_NEW_PLUGIN);
        StringBuilder dir = new StringBuilder();
        StringBuilder body = new StringBuilder();
        dir.append("<table id=\"dir\">");
        appendRow(dir, "th", ResManager.loadKDString("编号", "DataDictHtmlExporter_4", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("云", "DataDictHtmlExporter_5", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("应用", "DataDictHtmlExporter_6", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("业务对象", "DataDictHtmlExporter_7", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("表名", "DataDictHtmlExporter_8", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("数据表名", "DataDictHtmlExporter_9", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("关联表", "DataDictHtmlExporter_24", BOS_DEVPORTAL_NEW_PLUGIN));
        // Parent tables are fetched once for all collected tables before any row is written.
        Map<String, String> parentTables = getParentTables(entities);
        String[] colHeaders = {ResManager.loadKDString("编号", "DataDictHtmlExporter_4", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("列名", "DataDictHtmlExporter_10", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("列标题", "DataDictHtmlExporter_11", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("类型", "DataDictHtmlExporter_12", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("长度", "DataDictHtmlExporter_13", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("精度", "DataDictHtmlExporter_14", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("主键", "DataDictHtmlExporter_15", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("非空", "DataDictHtmlExporter_16", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("默认值", "DataDictHtmlExporter_17", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("备注", "DataDictHtmlExporter_18", BOS_DEVPORTAL_NEW_PLUGIN)};
        String backToDir = ResManager.loadKDString("返回主目录", "DataDictHtmlExporter_19", BOS_DEVPORTAL_NEW_PLUGIN);
        // With one cloud, one app and one entity of two tables, seq gives 1 to the cloud row, 2 to
        // the app row, 3 to the first table row and nothing to the second.
        int seq = 0;
        int tableNo = 0;
        EntityTables last = null;
        for (EntityTables entity : entities) {
            // 云、应用变化时各占目录一行及正文一个标题
            boolean newCloud = last == null || !Objects.equals(entity.cloudName, last.cloudName);
            // Headings compare with the previous entity only, so entities of one cloud or app must
            // be adjacent, as collectCloud adds them.
            if (newCloud) {
                task.feedbackProgress(85, String.format(ResManager.loadKDString("正在生成%s数据表信息", "DataDictHtmlExporter_20", BOS_DEVPORTAL_NEW_PLUGIN), entity.cloudName), null);
                // Directory rows fill one column per level: cloud in the second, app in the third,
                // entity and table cells in the fourth to seventh.
                appendRow(dir, "td", String.valueOf(++seq), entity.cloudName, "", "", "", "", "");
                body.append("<h1>").append(escape(entity.cloudName)).append("</h1>");
            }
            // A new cloud always opens a new app heading, even when the app name repeats.
            if (newCloud || !Objects.equals(entity.appName, last.appName)) {
                appendRow(dir, "td", String.valueOf(++seq), "", entity.appName, "", "", "", "");
                body.append("<h2>").append(escape(entity.appName)).append("</h2>");
            }
            body.append("<h3 id=\"").append(entity.anchor).append("\">")
                    .append(escape(entity.entityName)).append("</h3>");
            boolean isFirst = true;
            for (DesignerTable table : entity.tables) {
                // Table anchors t0, t1 and so on count across the whole page, so they stay unique.
                // The row is built by hand because appendRow would escape the link in the table
                // name cell.
                String anchor = "t" + tableNo++;
                // 只有业务对象的第一张表有编号
                dir.append("<tr><td>").append(isFirst ? ++seq : "").append("</td><td></td><td></td><td>")
                        .append(escape(entity.entityName)).append("</td><td><a href=\"#").append(anchor).append("\">")
                        .append(escape(table.getName())).append("</a></td><td>").append(escape(table.getCode()))
                        .append("</td><td>").append(escape(parentTables.get(table.getCode()))).append("</td></tr>");
                isFirst = false;
                appendTable(body, table, anchor, colHeaders, backToDir, yes, no, entityAnchors);
            }
            last = entity;
        }
        dir.append("</table>");
        String title = ResManager.loadKDString("数据字典", "DataDictHtmlExporter_21", BOS_DEVPORTAL_NEW_PLUGIN);
        // The page head takes the file name as title, then the business version and today's date
        // as yyyy-MM-dd, followed by the directory and the body.
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(excelExporter.fileNameNoExt) + "</title>"
                + "<style>table{border-collapse:collapse}th,td{border:1px solid #a6a6a6;padding:2px 6px;text-align:left}"
                + "th{background:#a6a6a6;color:#fff}</style></head><body>"
                + "<h1>" + escape(title) + "</h1><p>"
                + escape(ResManager.loadKDString("系统版本：", "DataDictHtmlExporter_22", BOS_DEVPORTAL_NEW_PLUGIN)) + escape(excelExporter.getBizVersion()) + "<br>"
                + escape(ResManager.loadKDString("文档生成日期：", "DataDictHtmlExporter_23", BOS_DEVPORTAL_NEW_PLUGIN)) + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                + "</p>" + dir + body + "</body></html>";
    }

    // 各表的关联表（父表），取自表描述
    private static Map<String, String> getParentTables(List<EntityTables> entities) {
        // Codes of every collected table; with none, no query runs.
        Object[] codes = entities.stream().flatMap(e -> e.tables.stream()).map(DesignerTable::getCode).toArray();
        Map<String, String> parents = new HashMap<>(16);
        if (codes.length == 0) {
            return parents;
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select ftablename, fdata from t_meta_tablediction where ");
        // One IN clause covers all codes in a single query.
        sql.appendIn("ftablename", codes);
        return DB.query(DBRoute.meta, sql, rs -> {
            while (rs.next()) {
                String data = rs.getString("fdata");
                // fdata is JSON; a blank value or one without parenttable adds nothing, so such
                // tables show an empty related-table cell.
                Object parent = StringUtils.isBlank(data) ? null : SerializationUtils.fromJsonString(data, Map.class).get("parenttable");
                if (parent != null) {
                    parents.put(rs.getString("ftablename"), parent.toString());
                }
            }
            return parents;
        });
    }

    // 一张表：标题、数据表名和各列，主键列标为是，基础资料列的备注链接到所引用的业务对象
    private static void appendTable(StringBuilder body, DesignerTable table, String anchor, String[] colHeaders, String backToDir,
                                    String yes, String no, Map<String, String> entityAnchors) {
        // Columns of every primary constraint are gathered, so a composite key marks each of its
        // columns.
        List<String> pkColumns = new ArrayList<>();
        for (DesignerConstaint constaint : table.getConstaints()) {
            if (ConstaintType.Primary.equal(constaint.getConstaintType())) {
                pkColumns.addAll(constaint.getRefCols());
            }
        }
        body.append("<h4 id=\"").append(anchor).append("\">").append(escape(table.getName()))
                .append(" <a href=\"#dir\">").append(escape(backToDir)).append("</a></h4><p>")
                .append(escape(table.getCode())).append("</p><table>");
        appendRow(body, "th", colHeaders);
        int seq = 0;
        for (DesignerColumn col : table.getCols()) {
            String comment = col.getComment().getLocaleValue();
            String commentHtml = escape(comment);
            if (col.isBase()) {
                // The second space-separated word of a basedata column's comment is looked up as
                // an entity number; a comment "x demo_customer" links to that entity's h3 when it
                // was exported, otherwise the comment stays plain text.
                String target = entityAnchors.get(comment.split(" ")[1]);
                if (target != null) {
                    commentHtml = "<a href=\"#" + target + "\">" + commentHtml + "</a>";
                }
            }
            // Length and scale appear only when positive; the key and not-null cells show the
            // localized yes or no.
            body.append("<tr><td>").append(++seq).append("</td><td>").append(escape(col.getCode()))
                    .append("</td><td>").append(escape(col.getName())).append("</td><td>").append(escape(col.getType()))
                    .append("</td><td>").append(col.getLength() > 0 ? col.getLength() : "")
                    .append("</td><td>").append(col.getScale() > 0 ? col.getScale() : "")
                    .append("</td><td>").append(pkColumns.contains(col.getCode()) ? yes : no)
                    .append("</td><td>").append(col.isNotnull() ? yes : no)
                    .append("</td><td>").append(escape(col.getDefValue()))
                    .append("</td><td>").append(commentHtml).append("</td></tr>");
        }
        body.append("</table>");
    }

    /**
     * Every cell text is escaped, so no markup passes through this helper.
     */
    private static void appendRow(StringBuilder html, String cellTag, String... texts) {
        html.append("<tr>");
        for (String text : texts) {
            html.append('<').append(cellTag).append('>').append(escape(text)).append("</").append(cellTag).append('>');
        }
        html.append("</tr>");
    }

    private static String escape(String text) {
        // null becomes an empty string, giving empty cells for missing values.
        if (text == null) {
            return "";
        }
        // & is replaced first; done later it would turn the &lt; and similar entities just
        // produced into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
