package kd.bos.newdevportal.page;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Layout look-ups of a business object.
 */
public class BizObjectLayoutPageUtils {
    private BizObjectLayoutPageUtils() {
    }

    /**
     * The ids of the entity's own form and of the forms that extend or inherit it.
     */
    public static List<String> getExtFormIds(String entityId) {
        SqlParameter[] params = new SqlParameter[]{new SqlParameter(":fid", Types.VARCHAR, entityId),
                new SqlParameter(":fparentid", Types.VARCHAR, entityId)};
        return DB.query(DBRoute.meta, "select fid from t_meta_formdesign where fid = ? or fparentid = ?", params, rs -> {
            List<String> ids = new ArrayList<>(10);
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
            return ids;
        });
    }
}
