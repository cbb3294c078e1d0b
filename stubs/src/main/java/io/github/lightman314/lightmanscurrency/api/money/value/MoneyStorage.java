// Stand-in for Lightman's Currency's MoneyStorage: money held per coin chain.
package io.github.lightman314.lightmanscurrency.api.money.value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

public class MoneyStorage {
    private final Map<String, Long> coreByChain = new LinkedHashMap<>();

    public List<MoneyValue> allValues() {
        List<MoneyValue> out = new ArrayList<>();
        coreByChain.forEach((chain, core) -> {
            if (core > 0) out.add(CoinValue.fromNumber(chain, core));
        });
        return out;
    }

    public void addValue(CoinValue value) {
        coreByChain.merge(value.getChain(), value.getCoreValue(), Long::sum);
    }

    public boolean containsValue(CoinValue value) {
        return coreByChain.getOrDefault(value.getChain(), 0L) >= value.getCoreValue();
    }

    public void removeValue(CoinValue value) {
        coreByChain.merge(value.getChain(), -value.getCoreValue(), Long::sum);
    }
}
