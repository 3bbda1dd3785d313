/*
 * Takes one order through the DBUtils order table. The order is saved, read back as open for its
 * user, and looked up by item name and by id. It is then closed and checked with a raw query on
 * order_info. Finally purge runs, and a save made after it is not kept.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.minelor.engine.consts.PaymentChannel;
import com.minelor.engine.utils.db.DBUtils;
import com.minelor.engine.utils.db.GameDB;
import com.minelor.engine.utils.store.OrderInfo;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderTest extends GameTest {

    @Test
    public void orderIsSavedReadBackClosedAndFound() {
        startGame();
        OrderInfo order = new OrderInfo("bob", "o1", "wz_0099_diamond", PaymentChannel.QIHU_ALIPAY);
        order.setItemName("Diamonds");
        order.setSerialNum("s1");
        DBUtils.saveOrderInfo(order);

        List<OrderInfo> open = DBUtils.getUnclosedOrder("bob");
        assertEquals(1, open.size());
        OrderInfo saved = open.get(0);
        assertEquals("o1", saved.getOrderId());
        assertEquals("wz_0099_diamond", saved.getItemId());
        assertEquals(PaymentChannel.QIHU_ALIPAY, saved.getPaymentChannel());
        assertEquals("s1", saved.getSerialNum());
        assertFalse(saved.isSucceeded() || saved.isClosed());
        // The create date is stored as text in yyyy-MM-dd HH:mm:ss form.
        assertTrue(saved.getCreateDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Diamonds", DBUtils.getOrderItemName("bob", "o1"));
        // Lookups are per user: the same order id under eve finds nothing.
        assertNull(DBUtils.getOrderItemName("eve", "o1"));
        assertTrue(new DBUtils().isOrderSaved("o1"));
        assertFalse(new DBUtils().isOrderSaved("o2"));

        // Only the date and hour are compared, and the hour is read both before and after closing,
        // so a close that crosses an hour, e.g. 10:59:59 then 11:00:00, still passes.
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH:");
        String before = hour.format(new Date());
        // Closing under the wrong user leaves bob's order open.
        DBUtils.closeOrder("eve", "o1", true);
        assertEquals(1, DBUtils.getUnclosedOrder("bob").size());
        DBUtils.closeOrder("bob", "o1", true);
        assertTrue(DBUtils.getUnclosedOrder("bob").isEmpty());
        try (Cursor row = GameDB.sharedDB().getReadableDatabase().rawQuery(
                "SELECT close_date, is_succeeded FROM order_info WHERE order_id = ?", new String[] {"o1"})) {
            row.moveToFirst();
            // On a 24-hour clock.
            String closed = row.getString(0);
            assertTrue(closed, closed.startsWith(before) || closed.startsWith(hour.format(new Date())));
            // is_succeeded is stored as 1 for the true passed to closeOrder.
            assertEquals(1, row.getInt(1));
        }

        DBUtils.purge();
        DBUtils.saveOrderInfo(order);
        assertTrue(DBUtils.getUnclosedOrder("bob").isEmpty());
        assertFalse(new DBUtils().isOrderSaved("o1"));
    }
}
