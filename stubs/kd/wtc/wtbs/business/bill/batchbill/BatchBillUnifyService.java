/*
 * Stand-in for the attendance base application's batch bill service.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResultCollection.ErrorInfo;

public class BatchBillUnifyService {

    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /**
     * @return the entities with no error or fatal error among the given errors
     */
    public List<ExtendedDataEntity> getSuccessDataEntities(ExtendedDataEntity[] dataEntities, List<ErrorInfo> errors) {
        return Arrays.stream(dataEntities)
                .filter(e -> errors.stream().noneMatch(error -> error.entity() == e && error.isError()))
                .collect(Collectors.toList());
    }
}
