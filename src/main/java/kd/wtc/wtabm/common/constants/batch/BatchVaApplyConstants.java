/*
 * Constants of the batch leave application, implemented by its save validator.
 */
package kd.wtc.wtabm.common.constants.batch;

/**
 * 批量休假申请 常量
 */
public interface BatchVaApplyConstants {
}
