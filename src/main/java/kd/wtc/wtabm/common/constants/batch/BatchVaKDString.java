/*
 * Messages of the batch leave application.
 */
package kd.wtc.wtabm.common.constants.batch;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量休假申请 多语言
 */
public class BatchVaKDString {

    /**
     * @return 明细行没有生成假期单据时的提示
     */
    public static String exception() {
        return ResManager.loadKDString("批量休假申请明细生成休假单失败，请刷新后重试。", "BatchVaKDString_01", "wtc-wtabm-business");
    }
}
