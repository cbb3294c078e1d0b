// Stand-in for Lightman's Currency's MoneyStorage: money held per currency (one value per unique name).
package io.github.lightman314.lightmanscurrency.api.money.value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoneyStorage {
    private final Map<String, MoneyValue> values = new LinkedHashMap<>();

    public List<MoneyValue> allValues() {
        return new ArrayList<>(values.values());
    }

    /** the amount held of the currency with this unique name (empty if none) */
    public MoneyValue valueOf(String uniqueName) {
        return values.getOrDefault(uniqueName, MoneyValue.empty());
    }

    public void addValue(MoneyValue value) {
        if (value == null || value.isEmpty()) return;
        long held = valueOf(value.getUniqueName()).getCoreValue();
        values.put(value.getUniqueName(), value.fromCoreValue(held + value.getCoreValue()));
    }

    public boolean containsValue(MoneyValue value) {
        return value != null && valueOf(value.getUniqueName()).getCoreValue() >= value.getCoreValue();
    }

    public void removeValue(MoneyValue value) {
        if (value == null || value.isEmpty()) return;
        long left = valueOf(value.getUniqueName()).getCoreValue() - value.getCoreValue();
        if (left > 0L) values.put(value.getUniqueName(), value.fromCoreValue(left));
        else values.remove(value.getUniqueName());
    }
}
