// Stand-in for Lightman's Currency's MoneyView: a read-only list of amounts, one per currency.
package io.github.lightman314.lightmanscurrency.api.money.value;

import java.util.List;

public class MoneyView {
    private final List<MoneyValue> values;

    private MoneyView(List<MoneyValue> values) {
        this.values = List.copyOf(values);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<MoneyValue> allValues() {
        return values;
    }

    /** Collects amounts; amounts of one currency add up. */
    public static class Builder {
        private final MoneyStorage storage = new MoneyStorage();

        public Builder add(MoneyValue value) {
            storage.addValue(value);
            return this;
        }

        public MoneyView build() {
            return new MoneyView(storage.allValues());
        }
    }
}
