/*
 * Checks that GameConfig's event ID, name and price tables agree for all seven diamond products,
 * and that CommonUtils maps store price texts, with a currency before or after the number, to the
 * same price and event name.
 */
package tests;

import static org.junit.Assert.assertEquals;

import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.utils.common.CommonUtils;

import org.junit.Test;

public class PriceTest extends GameTest {

    @Test
    public void priceAndEventTablesAgree() {
        String[][] products = {
                {"wz_0099_diamond", "0.99", "932996972"}, {"wz_0199_diamond", "1.99", "932996984"},
                {"wz_0499_diamond", "4.99", "932996916"}, {"wz_0999_diamond", "9.99", "932996918"},
                {"wz_1999_diamond", "19.99", "932996920"}, {"wz_4999_diamond", "49.99", "932996922"},
                {"wz_9999_diamond", "99.99", "932996924"}};
        for (String[] product : products) {
            // Prices are compared with delta 0, so every lookup must give exactly the parsed
            // double.
            double price = Double.parseDouble(product[1]);
            assertEquals(product[2], GameConfig.getEventID(product[0]));
            assertEquals("IAP" + product[1], GameConfig.getEventName(product[0]));
            assertEquals(price, GameConfig.getEventPrice(product[0]), 0);
            // Store price texts: a longer price must not be taken for a shorter one inside it.
            assertEquals(price, CommonUtils.getEventPrice("US$ " + product[1]), 0);
            assertEquals("IAP" + product[1], CommonUtils.getEventName(product[1] + " €"));
        }
        assertEquals("", GameConfig.getEventID("unknown"));
        assertEquals("", GameConfig.getEventName("unknown"));
        assertEquals(0.0, GameConfig.getEventPrice("unknown"), 0);
        // A text with no known price gives 0.0005 and the 0.99 event name.
        assertEquals(0.0005, CommonUtils.getEventPrice("free"), 0);
        assertEquals("IAP0.99", CommonUtils.getEventName("free"));
    }
}
