/*
 * Stand-in for the attendance base application's check response: error and warning messages and
 * the data they are about.
 */
package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.List;

public class BillResponse {

    private final List<String> message = new ArrayList<>(4);

    private final List<String> warnMessage = new ArrayList<>(4);

    private Object data;

    public boolean isSuccess() {
        return message.isEmpty();
    }

    public String topErrMsg() {
        return message.isEmpty() ? "" : message.get(0);
    }

    public List<String> getMessage() {
        return message;
    }

    public boolean isWarningSuccess() {
        return warnMessage.isEmpty();
    }

    public List<String> getWarnMessage() {
        return warnMessage;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
