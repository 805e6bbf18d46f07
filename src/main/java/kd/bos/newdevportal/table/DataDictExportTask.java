/*
 * Runs a scheduled data-dictionary export for the apps named in the task parameters and reports
 * the outcome back to the scheduler. A distributed lock keyed by cluster and account guards each
 * run. When the lock is free, the chosen HTML or Excel exporter builds the output and returns its
 * URL, with progress reported at 5 and at 90, and an operation log entry records success or
 * failure. When the lock is held, the run records a failure and nothing is exported. In both cases
 * a result map with "success", "error" and "url" entries goes to feedbackCustomdata.
 */
package kd.bos.newdevportal.table;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public class DataDictExportTask extends AbstractTask{
    private static final Log log = LogFactory.getLog(DataDictExportTask.class);
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";

    /**
     * Expects "appIds" as a List<String> and "exportFormat" as a String in params; the unchecked
     * cast throws if "appIds" holds another type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void execute(RequestContext rc,Map<String, Object> params) throws KDException {
        RequestContext rs = RequestContext.get();
        // Only one export may run per cluster and account at a time
        String lockPath = String.format("%s_%s_%s", Instance.getClusterName(),
                rs.getAccountId(), "DataDictExportTask");
        // Try-with-resources closes the lock on every exit, including a runtime exception thrown
        // by an exporter.
        try (final DLock lock = DLock.create(lockPath)) {
            final Map<String, Object> result = new HashMap<>();
            // A wait time of zero means the call returns at once instead of queueing behind a
            // running export.
            if (lock.tryLock(0)) {
                List<String> appIds = (List<String>) params.get("appIds");
                String exportFormat = (String)params.get("exportFormat");
                String sError = null;
                String sUrl = null;
                feedbackProgress(5, ResManager.loadKDString("数据准备", "DataDictExportTask_1", BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]), null);
                // "2" selects HTML and "1" selects Excel. Any other value runs no exporter, so
                // sError stays null and the result reports success with a null url.
                if("2".equals(exportFormat)) {
                    DataDictHtmlExporter exporter = new DataDictHtmlExporter(appIds,this);
                    try {
                        sUrl = exporter.exportHtml();
                    } catch (IOException ex) {
                        // An IOException is not rethrown. Its message goes to "error", and the
                        // export is reported and logged as failed.
                        sError = ex.getMessage();
                        log.error(ex);
                    }
                    feedbackProgress(90, ResManager.loadKDString("HTML已生成。", "DataDictExportTask_2", BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]), null);
                }
                else if("1".equals(exportFormat)) {
                    DataDictExcelExporter exporter = new DataDictExcelExporter(appIds,this);
                    try {
                        sUrl = exporter.exportExcel();
                    } catch (IOException ex) {
                        sError = ex.getMessage();
                        log.error(ex);
                    }
                    feedbackProgress(90, ResManager.loadKDString("Excel生成完成", "DataDictExportTask_3", BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]), null);
                }

                // The flag is stored as the string "true" or "false", not as a Boolean.
                result.put("success", sError == null ? "true" : "false");
                result.put("error", sError);
                result.put("url", sUrl);

                MultiLangEnumBridge opName = new MultiLangEnumBridge("数据表字典-导出", "DataDictExportTask_4", BOS_DEVPORTAL_NEW_PLUGIN);
                MultiLangEnumBridge opDescription = sError == null ? new MultiLangEnumBridge("导出成功", "DataDictExportTask_5", BOS_DEVPORTAL_NEW_PLUGIN)
                        : new MultiLangEnumBridge("导出失败", "DataDictExportTask_6", BOS_DEVPORTAL_NEW_PLUGIN);

                // The status "1" or "0" follows the same rule as the success flag.
                AppUtils.addOpLog("bos_devp_tablelayout", "export", "bos_devp_tablelayout", sError == null ? "1" : "0", opName, opDescription, new String[0]);
            } else {
                result.put("success", "false");
                result.put("error", ResManager.loadKDString("当前有导出任务正在进行中，请稍后重试。", "DataDictExportTask_0", BOS_DEVPORTAL_NEW_PLUGIN, new Object[0]));

                MultiLangEnumBridge opName = new MultiLangEnumBridge("数据表字典-导出", "DataDictExportTask_4", BOS_DEVPORTAL_NEW_PLUGIN);
                MultiLangEnumBridge opDescription = new MultiLangEnumBridge("导出失败", "DataDictExportTask_6", BOS_DEVPORTAL_NEW_PLUGIN);

                AppUtils.addOpLog("bos_devp_tablelayout", "export", "bos_devp_tablelayout", "0", opName, opDescription, new String[0]);
            }
            // Both branches reach this call, so the caller receives a result map whether or not
            // the lock was acquired.
            feedbackCustomdata(result);
        }
    }

    /**
     * Public and only delegates to the inherited implementation; each exporter is constructed with
     * this task.
     */
    @Override
    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        super.feedbackProgress(progress,desc,customData);
    }

}
