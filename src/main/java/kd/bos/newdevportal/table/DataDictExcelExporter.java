/*
 * Exports a data dictionary for the selected developer-portal apps as one spreadsheet per business
 * cloud, bundles the spreadsheets into one zip in the temporary file cache, and returns the zip's
 * URL. The constructor loads the selected app rows once, and the later lookups for distinct
 * clouds, a cloud's apps, and an app with its extensions all filter that in-memory list. For each
 * cloud, setTableInfo gathers apps, entities and tables into maps keyed by directory row number.
 * It then writes one sheet per entity through buildTableInfo and buildTableTitle, and writes the
 * directory sheet last through buildHomeDic, which links to rows that the entity sheets recorded.
 * Progress goes to the export task as percentages inside each cloud's share of 0–100.
 */
package kd.bos.newdevportal.table;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.dbversion.IndustryVersionInfo;
import kd.bos.entity.DBVersion;
import kd.bos.entity.EntityObjectReader;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.dbversion.IndustryVersionServiceHelper;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * @description 数据字典导出
 */
public class DataDictExcelExporter {

    /**
     * Records workbook write failures in exportExcelByCloud and table description rows that fail
     * to parse in setTableInfo.
     */
    private static final Log log = LogFactory.getLog(DataDictExcelExporter.class);
    // 当前选中的所有应用
    private DynamicObjectCollection allSelectedCloudApps;
    // 业务版本号
    private String bizVersion;
    // 文件名，包括版本号+日期时间
    String fileNameNoExt;
    // 业务应用ID
    private List<String> appIds;
    /**
     * Receives progress percentages and messages; setTableInfo reports at fixed fractions of each
     * cloud's share and once per table.
     */
    private DataDictExportTask task;
    // 平台产品编号
    public static final String COSMIC_BOS = "cosmic_bos";
    //行业编码开头
    public static final String CCS_PREFIX="constellation_";

    /**
     * These are the aliases in the constructor's select list, and they are read back from
     * allSelectedCloudApps rows, so a rename must change both places.
     */
    private static final String FIELD_NAME_CLOUD_ID = "cloudId";
    private static final String FIELD_NAME_CLOUD_NAME = "cloudName";
    private static final String FIELD_NAME_CLOUD_NUMBER = "cloudNumber";
    private static final String FIELD_NAME_DBROUTE = "dbroute";
    private static final String FIELD_NAME_ENTITY_ID = "id";
    private static final String FIELD_NAME_ENTITY_NUMBER = "number";
    private static final String FIELD_NAME_ENTITY_NAME = "name";
    private static final String FIELD_NAME_APP_ID = "appId";
    private static final String FIELD_NAME_MASTER_ID = "masterid";
    private static final String FIELD_NAME_APP_NAME = "appName";
    private static final String FIELD_NAME_APP_NUMBER = "appNumber";
    private static final String FIELD_NAME_ENTITY_DENTITYID = "dentityid";
    private static final String FIELD_NAME_ENTITY_TABLENAME = "tablename";
    private static final String FIELD_NAME_ENTITY_PKFIELDNAME = "pkfieldname";
    private static final String FIELD_NAME_ENTITY_PKFIELDTYPE = "pkfieldtype";
    private static final String FIELD_NAME_ENTITY_MODELTYPE = "modeltype";

    // 自定义控件默认的表名
    private static final String DEFAULT_TABLE_NAME = "t_isv_xxx";
    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this class.
     */
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";


    /**
     * Runs the app query and the version lookup immediately, so the exporter works from the app
     * rows and version as they were at construction; no later method rereads the app rows.
     */
    public DataDictExcelExporter(List<String> appIds, DataDictExportTask task) {
        // 待导出的业务应用
        this.appIds = appIds;
        this.task = task;

        // 按所选应用查询
        QFilter qIds = new QFilter(FIELD_NAME_ENTITY_ID, "in", this.appIds);
        // Only the apps whose ids were passed in are loaded; an extension app is included only if
        // its own id is in appIds.
        QFilter[] filters = {qIds};
        // Each row is one app that also carries its cloud's id, number and name, so later code
        // reads cloud and app values from the same flat row.
        String selectFields = "id as appId,masterid,number as appNumber,name as appName," +
                "bizcloud.id as cloudId,bizcloud.number as cloudNumber,bizcloud.name as cloudName," +
                FIELD_NAME_DBROUTE+", " + "inheritpath";
        // Ordering by cloud sequence and then app sequence sets the order in which clouds are
        // exported and apps are listed in each directory sheet.
        allSelectedCloudApps = QueryServiceHelper.query("bos_devportal_bizapp", selectFields, filters,
                "bizcloud.sequence asc, sequence asc");

        this.bizVersion = getBizVersion();
        // The timestamp has one-second resolution and, together with the version, makes the zip
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String currDateTime = dateFormat.format(new Date());
        // %1$s takes the business version and %2$s the timestamp; packageCloudZip uses this name
        // for the final zip.
        this.fileNameNoExt = String.format(ResManager.loadKDString("金蝶云苍穹%1$s数据字典导出_%2$s", "DataDictExcelExporter_1", BOS_DEVPORTAL_NEW_PLUGIN), bizVersion, currDateTime);
    }

    // 导出所选应用下所有的数据对象excel文件，这里会创建每个云一个压缩包，即创建每一个excel
    public String exportExcel() throws IOException {
        // 待导出的云
        List<DynamicObject> clouds = getDistinctClouds();
        // Holds one cache URL per cloud, in cloud order; with no clouds the loop does not run and
        // packageCloudZip receives an empty array.
        List<String> urls = new ArrayList<>(clouds.size());
        //导出Excel
        for (int i = 0; i < clouds.size(); i++) {
            // Each cloud gets an equal share of the 0–100 progress range, starting at step * i but
            // never below 5. With 4 clouds, step is 25 and the starts are 5, 25, 50 and 75.
            double step = 100.0 / clouds.size();
            double start = Math.max(step * i, 5);
            DynamicObject cloud = clouds.get(i);
            // 创建云下excel及压缩包
            String url = exportExcelByCloud(cloud, start, step);
            // URLs are collected in cloud order for compression.
            urls.add(url);
        }
        // Compresses the per-cloud spreadsheets into one zip named after fileNameNoExt; the caller
        // receives the zip's URL.
        return packageCloudZip(urls.toArray(new String[0]));
    }

    // 导出单个云excel，并返回文件的URL
    public String exportExcelByCloud(DynamicObject cloud, double start, double step) throws IOException {
        // Stays empty only if packageExcelZip returns an empty value; an upload failure throws
        // instead.
        String zipUrl = "";
        log.debug("exportExcel begin ==============================");
        ByteArrayInputStream stream = null;
        // The workbook is serialized into memory and copied to a byte array stream that outlives
        // both try blocks, so the upload below no longer needs the workbook.
        try (ByteArrayOutputStream fileOut = new ByteArrayOutputStream()) {
            try (SXSSFWorkbook workbook = createExcelByCloud(cloud, start, step)) {
                workbook.write(fileOut);
                byte[] bytes = fileOut.toByteArray();
                stream = new ByteArrayInputStream(bytes);
                // dispose deletes the temporary files that SXSSF keeps for flushed rows; it runs
                // after write because write still reads them.
                workbook.dispose();
            }
        } catch (IOException e) {
            // A write failure is logged, not thrown, and the upload step below runs either way.
            log.error(e);
        }
        String cloudName = cloud.getString(FIELD_NAME_CLOUD_NAME);
        try {
            zipUrl = packageExcelZip(cloudName, stream);
        } catch (Exception ex) {
            // Any upload failure is rethrown as a KDException whose error code carries the cloud
            // name, which shows the caller which cloud failed.
            throw new KDException(ex, new ErrorCode("DataDicUploadCloudExcelError", String.format("cloud name:%s", cloudName)));
        }
        if (stream != null) {
            stream.close();
        }
        log.debug("exportExcel ending =============================");
        return zipUrl;
    }

    // 将已经生成的excel保存到临时文件缓存，并返回文件的URL
    private String packageExcelZip(String fileName, ByteArrayInputStream stream) throws IOException {
        // The cached entry is named after the cloud with an .xlsx extension.
        String zipFileName = String.format("%s.xlsx", fileName);
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (BufferedInputStream in = new BufferedInputStream(stream)) {
            // 默认保存2小时
            final int saveTime = 60 * 60 * 2;
            // saveAsUrl reads the buffered stream and returns the URL that exportExcel later
            // passes to compress; closing the buffered stream in the try block also closes the
            // byte array stream under it.
            return tempFileCache.saveAsUrl(zipFileName, in, saveTime);
        }
    }

    // 建立多个云的压缩包，即把导出每个云的excel的URL集合加入一个压缩包
    private String packageCloudZip(String[] cloudUrls) {
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        String zipFileName = String.format("%s.zip", fileNameNoExt);
        // The zip uses the same lifetime as each per-cloud file, 60 * 60 * 2 = 7200 seconds.
        return tempFileCache.compress(zipFileName, cloudUrls, 60 * 60 * 2);
    }

    // 获取一个云下excel文件
    private SXSSFWorkbook createExcelByCloud(DynamicObject cloud, double start, double step) {
        //创建一个Excel文件
        SXSSFWorkbook workbook = new SXSSFWorkbook();
        // The directory sheet is created before any entity sheet, so it is the first tab;
        // buildTableTitle loads the same resource key to build its back-link target.
        SXSSFSheet sheet = workbook.createSheet(ResManager.loadKDString("表目录", "DataDictExcelExporter_0", BOS_DEVPORTAL_NEW_PLUGIN));
        // Indexes are zero-based: the title spans B2:H2, and Excel rows 4 and 5 pair a label
        // merged over B–E with a value merged over F–G. Column A stays empty.
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 1, 7));
        sheet.addMergedRegion(new CellRangeAddress(3, 3, 1, 4));
        sheet.addMergedRegion(new CellRangeAddress(3, 3, 5, 6));
        sheet.addMergedRegion(new CellRangeAddress(4, 4, 1, 4));
        sheet.addMergedRegion(new CellRangeAddress(4, 4, 5, 6));

        // Row index 1, which is Excel row 2 and the target of every entity sheet's back link.
        Row titleRow = sheet.createRow(1);
        Cell titleCell = titleRow.createCell(1);
        titleCell.setCellValue(ResManager.loadKDString("金蝶云苍穹", "DataDictExcelExporter_2", BOS_DEVPORTAL_NEW_PLUGIN));
        CellStyle titleStyle = workbook.createCellStyle();
        Font titleFont = workbook.createFont();
        titleFont.setColor(IndexedColors.GREEN.getIndex());
        titleFont.setFontName("simsun");
        titleFont.setFontHeightInPoints((short) 26);
        titleStyle.setFont(titleFont);
        titleStyle.setAlignment(HorizontalAlignment.CENTER);
        titleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        titleCell.setCellStyle(titleStyle);

        Row versionRow = sheet.createRow(3);
        Cell versionCell = versionRow.createCell(1);
        versionCell.setCellValue(ResManager.loadKDString("系统版本：", "DataDictExcelExporter_3", BOS_DEVPORTAL_NEW_PLUGIN));
        Cell versionCell1 = versionRow.createCell(5);
        // Calls getBizVersion again instead of reading the bizVersion field, so the version
        // service is queried once more for each cloud.
        versionCell1.setCellValue(getBizVersion());

        CellStyle versionStyle = workbook.createCellStyle();
        Font versionFont = workbook.createFont();
        versionFont.setFontName("simsun");
        versionFont.setFontHeightInPoints((short) 10);
        versionStyle.setAlignment(HorizontalAlignment.LEFT);
        versionStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
        versionStyle.setFont(versionFont);
        versionCell.setCellStyle(versionStyle);
        versionCell1.setCellStyle(versionStyle);

        Row dateRow = sheet.createRow(4);
        Cell dateCell = dateRow.createCell(1);
        dateCell.setCellValue(ResManager.loadKDString("文档生成日期：", "DataDictExcelExporter_4", BOS_DEVPORTAL_NEW_PLUGIN));
        Cell dateCell1 = dateRow.createCell(5);
        // Only the date is shown here, while the file name carries the full timestamp.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        dateCell1.setCellValue(date);
        dateCell.setCellStyle(versionStyle);
        dateCell1.setCellStyle(versionStyle);

        // Header row index 5 (Excel row 6) names the seven directory columns B–H; buildHomeDic
        // writes data from index 6 on, in the same column order.
        Row headerRow = sheet.createRow(5);
        // 字体样式
        Font headerFont = workbook.createFont();
        headerFont.setFontName("simsun");
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        headerFont.setFontHeightInPoints((short) 10);

        // An XSSF style is needed here because only it accepts an RGB XSSFColor fill; the plain
        // CellStyle takes indexed colours.
        XSSFCellStyle headerCellStyle = workbook.getXSSFWorkbook().createCellStyle();
        headerCellStyle.setAlignment(HorizontalAlignment.LEFT);
        // XSSFColor takes RGB as signed bytes, so channel values above 127 are written as negative
        // numbers.
        byte[] colorRgb = {-90, -90, -90};
        headerCellStyle.setFillForegroundColor(new XSSFColor(colorRgb));
        headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerCellStyle.setFont(headerFont);

        Cell headerCell = headerRow.createCell(1);
        headerCell.setCellValue(ResManager.loadKDString("编号", "DataDictExcelExporter_8", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(2);
        headerCell.setCellValue(ResManager.loadKDString("云", "DataDictExcelExporter_9", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(3);
        headerCell.setCellValue(ResManager.loadKDString("应用", "DataDictExcelExporter_10", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(4);
        headerCell.setCellValue(ResManager.loadKDString("业务对象", "DataDictExcelExporter_11", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(5);
        headerCell.setCellValue(ResManager.loadKDString("表名", "DataDictExcelExporter_12", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(6);
        headerCell.setCellValue(ResManager.loadKDString("数据表名", "DataDictExcelExporter_13", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(7);
        headerCell.setCellValue(ResManager.loadKDString("关联表", "DataDictExcelExporter_14", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);

        // setTableInfo also creates every entity sheet, so those tabs follow this directory tab.
        setTableInfo(workbook, sheet, cloud, start, step);
        return workbook;
    }

    /**
     * Works in two passes. First it walks the cloud's apps, entities and tables, gives each
     * directory row a 1-based key in countSize, and stores each column's value in a map under that
     * key. Then it writes the entity sheets and the directory. The maps are sparse: a cloud row
     * has only a cloud name, an app row only an app name, and a table row has entity, table name,
     * sheet and table code.
     */
    private void setTableInfo(SXSSFWorkbook workbook, SXSSFSheet sheet, DynamicObject cloudObject, double start, double step) {
        // 当前要导出的云
        List<DynamicObject> clouds = Collections.singletonList(cloudObject);
        // Every Integer-keyed map here uses the countSize directory key; the String-keyed maps use
        // an entity number, sheet name or table code.
        Map<Integer, String> seqs = new HashMap<>(16);
        Map<Integer, String> cloudNames = new HashMap<>(clouds.size());
        Map<Integer, String> appNames = new HashMap<>(16);
        Map<Integer, String> entityNames = new HashMap<>(16);
        Map<String, String> entitiesMap = new HashMap<>(16);
        Map<Integer, String> tableNames = new HashMap<>(16);
        Map<Integer, String> tableIds = new HashMap<>(16);
        Map<String, Integer> assTabSort = new HashMap<>(16);
        Map<Integer, String> assTables = new HashMap<>(16);
        Map<String, List<DesignerTable>> tablesInfoMap = new HashMap<>(16);
        Map<Integer, String> sheetNames = new HashMap<>(16);
        String cloudName = cloudObject.getString(FIELD_NAME_CLOUD_NAME);
        // seq is the visible number of cloud, app and entity rows, and countSize counts every
        // directory row. The two drift apart because an entity's later tables take a row but no
        // number.
        int seq = 0;
        int countSize = 0;
        // Gathering starts at 0.15 of the cloud's share. Apps then spread over 0.15–0.75, sheet
        // writing starts at 0.75 and the directory at 0.85.
        task.feedbackProgress((int) (start + 0.15 * step), String.format(ResManager.loadKDString("构建%s数据信息", "DataDictExcelExporter_17", BOS_DEVPORTAL_NEW_PLUGIN), cloudName), null);
        // 构建所有数据
        for (DynamicObject cloud : clouds) {
            // The cloud row takes key 1 and number 1, because the loop runs once with counters at
            // zero.
            seq++;
            countSize++;
            seqs.put(countSize, String.valueOf(seq));
            cloudNames.put(countSize, cloud.getString(FIELD_NAME_CLOUD_NAME));
            // 当前云下的应用
            List<DynamicObject> apps = getAppsByCloudId(cloudObject.getString(FIELD_NAME_CLOUD_ID));
            // apps lists this cloud's selected apps, extensions included; curStep counts only the
            // apps that reach a directory row and drives the progress interpolation below.
            int curStep = 0;
            for (DynamicObject app : apps) {
                String masterId = app.getString(FIELD_NAME_MASTER_ID);
                if (StringUtils.isNotBlank(masterId)) {
                    // 扩展应用随其主应用一起处理，跳过
                    continue;
                }
                // 应用ID,应用名字
                String appId = app.getString(FIELD_NAME_APP_ID);
                String appName = app.getString(FIELD_NAME_APP_NAME);
                // A null dbroute falls back to the sys route when the table provider is created.
                String dbRoute = app.getString(FIELD_NAME_DBROUTE);

                // Returns the app plus any selected app whose masterid is this app's id, so their
                // tables and entities are all listed under this one app row.
                List<String> appIds = getAppIdsBy(appId);
                // 获取应用及其扩展应用下所有表信息
                TableInfoProvider provider = TableInfoProvider.create(DBRoute.of(dbRoute == null ? "sys" : dbRoute));
                List<DesignerTable> tableInfos = provider.getTableInfoByAppId(appIds);
                // tableCount numbers tables across the whole app for progress messages, with
                // tableInfos.size() as the total.
                int tableCount = 1;
                // An app with no tables gets no directory row and does not advance curStep.
                if (tableInfos.isEmpty()) {
                    continue;
                }
                seq++;
                countSize++;
                seqs.put(countSize, String.valueOf(seq));
                appNames.put(countSize, appName);
                // Progress is interpolated by app position. With start 5, step 50, four apps and
                // curStep 1: (int)(5 + (0.15 + 0.6 * 1 / 4) * 50) = 20. apps.size() counts skipped
                // extension apps too, so this value can stop short of 0.75.
                int progress = (int) (start + ((0.15 + (0.6 * curStep) / apps.size()) * step));
                curStep++;

                // Inside one app, an entity whose name-number pair has already been seen is
                // skipped, so it gets only one sheet and one set of directory rows.
                Set<String> existsEntities = new HashSet<>(16);
                List<DynamicObject> entities = getEntitiesByApp(appIds);

                //该应用产生实体表信息
                for (DynamicObject entity : entities) {
                    String entityNumber = entity.getString(FIELD_NAME_ENTITY_NUMBER);
                    String entityName = entity.getString(FIELD_NAME_ENTITY_NAME);
                    // The name-number form is the basis of the sheet name and of the duplicate
                    // check.
                    String entityLongName = entityName + '-' + entityNumber;

                    // Tables are matched to an entity by owner entity number, ignoring case.
                    List<DesignerTable> tables = tableInfos.stream()
                            .filter(t -> entityNumber.equalsIgnoreCase(t.getOwnerEntityNum()))
                            .collect(Collectors.toList());
                    // An entity without tables or without a name gets no sheet; add returns false
                    // for a repeated name, which skips that entity as well.
                    if (tables.isEmpty() || StringUtils.isBlank(entityName) || !existsEntities.add(entityLongName)) {
                        continue;
                    }
                    //sheet名长度不超过31,且不能含特殊字符如:[]:*?/\
                    if (entityLongName.length() > 31) {
                        // A name longer than 31 characters keeps only its first 30; for example, a
                        // 40-character name becomes 30 characters.
                        entityLongName = StringUtils.substring(entityLongName, 0, 30);
                    }
                    String nameReg = "(\\*|/|:|\\\\|\\[|\\]|\\?)";
                    // Each of * / : \ [ ] ? becomes an underscore, so A/B becomes A_B.
                    String sheetName = entityLongName.replaceAll(nameReg, "_");
                    // entitiesMap lets buildTableInfo link base-data fields to the sheet of the
                    // referenced entity; tablesInfoMap holds the tables that sheet will list.
                    entitiesMap.put(entityNumber, sheetName);
                    tablesInfoMap.put(sheetName, tables);

                    // Only the entity's first listed table gets a visible number; its other tables
                    // leave the number cell empty.
                    boolean isFirst = true;
                    for (DesignerTable table : tables) {
                        // 排除自定义控件表
                        if (DEFAULT_TABLE_NAME.equalsIgnoreCase(table.getCode())) {
                            continue;
                        }
                        // tableCount++ advances only for tables that get a directory row, so it
                        // can finish below tableInfos.size().
                        task.feedbackProgress(progress, String.format(ResManager.loadKDString("构建信息：%1$s_%2$s_%3$s_%4$s(%5$s/%6$s)", "DataDictExcelExporter_29", BOS_DEVPORTAL_NEW_PLUGIN), cloud.getString(FIELD_NAME_CLOUD_NAME), appName, entityName, table.getCode(), tableCount++, tableInfos.size()), null);
                        countSize++;
                        if (isFirst) {
                            seq++;
                            seqs.put(countSize, String.valueOf(seq));
                            isFirst = false;
                        } else {
                            seqs.put(countSize, null);
                        }
                        tableNames.put(countSize, table.getName());
                        entityNames.put(countSize, entityName);
                        sheetNames.put(countSize, sheetName);
                        tableIds.put(countSize, table.getCode());
                        // assTabSort maps a table code back to its directory key so that
                        // related-table query results land on that row; if a code appears twice,
                        // the later row is kept.
                        assTabSort.put(table.getCode(), countSize);
                    }
                }
            }
        }
        //去查出关联表
        Collection<String> values = tableIds.values();
        // Every table code in the directory is looked up in the table description store with an IN
        // list.
        SqlBuilder extDataSql = new SqlBuilder();
        extDataSql.append("select ftablename, fdata from t_meta_tablediction where ");
        extDataSql.appendIn("ftablename", values.toArray());
        // With no table codes the query is skipped and the related-table column stays empty.
        assTables = values.isEmpty() ? new HashMap<>(10) : DB.query(DBRoute.meta, extDataSql, (rs) -> {
            Map<Integer, String> ext = new HashMap<>();
            while (rs.next()) {
                String tableName = rs.getString("ftablename");
                try {
                    String extData = rs.getString("fdata");
                    if (StringUtils.isNotBlank(extData)) {
                        // fdata is JSON, and its parenttable value becomes the related-table cell
                        // of that table's row. Any failure on a row, such as a missing
                        // parenttable, is logged, that row is skipped, and the loop continues.
                        Map<String, Object> data = SerializationUtils.fromJsonString(extData, Map.class);
                        Object ptable = data.get("parenttable");
                        Integer assSort = assTabSort.get(tableName);
                        ext.put(assSort, ptable.toString());
                    }
                } catch (Exception e) {
                    log.error("数据表描述查询失败:" + e.getMessage(), e);
                }
            }
            return ext;
        });
//      各表位置
        Map<String, Integer> tableHyperLinkMap = new HashMap<>();
        // These styles are created once and shared by every entity sheet in this workbook; they
        // are not created per cell.
        XSSFCellStyle titleHyperlinkCellStyle = createHyperlinkCellStyle(workbook);
        CreationHelper creationHelper = workbook.getCreationHelper();
        // 标题单元格样式
        CellStyle titleCellStyle = workbook.createCellStyle();
        Font rowFont = workbook.createFont();
        rowFont.setFontName("simsun");
        rowFont.setFontHeightInPoints((short) 10);
        titleCellStyle.setAlignment(HorizontalAlignment.LEFT);
        titleCellStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
        titleCellStyle.setFont(rowFont);
        // 表头单元格样式
        XSSFCellStyle headerCellStyle = workbook.getXSSFWorkbook().createCellStyle();
        Font headerFont = workbook.createFont();
        headerFont.setFontName("simsun");
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        headerFont.setFontHeightInPoints((short) 10);
        headerCellStyle.setAlignment(HorizontalAlignment.LEFT);
        byte[] headerColorRgb = {-90, -90, -90};
        headerCellStyle.setFillForegroundColor(new XSSFColor(headerColorRgb));
        headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerCellStyle.setFont(headerFont);
        // 数据行单元格样式
        XSSFCellStyle cellStyle = workbook.getXSSFWorkbook().createCellStyle();
        Font countFont = workbook.createFont();
        countFont.setFontName("simsun");
        countFont.setFontHeightInPoints((short) 10);
        cellStyle.setFont(countFont);
        cellStyle.setAlignment(HorizontalAlignment.LEFT);
        byte[] countColorRgb = {-14, -14, -14};
        cellStyle.setFillForegroundColor(new XSSFColor(countColorRgb));
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        // 超链接模板
        XSSFCellStyle hyperlinkCellStyle = createHyperlinkCellStyle(workbook);
        // This link style gets the data-row fill and is used for base-data remarks that link to
        // another entity sheet; the title link style above has no fill.
        hyperlinkCellStyle.setFillForegroundColor(new XSSFColor(countColorRgb));
        hyperlinkCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        //数据准备完成，构建表信息
        task.feedbackProgress((int) (start + 0.75 * step), String.format(ResManager.loadKDString("正在生成%s数据表信息", "DataDictExcelExporter_15", BOS_DEVPORTAL_NEW_PLUGIN), cloudName), null);
        // HashMap iteration sets the entity sheet order, not the app or entity order. This loop
        // must run before buildHomeDic, because buildTableTitle fills tableHyperLinkMap, which the
        // directory reads for its link targets.
        for (Map.Entry<String, List<DesignerTable>> info : tablesInfoMap.entrySet()) {
            String sheetName = info.getKey();
            buildTableInfo(workbook, sheetName, info.getValue(), tableHyperLinkMap,
                    entitiesMap, titleCellStyle, titleHyperlinkCellStyle,
                    headerCellStyle, cellStyle, hyperlinkCellStyle, creationHelper);
        }
        //构建目录信息
        task.feedbackProgress((int) (start + 0.85 * step), String.format(ResManager.loadKDString("正在生成%s表目录信息", "DataDictExcelExporter_16", BOS_DEVPORTAL_NEW_PLUGIN), cloudName), null);
        // countSize is now the total number of directory rows gathered above.
        buildHomeDic(workbook, sheet, countSize, seqs, cloudNames, appNames, entityNames, tableNames, tableIds, assTables, tableHyperLinkMap, sheetNames);
    }

    /**
     * Creates the sheet for one entity and writes its tables one below another: four title rows
     * from buildTableTitle, then one row per column. A table without columns is skipped entirely,
     * so it gets no title block and no link target.
     */
    private void buildTableInfo(SXSSFWorkbook workbook, String sheetName, List<DesignerTable> tables, Map<String, Integer> tableHyperLinkMap, Map<String, String> entitiesMap, CellStyle titleCellStyle, CellStyle titleHyperlinkCellStyle, CellStyle headerCellStyle, CellStyle cellStyle, CellStyle hyperlinkCellStyle, CreationHelper creationHelper) {
        //每个业务对象单独创建一个sheet
        SXSSFSheet sheet = workbook.createSheet(sheetName);
        //第1列预留
        sheet.setColumnWidth(1, 1280);
        // Widths are in 1/256 of a character, so 1280 is 5 characters: column B is 5 wide, C is 15
        // and K is 45.
        sheet.setColumnWidth(2, 1280 * 3);
        sheet.setColumnWidth(10, 1280 * 3 * 3);
        // firstRow is where the next title block starts and countRow is where column rows go. Both
        // advance by 4 plus the column count, so they are equal between tables. A 3-column table
        // starting at 0 uses rows 0–3 for titles and 4–6 for columns, and the next table starts at
        // 7.
        int firstRow = 0;
        int countRow = 0;
        for (DesignerTable table : tables) {
            List<DesignerColumn> cols = table.getCols();
            if (cols.isEmpty()) {
                continue;
            }
            // Returns the start of the next table, which is already past this table's column rows.
            firstRow = buildTableTitle(sheet, firstRow, table, tableHyperLinkMap, titleCellStyle, titleHyperlinkCellStyle, headerCellStyle, creationHelper);
            List<String> pkColumns = new ArrayList<>();
            // Every column named by a primary key constraint is marked yes in the primary-key
            // column.
            for (DesignerConstaint constaint : table.getConstaints()) {
                if (ConstaintType.Primary.equal(constaint.getConstaintType())) {
                    pkColumns.addAll(constaint.getRefCols());
                }
            }
            // 数据表字段信息列表
            int seq = 0;
            // Skips the four title rows that buildTableTitle just wrote.
            countRow = countRow + 4;
            for (DesignerColumn col : cols) {
                // The column number restarts at 1 for each table.
                seq++;
                //第一列留空，index起始为1
                Row row = sheet.createRow(countRow);
                // Cells run from B (index 1) to K (index 10), matching the ten headers that
                // buildTableTitle writes.
                for (int cellNum = 1; cellNum < 11; cellNum++) {
                    Cell cell = row.createCell(cellNum);
                    if (cellNum == 1) {
                        cell.setCellValue(seq);
                        cell.setCellStyle(cellStyle);
                    } else if (cellNum == 2) {
                        cell.setCellValue(col.getCode());
                        cell.setCellStyle(cellStyle);
                        cellStyle.setWrapText(false);
                    } else if (cellNum == 3) {
                        cell.setCellValue(col.getName());
                        cell.setCellStyle(cellStyle);
                    } else if (cellNum == 4) {
                        cell.setCellValue(col.getType());
                        cell.setCellStyle(cellStyle);
                    } else if (cellNum == 5) {
                        // Length and scale cells stay empty when the value is zero or less.
                        if (col.getLength() > 0) {
                            cell.setCellValue(col.getLength());
                        }
                        cell.setCellStyle(cellStyle);
                    } else if (cellNum == 6) {
                        if (col.getScale() > 0) {
                            cell.setCellValue(col.getScale());
                        }
                        cell.setCellStyle(cellStyle);
                    } else if (cellNum == 7) {
                        // The match against constraint columns is exact and case-sensitive.
                        if (pkColumns.contains(col.getCode())) {
                            cell.setCellValue(ResManager.loadKDString("是", "DataDictExcelExporter_18", BOS_DEVPORTAL_NEW_PLUGIN));
                        } else {
                            cell.setCellValue(ResManager.loadKDString("否", "DataDictExcelExporter_19", BOS_DEVPORTAL_NEW_PLUGIN));
                        }
                        cell.setCellStyle(cellStyle);
                    } else if (cellNum == 8) {
                        if (col.isNotnull()) {
                            cell.setCellValue(ResManager.loadKDString("是", "DataDictExcelExporter_18", BOS_DEVPORTAL_NEW_PLUGIN));
                        } else {
                            cell.setCellValue(ResManager.loadKDString("否", "DataDictExcelExporter_19", BOS_DEVPORTAL_NEW_PLUGIN));
                        }
                        cell.setCellStyle(cellStyle);
                    } else if (cellNum == 9) {
                        cell.setCellValue(col.getDefValue());
                        cell.setCellStyle(cellStyle);
                    } else {
                        // For a base-data field, the remark is read as holding the referenced
                        // entity number in its second space-separated word. It becomes a link only
                        // if that entity has a sheet in this same workbook.
                        String comment = col.getComment().getLocaleValue();
                        cell.setCellValue(comment);
                        if (col.isBase()) {
                            // 当前字段是基础资料
                            String entityNumber = comment.split(" ")[1];
                            if (entitiesMap.containsKey(entityNumber)) {
                                Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
                                // The sheet name is quoted in the reference so that names with
                                // spaces or punctuation still resolve.
                                hyperlink.setAddress(String.format("'%1$s'!A1", entitiesMap.get(entityNumber)));
                                cell.setHyperlink(hyperlink);
                                cell.setCellStyle(hyperlinkCellStyle);
                            } else {
                                cell.setCellStyle(cellStyle);
                            }
                        } else {
                            cellStyle.setWrapText(true);
                            cell.setCellStyle(cellStyle);
                        }
                    }
                }
                countRow++;
            }
        }
    }

    /**
     * Writes four rows from firstRow: a back link to the directory, the table name, the database
     * table name, and the ten column headers. It returns firstRow + 4 + column count, and records
     * the table name row for directory links.
     */
    private int buildTableTitle(SXSSFSheet entitySheet, int firstRow, DesignerTable table, Map<String, Integer> tableHyperLinkMap, CellStyle titleCellStyle, CellStyle titleHyperlinkCellStyle, CellStyle headerCellStyle, CreationHelper creationHelper) {
        //第1列预留
        entitySheet.addMergedRegion(new CellRangeAddress(firstRow + 1, firstRow + 1, 1, 3));
        // The table name row and the table code row each merge B–D for the label and E–F for the
        // value.
        entitySheet.addMergedRegion(new CellRangeAddress(firstRow + 1, firstRow + 1, 4, 5));
        entitySheet.addMergedRegion(new CellRangeAddress(firstRow + 2, firstRow + 2, 1, 3));
        entitySheet.addMergedRegion(new CellRangeAddress(firstRow + 2, firstRow + 2, 4, 5));

//		目录链接
        Row row = entitySheet.createRow(firstRow++);
        // The back link sits in column H of the block's first row.
        Cell homeLinkCell = row.createCell(7);
        homeLinkCell.setCellValue(ResManager.loadKDString("返回主目录", "DataDictExcelExporter_7", BOS_DEVPORTAL_NEW_PLUGIN));
        Hyperlink titleHyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
        String homeDic = ResManager.loadKDString("表目录", "DataDictExcelExporter_0", BOS_DEVPORTAL_NEW_PLUGIN);
        // A2 is the directory title row, at index 1 in createExcelByCloud.
        titleHyperlink.setAddress(String.format("'%s'!A2", homeDic));
        homeLinkCell.setHyperlink(titleHyperlink);
        homeLinkCell.setCellStyle(titleHyperlinkCellStyle);
//		表名
        Row row1 = entitySheet.createRow(firstRow++);
        Cell row1Cell = row1.createCell(1);
        row1Cell.setCellValue(ResManager.loadKDString("表名：", "DataDictExcelExporter_5", BOS_DEVPORTAL_NEW_PLUGIN));
        Cell row1Cell1 = row1.createCell(4);
        row1Cell1.setCellValue(table.getName());
        // 记录表名所在行，供目录超链接定位
        tableHyperLinkMap.put(table.getCode(), firstRow);
        row1Cell.setCellStyle(titleCellStyle);
        row1Cell1.setCellStyle(titleCellStyle);

//		数据库表名
        Row dataRow = entitySheet.createRow(firstRow++);
        Cell dataCell = dataRow.createCell(1);
        dataCell.setCellValue(ResManager.loadKDString("数据表名：", "DataDictExcelExporter_6", BOS_DEVPORTAL_NEW_PLUGIN));
        Cell dataCell1 = dataRow.createCell(4);
        dataCell1.setCellValue(table.getCode());
        dataCell.setCellStyle(titleCellStyle);
        dataCell1.setCellStyle(titleCellStyle);
//		数据表名数据表头
        Row headerRow = entitySheet.createRow(firstRow++);

        // These ten headers line up with the cell branches in buildTableInfo, from the number in B
        // to the remark in K.
        Cell headerCell = headerRow.createCell(1);
        headerCell.setCellValue(ResManager.loadKDString("编号", "DataDictExcelExporter_8", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(2);
        headerCell.setCellValue(ResManager.loadKDString("列名", "DataDictExcelExporter_20", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(3);
        headerCell.setCellValue(ResManager.loadKDString("列标题", "DataDictExcelExporter_21", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(4);
        headerCell.setCellValue(ResManager.loadKDString("类型", "DataDictExcelExporter_22", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(5);
        headerCell.setCellValue(ResManager.loadKDString("长度", "DataDictExcelExporter_23", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(6);
        headerCell.setCellValue(ResManager.loadKDString("精度", "DataDictExcelExporter_24", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(7);
        headerCell.setCellValue(ResManager.loadKDString("主键", "DataDictExcelExporter_25", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(8);
        headerCell.setCellValue(ResManager.loadKDString("非空", "DataDictExcelExporter_26", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(9);
        headerCell.setCellValue(ResManager.loadKDString("默认值", "DataDictExcelExporter_27", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);
        headerCell = headerRow.createCell(10);
        headerCell.setCellValue(ResManager.loadKDString("备注", "DataDictExcelExporter_28", BOS_DEVPORTAL_NEW_PLUGIN));
        headerCell.setCellStyle(headerCellStyle);

        // Reserves the rows for column data that buildTableInfo writes right after the header.
        firstRow = firstRow + table.getCols().size();
        return firstRow;
    }

    /**
     * Returns a new underlined blue style on each call, so a caller can set a fill on it without
     * changing other cells.
     */
    private static XSSFCellStyle createHyperlinkCellStyle(SXSSFWorkbook workbook) {
        XSSFCellStyle cellStyle = workbook.getXSSFWorkbook().createCellStyle();
        Font font = workbook.createFont();
        font.setFontName("Calibri");
        font.setFontHeightInPoints((short) 11);
        font.setUnderline(Font.U_SINGLE);
        font.setColor(IndexedColors.BLUE.getIndex());
        cellStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
        cellStyle.setFont(font);
        return cellStyle;
    }

    /**
     * Writes directory rows from index 6 (Excel row 7), one per key from 1 to countSize, and reads
     * each column from its map by that key. A key absent from a map yields null, which POI writes
     * as a blank cell.
     */
    private void buildHomeDic(SXSSFWorkbook workbook, SXSSFSheet sheet, int countSize
            , Map<Integer, String> seqs, Map<Integer, String> cloudNames, Map<Integer, String> appNames, Map<Integer, String> entityNames
            , Map<Integer, String> tableNames, Map<Integer, String> tableIds, Map<Integer, String> assTables
            , Map<String, Integer> tableHyperLinkMap, Map<Integer, String> sheetNames) {
        //第1列预留
        sheet.setColumnWidth(1, 1280);
        // countRow is the end bound: with 10 collected rows, indexes 6 to 15 are written.
        // countSize is then reused as the 1-based map key for each row.
        int countRow = countSize + 6;
        countSize = 0;

        // An SXSSF sheet must track columns before autoSizeColumn can measure them, and before
        // its rows are flushed. The true argument of autoSizeColumn also counts merged cells.
        sheet.trackAllColumnsForAutoSizing();
        for (int rowNum = 6; rowNum < countRow; rowNum++) {
            countSize++;
            // Each row has its own style, so the fill of one row does not reach the others.
            XSSFCellStyle cellStyle = workbook.getXSSFWorkbook().createCellStyle();
            Font countFont = workbook.createFont();
            countFont.setFontName("simsun");
            countFont.setFontHeightInPoints((short) 10);
            cellStyle.setFont(countFont);
            cellStyle.setAlignment(HorizontalAlignment.LEFT);
            Row row = sheet.createRow(rowNum);
            //第一列留空，index从1开始
            for (int cellNum = 1; cellNum < 8; cellNum++) {
                Cell cell = row.createCell(cellNum);
                if (cellNum == 1) {
                    // This is null for an entity's later tables, so only the numbered rows show a
                    // number.
                    cell.setCellValue(seqs.get(countSize));
                    cell.setCellStyle(cellStyle);
                } else if (cellNum == 2) {
                    String cloudName = cloudNames.get(countSize);
                    cell.setCellValue(cloudName);
                    if (StringUtils.isNotBlank(cloudName)) {
                        // Each row holds exactly one of a cloud, app or entity name, and all its
                        // cells share this style, so the fill set in whichever of these three
                        // branches applies becomes the fill of the whole row.
                        byte[] colorRgb = {-39, -39, -39};
                        cellStyle.setFillForegroundColor(new XSSFColor(colorRgb));
                        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    }
                    cell.setCellStyle(cellStyle);
                } else if (cellNum == 3) {
                    String appName = appNames.get(countSize);
                    if (StringUtils.isNotBlank(appName)) {
                        byte[] colorRgb = {-14, -14, -14};
                        cellStyle.setFillForegroundColor(new XSSFColor(colorRgb));
                        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    }
                    cell.setCellValue(appNames.get(countSize));
                    cell.setCellStyle(cellStyle);
                } else if (cellNum == 4) {
                    String entityName = entityNames.get(countSize);
                    if (StringUtils.isNotBlank(entityName)) {
                        byte[] colorRgb = {-21, -21, -21};
                        cellStyle.setFillForegroundColor(new XSSFColor(colorRgb));
                        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    }
                    cell.setCellValue(entityName);
                    cell.setCellStyle(cellStyle);
                } else if (cellNum == 5) {
                    String tableName = tableNames.get(countSize);
                    if (StringUtils.isNotBlank(tableName)) {
                        // position is the 1-based row recorded by buildTableTitle, and sheetNames
                        // gives the entity sheet for this key, so the link lands on the table's
                        // name row.
                        Integer position = tableHyperLinkMap.get(tableIds.get(countSize));
                        cell.setCellValue(tableNames.get(countSize));
                        XSSFCellStyle hyperlinkCellStyle = createHyperlinkCellStyle(workbook);
                        // A table with no columns is not on its entity's sheet, so it gets no link.
                        if (position != null) {
                            CreationHelper creationHelper = workbook.getCreationHelper();
                            Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
                            hyperlink.setAddress(String.format("'%1$s'!A%2$s", sheetNames.get(countSize), position));
                            cell.setHyperlink(hyperlink);
                        }
                        // The link style is new for each cell, so this fill leaves other links
                        // unchanged.
                        byte[] colorRgb = {-21, -21, -21};
                        hyperlinkCellStyle.setFillForegroundColor(new XSSFColor(colorRgb));
                        hyperlinkCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                        cell.setCellStyle(hyperlinkCellStyle);
                    } else {
                        cell.setCellStyle(cellStyle);
                    }
                } else if (cellNum == 6) {
                    cell.setCellValue(tableIds.get(countSize));
                    cell.setCellStyle(cellStyle);
                } else {
                    // Shows the parent table from the description data, or a blank cell when none
                    // was found.
                    cell.setCellValue(assTables.get(countSize));
                    cell.setCellStyle(cellStyle);
                }
            }
        }
        // Sizing runs after all rows exist; column B keeps the fixed width set above.
        sheet.autoSizeColumn(2, true);
        sheet.autoSizeColumn(3, true);
        sheet.autoSizeColumn(4, true);
        sheet.autoSizeColumn(5, true);
        sheet.autoSizeColumn(6, true);
        sheet.autoSizeColumn(7, true);
    }

    /**
     * Keeps the first app row of each cloud in query order, so clouds follow cloud sequence; rows
     * with no cloud id are dropped. Each call builds a new predicate, so each call starts with no
     * clouds seen.
     */
    List<DynamicObject> getDistinctClouds() {
        return allSelectedCloudApps.stream().filter(distinctByCloud(p -> p.getString(FIELD_NAME_CLOUD_ID))).collect(Collectors.toList());
    }

    // 去重复的云
    private <T> Predicate<T> distinctByCloud(Function<? super T, Object> cloudExtractor) {
        // putIfAbsent returns null only the first time an id is seen, which makes the predicate
        // true once per cloud.
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> {
            Object cloudId = cloudExtractor.apply(t);
            if (cloudId != null) {
                return map.putIfAbsent(cloudId, Boolean.TRUE) == null;
            }
            return false;
        };
    }

    // 获取当前云下所有应用
    List<DynamicObject> getAppsByCloudId(String cloudId) {
        // Cloud ids are compared ignoring case; a null id gives an empty list.
        return allSelectedCloudApps.stream()
                .filter(d -> cloudId != null && cloudId.equalsIgnoreCase(d.getString(FIELD_NAME_CLOUD_ID)))
                .collect(Collectors.toList());
    }

    List<String> getAppIdsBy(String appId) {
        // Returns the app plus every selected app whose masterid equals it, both compared ignoring
        // case, in query order. If app A and its extension E (masterid A) are both selected,
        // getAppIdsBy(A) returns [A, E].
        return allSelectedCloudApps.stream()
                .filter(d -> d.getString(FIELD_NAME_APP_ID).equalsIgnoreCase(appId) || d.getString(FIELD_NAME_MASTER_ID).equalsIgnoreCase(appId))
                .map(t -> t.getString(FIELD_NAME_APP_ID))
                .collect(Collectors.toList());
    }

    // 选择中应用对应的所有业务对象
    List<DynamicObject> getEntitiesByApp(List<String> appIds) {
        // The property list decides which fields the loaded entity objects carry; this class reads
        // only number and name.
        List<String> selectFields = new ArrayList<>(4);
        selectFields.add(FIELD_NAME_ENTITY_ID);
        selectFields.add(FIELD_NAME_ENTITY_NUMBER);
        selectFields.add(FIELD_NAME_ENTITY_NAME);
        selectFields.add(FIELD_NAME_ENTITY_DENTITYID);
        selectFields.add(FIELD_NAME_ENTITY_TABLENAME);
        selectFields.add(FIELD_NAME_ENTITY_PKFIELDNAME);
        selectFields.add(FIELD_NAME_ENTITY_PKFIELDTYPE);
        selectFields.add(FIELD_NAME_ENTITY_MODELTYPE);
        List<DynamicObject> entities = new ArrayList<>(16);
        // BillFormModel 和 BaseFormModel
        QFilter modelTypeFilter = new QFilter(FIELD_NAME_ENTITY_MODELTYPE, "in", Arrays.asList("BaseFormModel", "BillFormModel"));
        // Template entities are excluded alongside the model-type filter.
        QFilter isTemplateFilter = new QFilter("istemplate", "=", Boolean.FALSE);
        QFilter[] filters = {modelTypeFilter, isTemplateFilter};
        // 获取业务对象列表
        for (String id : appIds) {
            // Entities are loaded per app id and added in app order, and the map keys are dropped.
            Map<Object, DynamicObject> entityInfos = EntityObjectReader.loadEntityObjectsInApp(id, selectFields, filters);
            for (Map.Entry<Object, DynamicObject> entryItem : entityInfos.entrySet()) {
                DynamicObject entityInfo = entryItem.getValue();
                entities.add(entityInfo);
            }
        }
        return entities;
    }

    // 获取业务产品版本
    String getBizVersion() {
        // Builds "V" followed by the versions of every product whose number starts with
        // constellation_, joined in the order the service returns them. With none, it uses the
        // cosmic_bos version; if that is empty too, it uses DBVersion.getVer(). Two industry
        // products with versions a and b give "Vab".
        List<IndustryVersionInfo> versions = IndustryVersionServiceHelper.getVersionInfos();
        String bosVer = "";
        StringBuilder bizVer = new StringBuilder("V");
        for (IndustryVersionInfo version : versions) {
            if (COSMIC_BOS.equals(version.getProductNumber())) {
                bosVer = version.getVersion();
            } else if (version.getProductNumber().startsWith(CCS_PREFIX)) {
                bizVer.append(version.getVersion());
            }
        }
        // A length of 1 means only the "V" prefix is present, so no industry version was found.
        if (bizVer.length() == 1) {
            if (bosVer.length() > 0) {
                bizVer.append(bosVer);
            } else {
                bizVer.append(DBVersion.getVer());
            }
        }
        return bizVer.toString();
    }

}
