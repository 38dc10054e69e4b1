/*
 * Stand-in for the platform's part of an operation: runs the validators of an op plug-in (or one
 * validator the form's settings name) on the bills with one shared result, opens the plug-in's
 * transaction when no bill has an error, and returns the messages by bill as "Level: message".
 */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;

public class OperationRunner {

    public static Map<DynamicObject, List<String>> run(String operateKey, OperateOption option,
            AbstractOperationServicePlugIn plugIn, DynamicObject... bills) {
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        plugIn.onAddValidators(args);
        return run(operateKey, option, plugIn, args.getValidators(), bills);
    }

    public static Map<DynamicObject, List<String>> run(String operateKey, OperateOption option,
            AbstractValidator validator, DynamicObject... bills) {
        return run(operateKey, option, null, List.of(validator), bills);
    }

    private static Map<DynamicObject, List<String>> run(String operateKey, OperateOption option,
            AbstractOperationServicePlugIn plugIn, List<AbstractValidator> validators, DynamicObject[] bills) {
        ExtendedDataEntity[] entities = Arrays.stream(bills).map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        ValidateContext context = new ValidateContext(operateKey, option);
        for (AbstractValidator validator : validators) {
            validator.initialize(entities, context);
            validator.validate();
        }
        Map<DynamicObject, List<String>> messages = new LinkedHashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            messages.put(bill, new ArrayList<>(4));
        }
        context.getValidateResults().getValidateErrors().forEach(e ->
                messages.get(e.entity().getDataEntity()).add(e.level() + ": " + e.message()));
        if (plugIn != null && Arrays.stream(entities).noneMatch(context.getValidateResults()::hasError)) {
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(bills));
        }
        return messages;
    }
}
