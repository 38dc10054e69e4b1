/*
 * Stand-in for the platform's validate results: every message of an operation, with its bill and
 * level (Error, FatalError or Warning).
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class ValidateResultCollection {

    private final List<ErrorInfo> validateErrors = new ArrayList<>(16);

    public List<ErrorInfo> getValidateErrors() {
        return validateErrors;
    }

    public boolean hasError(ExtendedDataEntity entity) {
        return validateErrors.stream().anyMatch(e -> e.entity() == entity && e.isError());
    }

    public record ErrorInfo(ExtendedDataEntity entity, String level, String message) {

        public boolean isError() {
            return !"Warning".equals(level);
        }
    }
}
