/*
 * Runs the Google Play billing flow against a PlayStoreBillingStandIn that servePlayStore sets up
 * before the game starts. It covers charging, price lookup, unfinished receipts and purchase
 * results. Each test reads the engine calls and logs that follow calls into StaticGameHelper and
 * StoreUtils. Ownership is checked through getPurchases to tell whether a purchase has been
 * consumed.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.minelor.GamePlatformExt.StaticGameHelper;
import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.utils.store.StoreUtils;

import org.junit.Test;

import java.util.List;

public class StoreTest extends GameTest {
    private static final String PURCHASE =
            "{\"orderId\":\"GPA.1\",\"productId\":\"wz_0099_diamond\",\"purchaseToken\":\"t1\"}";
    /**
     * Request code used to deliver the purchase results in purchaseResultFromPlayStore.
     */
    private static final int REQUEST_BUY = 10001;

    /**
     * Billing API 3, inapp type, no continuation token; a purchase counts as owned while the
     * returned data list is non-empty.
     */
    private boolean owned(PlayStoreBillingStandIn store) {
        return !store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
    }

    @Test
    public void buyingGoesToPlayStoreWhichAnswersUnpaid() {
        servePlayStore();
        startGame();
        assertTrue(GameConfig.isSupportGoogleBilling());
        assertTrue(StoreUtils.hasPendingTransaction());
        // The store answers this charge without a payment, so the engine sees transactionFailed
        // true.
        StaticGameHelper.jniCharge("{\"RuningID\":1,\"OrderID\":\"o1\",\"sku\":\"wz_0099_diamond\",\"NotifyUrl\":\"u\","
                + "\"PlayerLevel\":3,\"PlayerID\":\"p\",\"PlayerName\":\"bob\",\"Price\":0.99,\"Passport\":\"x\",\"ext_data\":\"\"}");
        frame();
        assertEquals(List.of("transactionFailed true"), Engine.calls);
        // A nonce that isn't a number is logged as 0.
        StoreUtils.getPurchaseInformation("42");
        StoreUtils.getPurchaseInformation("abc");
        assertTrue(logs("StoreUtils").containsAll(List.of("native get sercure nonce: 42", "native get sercure nonce: 0")));
    }

    @Test
    public void pricesComeFromPlayStore() {
        servePlayStore().addProductPrice("wz_0099_diamond", "$0.99");
        startGame();
        String unknown = game.getString(app.getResources().getIdentifier("dialog_title_billing_not_supported", "string",
                app.getPackageName()));
        // Until prices are requested, the lookup gives the billing-not-supported text.
        assertEquals(unknown, StoreUtils.getProductPrice("wz_0099_diamond"));
        StaticGameHelper.jniGetProductPrice("[\"wz_0099_diamond\",\"wz_0199_diamond\"]");
        frame();
        // Only products the store has a price for appear in the answer; wz_0199_diamond keeps the
        // fallback text.
        assertEquals(List.of("productPrice {\"wz_0099_diamond\":\"$0.99\"}"), Engine.calls);
        assertEquals("$0.99", StoreUtils.getProductPrice("wz_0099_diamond"));
        assertEquals(unknown, StoreUtils.getProductPrice("wz_0199_diamond"));
    }

    @Test
    public void ownedPurchasesAreVerifiedThenConsumed() throws Exception {
        PlayStoreBillingStandIn store = servePlayStore();
        store.addOwnedPurchase(PURCHASE, "sig1");
        startGame();
        // Each owned purchase goes to the engine for verification with its order id and signature.
        StaticGameHelper.jniRequestUnfinishedReceipt();
        frame();
        assertEquals(List.of("verifyPurchase GPA.1 sig1"), Engine.calls);
        // The engine could not credit it: it stays owned.
        StaticGameHelper.jniChargeFinish("{\"is_succeeded\":false}");
        idle();
        assertTrue(owned(store));
        // Confirming the transaction consumes the purchase.
        StoreUtils.ConfirmTransactionCompleted();
        idle();
        assertTrue(!owned(store));
    }

    @Test
    public void purchaseResultFromPlayStore() throws Exception {
        PlayStoreBillingStandIn store = servePlayStore();
        startGame();
        // What Play returns once the player has paid.
        store.addOwnedPurchase(PURCHASE, "sig2");
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", "sig2");
        shadowOf(game).callOnActivityResult(REQUEST_BUY, Activity.RESULT_OK, paid);
        // After the paid result goes to verification, a cancelled result and one with empty
        // purchase data each give transactionFailed true.
        shadowOf(game).callOnActivityResult(REQUEST_BUY, Activity.RESULT_CANCELED, null);
        shadowOf(game).callOnActivityResult(REQUEST_BUY, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{}"));
        frame();
        assertEquals(List.of("verifyPurchase GPA.1 sig2", "transactionFailed true", "transactionFailed true"), Engine.calls);
        // A successful finish consumes the paid purchase.
        StaticGameHelper.jniChargeFinish("{\"is_succeeded\":true}");
        idle();
        assertTrue(!owned(store));
    }
}
