/*
 * Builds DesignerTable descriptions for the business objects of one or more apps by joining form
 * metadata with the live database catalog. getTableInfoByAppId selects non-template base and bill
 * forms for each app. getTablesOfEntity reads each entity's metadata and groups its fields by
 * owning entity. For each distinct table name it calls readColumns and readPrimaryKey against the
 * route given to create. Metadata supplies titles and base-data links, and the database supplies
 * types, sizes, nullability, defaults and key columns.
 */
package kd.bos.newdevportal.table;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityObjectReader;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.orm.query.QFilter;

/**
 * @description 数据表信息：业务对象元数据中的表（主实体及有表名的分录），其列和主键取自应用所在库的information_schema
 */
public class TableInfoProvider {

    /**
     * Resource bundle id that ResManager uses to look up the localized base-data label.
     */
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";

    /**
     * Matches the table name regardless of case, only within the connection's current schema, and
     * orders rows by ordinal_position so columns keep their physical order. readColumns reads
     * numeric_precision_radix to tell decimal precision from binary precision.
     */
    private static final String COLUMNS_SQL = "select column_name, data_type, character_maximum_length, numeric_precision, " +
            "numeric_precision_radix, numeric_scale, is_nullable, column_default, remarks from information_schema.columns " +
            "where upper(table_name) = upper(?) and table_schema = current_schema order by ordinal_position";
    /**
     * Joins each constraint to its key columns on schema and constraint name, then keeps only the
     * primary key of the named table in the current schema. Rows are ordered by position within
     * the key.
     */
    private static final String PRIMARY_KEY_SQL = "select k.column_name from information_schema.table_constraints t " +
            "join information_schema.key_column_usage k on k.constraint_schema = t.constraint_schema and k.constraint_name = t.constraint_name " +
            "where t.constraint_type = 'PRIMARY KEY' and upper(t.table_name) = upper(?) and t.table_schema = current_schema " +
            "order by k.ordinal_position";

    // 应用所在库的路由
    private final DBRoute route;

    private TableInfoProvider(DBRoute route) {
        this.route = route;
    }

    /**
     * The route is stored and used for every later query, so each provider reads its catalog
     * through that one route.
     */
    public static TableInfoProvider create(DBRoute route) {
        return new TableInfoProvider(route);
    }

    // 获取所给应用下所有业务对象的表信息，业务对象的选取与导出一致
    public List<DesignerTable> getTableInfoByAppId(List<String> appIds) {
        // Only BaseFormModel and BillFormModel entities are selected, and templates are excluded.
        // The same filter pair is reused for every app.
        QFilter modelTypeFilter = new QFilter("modeltype", "in", Arrays.asList("BaseFormModel", "BillFormModel"));
        QFilter isTemplateFilter = new QFilter("istemplate", "=", Boolean.FALSE);
        QFilter[] filters = {modelTypeFilter, isTemplateFilter};
        List<DesignerTable> tables = new ArrayList<>(16);
        // This set is shared across the app loop, so an entity number already handled under an
        // earlier app is skipped in later apps.
        Set<String> entityNumbers = new HashSet<>(16);
        for (String appId : appIds) {
            // Only id and number are loaded. The map keys are ignored and each value is read for
            // those two properties.
            Map<Object, DynamicObject> entities = EntityObjectReader.loadEntityObjectsInApp(appId, Arrays.asList("id", "number"), filters);
            for (DynamicObject entity : entities.values()) {
                String number = entity.getString("number");
                // 同一业务对象只取一次
                if (entityNumbers.add(number)) {
                    tables.addAll(getTablesOfEntity(entity.getString("id"), number));
                }
            }
        }
        // Tables appear in app order, then in the loader's map iteration order, and within one
        // entity the main table comes first.
        return tables;
    }

    // 业务对象的表：主实体在前，其后为有表名的分录
    private List<DesignerTable> getTablesOfEntity(String entityId, String entityNumber) {
        List<DesignerTable> tables = new ArrayList<>(4);
        // When readMeta yields null, the entity contributes no tables.
        EntityMetadata meta = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
        if (meta == null) {
            return tables;
        }
        String rootId = meta.getRootEntity().getId();
        // 按所属实体归集字段，未设父级的字段属于主实体
        Map<String, List<Field<?>>> fieldsByEntity = new HashMap<>(8);
        for (EntityItem<?> item : meta.getItems()) {
            if (item instanceof Field) {
                // For example, a field with a blank parent id is filed under rootId and lands in
                // the main table. A field whose parent is an entry's id is filed under that entry
                // and joins the entry's table.
                String parentId = StringUtils.isBlank(item.getParentId()) ? rootId : item.getParentId();
                fieldsByEntity.computeIfAbsent(parentId, k -> new ArrayList<>()).add((Field<?>) item);
            }
        }
        // Holds the lowercase names seen so far. A later entity mapped to the same table in any
        // letter case is skipped, so the first entity in item order supplies the title and fields.
        Set<String> tableNames = new HashSet<>(4);
        for (EntityItem<?> item : meta.getItems()) {
            if (!(item instanceof Entity)) {
                continue;
            }
            String tableName = ((Entity<?>) item).getTableName();
            // The blank check runs first, so blank names never enter the set and never block a
            // later entity.
            if (StringUtils.isBlank(tableName) || !tableNames.add(tableName.toLowerCase(Locale.ROOT))) {
                continue;
            }
            // Without a title, the table name becomes the title.
            String title = StringUtils.isBlank(item.getName()) ? tableName : item.getName().toString();
            DesignerTable table = new DesignerTable(entityNumber, tableName, title);
            // An entity with no fields gets an empty list, so every column then uses its code as
            // its title.
            List<Field<?>> fields = fieldsByEntity.getOrDefault(item.getId(), new ArrayList<>());
            // The columns are queried before the existence check below; an empty result means the
            // current schema has no such table.
            table.getCols().addAll(readColumns(tableName, fields));
            // 数据库中没有的表不列出
            if (table.getCols().isEmpty()) {
                continue;
            }
            // The primary key is read only for tables that exist. A table without one gets no
            // constraint instead of an empty one.
            List<String> pkCols = readPrimaryKey(tableName);
            if (!pkCols.isEmpty()) {
                table.getConstaints().add(new DesignerConstaint(ConstaintType.Primary, pkCols));
            }
            tables.add(table);
        }
        return tables;
    }

    // 从数据库读取表的列，标题取自绑定该列的字段，没有则为列名
    private List<DesignerColumn> readColumns(String tableName, List<Field<?>> fields) {
        // One parameter feeds the single placeholder in COLUMNS_SQL; readPrimaryKey builds the
        // same parameter for PRIMARY_KEY_SQL.
        SqlParameter[] params = {new SqlParameter("table_name", Types.VARCHAR, tableName)};
        return DB.query(route, COLUMNS_SQL, params, rs -> {
            List<DesignerColumn> cols = new ArrayList<>(16);
            while (rs.next()) {
                DesignerColumn col = new DesignerColumn();
                // Lowercased to keep DesignerColumn's lowercase rule however the database folds
                // names. Field names are still compared below without regard to case.
                String code = rs.getString("column_name").toLowerCase(Locale.ROOT);
                col.setCode(code);
                col.setType(rs.getString("data_type"));
                // getInt yields 0 for SQL NULL, which is what non-character columns report here.
                int charLength = rs.getInt("character_maximum_length");
                // 十进制数值类型的长度为其精度，整数等二进制精度不作长度
                boolean decimal = rs.getInt("numeric_precision_radix") == 10;
                // Worked cases: varchar(50) has charLength 50, so length is 50. numeric(18,2) has
                // charLength 0 and radix 10, so length is 18 and scale is 2. An integer with radix
                // 2 and precision 32 gets length 0 and scale 0.
                col.setLength(charLength > 0 ? charLength : decimal ? rs.getInt("numeric_precision") : 0);
                col.setScale(decimal ? rs.getInt("numeric_scale") : 0);
                // is_nullable holds YES or NO; only NO marks the column not null.
                col.setNotnull("NO".equalsIgnoreCase(rs.getString("is_nullable")));
                col.setDefValue(rs.getString("column_default"));
                String remarks = rs.getString("remarks");
                // A null remark becomes an empty comment, so comments are never null.
                col.setComment(new LocaleString(remarks == null ? "" : remarks));
                // The code serves as the title until a matching field with a non-blank name
                // replaces it.
                col.setName(code);
                // The first field whose field name matches wins, and the break ignores any later
                // duplicates.
                for (Field<?> field : fields) {
                    if (code.equalsIgnoreCase(field.getFieldName())) {
                        if (StringUtils.isNotBlank(field.getName())) {
                            col.setName(field.getName().toString());
                        }
                        // 基础资料列的备注第二个词为引用的业务对象编码，导出据此建立链接
                        if (field instanceof BasedataField && StringUtils.isNotBlank(((BasedataField) field).getBaseEntityNumber())) {
                            // For base-data columns this replaces the database remark read above.
                            col.setBase(true);
                            col.setComment(new LocaleString(ResManager.loadKDString("基础资料", "TableInfoProvider_0", BOS_DEVPORTAL_NEW_PLUGIN)
                                    + " " + ((BasedataField) field).getBaseEntityNumber()));
                        }
                        break;
                    }
                }
                cols.add(col);
            }
            return cols;
        });
    }

    // 从数据库读取表主键所含的列（小写）
    private List<String> readPrimaryKey(String tableName) {
        SqlParameter[] params = {new SqlParameter("table_name", Types.VARCHAR, tableName)};
        // Returns an empty list when the table has no primary key or does not exist in the current
        // schema.
        return DB.query(route, PRIMARY_KEY_SQL, params, rs -> {
            List<String> cols = new ArrayList<>(2);
            while (rs.next()) {
                // Lowercased so the names compare directly with DesignerColumn codes.
                cols.add(rs.getString("column_name").toLowerCase(Locale.ROOT));
            }
            return cols;
        });
    }
}
