/*
 * Stand-in for the platform's validator base: the bills of the operation and the messages added to
 * the operation's shared result.
 */
package kd.bos.entity.validate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private ValidateContext validateContext;

    public abstract void validate();

    public void initialize(ExtendedDataEntity[] dataEntities, ValidateContext validateContext) {
        this.dataEntities = dataEntities;
        this.validateContext = validateContext;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public OperateOption getOption() {
        return validateContext.getOption();
    }

    public String getOperateKey() {
        return validateContext.getOperateKey();
    }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, "Error", message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, "FatalError", message);
    }

    public void addWarningMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, "Warning", message);
    }

    public List<ExtendedDataEntity> getFalseDataEntities() {
        return Arrays.stream(dataEntities).filter(validateContext.getValidateResults()::hasError)
                .collect(Collectors.toList());
    }

    private void addMessage(ExtendedDataEntity entity, String level, String message) {
        validateContext.getValidateResults().getValidateErrors()
                .add(new ValidateResultCollection.ErrorInfo(entity, level, message));
    }
}
