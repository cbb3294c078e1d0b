// Stand-in for MellaRo Money's Config: how amounts of money are shown ("$" and two decimals).
package mellaro.money.setup;

import java.util.Locale;

public class Config {
    public static String getFormattedCurrency(double amount) {
        return String.format(Locale.ROOT, "$%.2f", amount);
    }
}
