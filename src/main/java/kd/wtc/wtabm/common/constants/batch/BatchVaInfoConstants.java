/*
 * Constants of the batch leave info check, implemented by its validator.
 */
package kd.wtc.wtabm.common.constants.batch;

/**
 * 休假批量校验 常量
 */
public interface BatchVaInfoConstants {
}
