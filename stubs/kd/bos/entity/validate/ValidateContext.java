/*
 * Stand-in for the platform's validate context: the operate key, the option and the one result
 * shared by all validators of an operation.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;

public class ValidateContext {

    private final String operateKey;

    private final OperateOption option;

    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    public ValidateContext(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
