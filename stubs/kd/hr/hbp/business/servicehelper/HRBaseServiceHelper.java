/*
 * Stand-in for the HR platform's data service: an in-memory store of objects per entity, kept by
 * id. What it loads are copies of the asked fields that read getFromDatabase() true.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>(8);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return STORE.getOrDefault(entityName, Map.of()).values().stream()
                .filter(dy -> Arrays.stream(filters).allMatch(filter -> filter.test(dy)))
                .map(dy -> {
                    DynamicObject copy = new DynamicObject(entityName);
                    for (String field : fields.split(",")) {
                        copy.set(field.trim(), dy.get(field.trim()));
                    }
                    copy.getDataEntityState().setFromDatabase(true);
                    return copy;
                }).toArray(DynamicObject[]::new);
    }

    public void save(DynamicObject[] dataEntities) {
        Map<Long, DynamicObject> stored = STORE.computeIfAbsent(entityName, key -> new LinkedHashMap<>(16));
        for (DynamicObject dataEntity : dataEntities) {
            stored.put(dataEntity.getLong("id"), dataEntity);
        }
    }
}
