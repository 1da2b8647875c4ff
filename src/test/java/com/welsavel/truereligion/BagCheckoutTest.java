/*
 * Drives a guest's bag and checkout against the StubServer: shipping form, payment, order summary,
 * placed order. A signed-in reorder is checked as well. fill adds products through the variation
 * presenter, with no product screen involved. bag() builds BagActivity from the intent
 * MainActivity started, and the checkout screens are then awaited as fragments in its
 * R.id.Content. The static helpers chain into payment() and order(), which pass the opened
 * BagActivity back through a one-element array. Totals are computed by the server, and the asserts
 * check the figures it returns.
 */
package com.welsavel.truereligion;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.testsupport.Idle;
import com.welsavel.testsupport.StubBackend;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.bag.BagAPI;
import com.welsavel.truereligion.bag.BagActivity;
import com.welsavel.truereligion.bag.BagIconBadgeDrawable;
import com.welsavel.truereligion.checkout.order.OrderCompletedFragment;
import com.welsavel.truereligion.checkout.order.OrderSummaryFragment;
import com.welsavel.truereligion.checkout.payment.PaymentFragment;
import org.robolectric.shadows.ShadowToast;
import com.welsavel.truereligion.checkout.shipping.ShippingFragment;
import com.welsavel.truereligion.widgets.annotatedradiobutton.AnnotatedRadioGroup;
import com.welsavel.truereligion.products.details.variations.ProductVariantsAPI;
import com.welsavel.truereligion.products.details.variations.ProductVariationPresenter;
import com.welsavel.truereligion.products.details.variations.ProductVariationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The bag and the checkout, as a guest, from the toolbar's bag icon. */
@RunWith(RobolectricTestRunner.class)
public class BagCheckoutTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /** These jobs start as a guest, whoever an earlier test in this JVM signed in. */
    @Before
    public void signedOut() {
        // AccountService is shared across the JVM, so a sign-in left by another class would
        // otherwise change the shipping and payment forms.
        if (AccountService.getInstance().isLoggedIn()) {
            AccountService.getInstance().logOut();
        }
    }

    /** Adds these child products through the variations sheet's presenter and waits for each. */
    static void fill(MainActivity main, String... grpids) {
        for (String grpid : grpids) {
            // The cached cart is snapshotted by reference. The wait ends only when BagManager
            // holds a different Cart object, not when the same object changes.
            final Cart before = BagAPI.BagManager.INSTANCE.getCachedCart();
            // A new presenter and view are made for each product. Only the add-to-cart request is
            // issued.
            new ProductVariationPresenter(main, new ProductVariationView(main))
                    .requestData(ProductVariantsAPI.REQUEST_ADD_TO_CART, grpid);
            assertTrue(Idle.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return BagAPI.BagManager.INSTANCE.getCachedCart() != before;
                }
            }, 20000));
        }
    }

    /** The bag screen the toolbar's bag icon opens. */
    static BagActivity bag(MainActivity main) {
        main.findViewById(R.id.bagMenuIcon).performClick();
        // Under Robolectric the icon click only records the start intent. The activity is built
        // from that intent, and setup() runs it through create, start and resume.
        BagActivity bag = Robolectric.buildActivity(BagActivity.class,
                ProductDetailTest.started(main, BagActivity.class)).setup().get();
        ProductDetailTest.idle();
        return bag;
    }

    static String right(View activity, int row) {
        // Takes the row's second child, its value column. For the subtotal row that is "$328.00".
        return ((TextView) ((ViewGroup) activity.findViewById(row)).getChildAt(1)).getText().toString();
    }

    static RecyclerView items(final BagActivity bag, final int count) {
        final RecyclerView items = ProductDetailTest.list(bag.findViewById(R.id.bagCollectionView));
        // The wait's result is ignored. The assertEquals that follows fails with the real item
        // count.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getAdapter() != null && items.getAdapter().getItemCount() == count;
            }
        }, 20000);
        assertEquals(count, items.getAdapter().getItemCount());
        // Without a measure and layout pass no view holders are bound, and
        // findViewHolderForAdapterPosition returns null.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 3000);
        return items;
    }

    @Test
    public void theBagListsItsItemsAndTotalsAndRemovingTheLastGoesBackToTheShop() {
        MainActivity main = MainActivityStartTest.launch();
        fill(main, "500105", "500201");
        BagActivity bag = bag(main);
        View screen = bag.getWindow().getDecorView();

        RecyclerView items = items(bag, 2);
        View first = items.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ricky Straight Jean", ((TextView) first.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Black / 32", ((TextView) first.findViewById(R.id.variationTextView)).getText().toString());
        // The figures fit 8 % tax: 189.00 + 139.00 = 328.00, and 328.00 × 0.08 = 26.24. Shipping
        // stays 0.00 until a method is chosen, so the estimate is 328.00 + 26.24 = 354.24.
        assertEquals("$328.00", right(screen, R.id.subtotalView));
        assertEquals("$26.24", right(screen, R.id.taxView));
        assertEquals("$0.00", right(screen, R.id.shippingView));
        assertEquals("$354.24", right(screen, R.id.estimatedView));
        // the sale jean: its regular price struck through, its sale price beside it
        View sale = items.findViewHolderForAdapterPosition(1).itemView;
        TextView regular = sale.findViewById(R.id.priceTextView);
        // Joins the struck-through regular price and the sale price so one assert checks both.
        assertEquals("$199.00 $139.00", regular.getText() + " " + text(sale, R.id.discountedPriceTextView));
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        first.findViewById(R.id.trashAction).performClick();
        // Trash asks for confirmation, and only the positive button removes the item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        items = items(bag, 1);
        assertEquals("$139.00", right(screen, R.id.subtotalView));
        // With only the sale jean left: 139.00 × 0.08 = 11.12, and 139.00 + 11.12 = 150.12.
        assertEquals("$150.12", right(screen, R.id.estimatedView));

        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trashAction).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bag.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE;
            }
        }, 20000));
        bag.findViewById(R.id.emptyBagAction).performClick();
        ProductDetailTest.idle();
        // The empty bag's button starts MainActivity, and the badge check then shows the count is
        // gone.
        Intent shop = shadowOf(bag).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertFalse(badgeShown(main));
    }

    /** Whether MainActivity, resumed again, shows a count on its bag icon. */
    static boolean badgeShown(MainActivity main) {
        // The resume makes MainActivity rebuild its bag icon. The badge counts as shown only when
        // the ic_badge layer is a BagIconBadgeDrawable.
        getInstrumentation().callActivityOnResume(main);
        LayerDrawable icon = (LayerDrawable) ((ImageView) main.findViewById(R.id.bagMenuIcon)).getDrawable();
        return icon.findDrawableByLayerId(R.id.ic_badge) instanceof BagIconBadgeDrawable;
    }

    static Fragment shown(final BagActivity bag, final Class<?> screen) {
        // The screen's simple name becomes the failure message.
        assertTrue(screen.getSimpleName(), Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(bag.getSupportFragmentManager().findFragmentById(R.id.Content));
            }
        }, 20000));
        return bag.getSupportFragmentManager().findFragmentById(R.id.Content);
    }

    static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The shipping form the bag's checkout opens for a guest. */
    static View shipping(BagActivity bag) {
        bag.findViewById(R.id.toCheckoutView).performClick();
        View form = shown(bag, ShippingFragment.class).getView();
        ProductDetailTest.idle();
        return form;
    }

    static void address(View form) {
        type(form, R.id.firstNameEditText, "Ada");
        type(form, R.id.lastNameEditText, "Lovelace");
        type(form, R.id.address1EditText, "12 Analytical Way");
        type(form, R.id.cityEditText, "Springfield");
        type(form, R.id.stateEditText, "IL");
        type(form, R.id.zipEditText, "62701");
        type(form, R.id.phoneEditText, "2175550100");
    }

    @Test
    public void shippingShowsBlankFieldErrorsThenSetsTheAddressAndMethodAndGoesToPayment() {
        MainActivity main = MainActivityStartTest.launch();
        fill(main, "500105");
        final BagActivity bag = bag(main);
        View form = shipping(bag);
        ViewGroup methods = form.findViewById(R.id.shippingMethodsRadioGroup);
        // There are three shipping methods. Every flow here picks the child at index 1, which the
        // summary later shows as Express Shipping at $19.95.
        assertEquals(3, methods.getChildCount());

        type(form, R.id.firstNameEditText, "Ada");
        form.findViewById(R.id.completeButton).performClick();
        ProductDetailTest.idle();
        // Only the first name is typed, so the required city field shows the blank error while the
        // second address line, which is optional, shows none.
        assertEquals(bag.getString(R.string.shipping_form_error_blank),
                String.valueOf(((EditText) form.findViewById(R.id.cityEditText)).getError()));
        assertTrue(((EditText) form.findViewById(R.id.address2EditText)).getError() == null);

        address(form);
        ((AnnotatedRadioGroup) methods).check(methods.getChildAt(1).getId());
        form.findViewById(R.id.completeButton).performClick();
        shown(bag, PaymentFragment.class);
        // The postal code is read back from the cart the server returned, proving the address
        // reached it.
        assertEquals("62701", BagAPI.BagManager.INSTANCE.getCachedCart().getShippingAddress().getPostalCode());
    }

    /** The payment screen of a guest's checkout of these products, shipped by express. */
    static View payment(BagActivity[] opened, String... grpids) {
        return payment(MainActivityStartTest.launch(), opened, grpids);
    }

    static View payment(MainActivity main, BagActivity[] opened, String... grpids) {
        fill(main, grpids);
        // The method returns the payment view, so the BagActivity goes out through opened[0].
        // Callers need it to await the later fragments.
        BagActivity bag = opened[0] = bag(main);
        View form = shipping(bag);
        address(form);
        ViewGroup methods = form.findViewById(R.id.shippingMethodsRadioGroup);
        ((AnnotatedRadioGroup) methods).check(methods.getChildAt(1).getId());
        form.findViewById(R.id.completeButton).performClick();
        View payment = shown(bag, PaymentFragment.class).getView();
        ProductDetailTest.idle();
        return payment;
    }

    static void card(View payment, String number, String expiry) {
        type(payment, R.id.cardNumberEditText, number);
        type(payment, R.id.expirationDateEditText, expiry);
        type(payment, R.id.cvvEditText, "123");
        type(payment, R.id.emailEditText, "ada@example.com");
    }

    @Test
    public void paymentSendsTheCardEmailAndBillingAddressAndGoesToTheOrderSummary() {
        BagActivity[] bag = new BagActivity[1];
        View payment = payment(bag, "500105");
        card(payment, "4111111111111111", "12/2030");
        payment.findViewById(R.id.continueToPaymentButton).performClick();
        shown(bag[0], OrderSummaryFragment.class);

        Cart cart = BagAPI.BagManager.INSTANCE.getCachedCart();
        // No billing fields are typed. The holder's name and billing postal code must match the
        // shipping address, and the card type comes from the server.
        assertEquals("Visa", cart.getPaymentInstruments().get(0).getPaymentCard().getCardType());
        assertEquals("Ada Lovelace", cart.getPaymentInstruments().get(0).getPaymentCard().getHolder());
        assertEquals("ada@example.com", cart.getCustomerEmailAddress());
        assertEquals("62701", cart.getBillingAddress().getPostalCode());
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryShowsTheOrderAndPlacingItShowsTheOrderNumber() {
        BagActivity[] bag = new BagActivity[1];
        MainActivity main = MainActivityStartTest.launch();
        View payment = payment(main, bag, "500105", "500201");
        card(payment, "4111111111111111", "12/2030");
        payment.findViewById(R.id.continueToPaymentButton).performClick();
        View summary = shown(bag[0], OrderSummaryFragment.class).getView();
        ProductDetailTest.idle();

        // Two lines are listed under bagCollectionView on the summary.
        assertEquals(2, items(bag[0], 2).getAdapter().getItemCount());
        assertTrue(text(summary, R.id.shippingAddressContent).contains("12 Analytical Way"));
        assertTrue(text(summary, R.id.shippingMethodContent).contains("Express Shipping"));
        assertTrue(text(summary, R.id.billToCardContent).contains("1111"));
        // 328.00 + 26.24 tax + 19.95 express shipping = 374.19.
        assertEquals("$19.95", right(summary, R.id.shippingView));
        assertEquals("$374.19", right(summary, R.id.estimatedView));

        summary.findViewById(R.id.placeOrderView).performClick();
        View completed = shown(bag[0], OrderCompletedFragment.class).getView();
        ProductDetailTest.idle();
        // The text must end in ": 1" followed by five digits, for example "Order: 123456".
        assertTrue(text(completed, R.id.orderNumberView).matches(".*: 1\\d{5}"));

        // Android saves the screen's state, parcelled, when the user leaves it
        Bundle state = new Bundle();
        getInstrumentation().callActivityOnSaveInstanceState(bag[0], state);
        // writeBundle throws if any saved value cannot be parcelled, so this checks the state of
        // the completed order screen.
        Parcel.obtain().writeBundle(state);
        assertFalse(badgeShown(main));
    }

    /** Waits for the next toast after what was done before it. */
    static void toast(final int before) {
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts toasts rather than reading their text, so a repeat of the same message
                // still ends the wait.
                return ShadowToast.shownToastCount() > before;
            }
        }, 20000));
    }

    static void promo(View payment, String code) {
        // The count is taken before the click so toast() waits for this code's reply. The last
        // child of the dialog's action row is the button that submits.
        int before = ShadowToast.shownToastCount();
        payment.findViewById(R.id.addPromoButton).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.promoCodeEditText, code);
        ViewGroup actions = dialog.findViewById(R.id.actionContainer);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        toast(before);
    }

    static int count(View payment, int list) {
        return ProductDetailTest.list(payment.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void aPromoCodeAndAGiftCardLowerTheTotalsAndABadCodeShowsTheServersMessage() {
        BagActivity[] bag = new BagActivity[1];
        View payment = payment(bag, "500105");
        promo(payment, "NOPE");
        assertEquals("The promo code NOPE is not valid.", ShadowToast.getTextOfLatestToast());
        promo(payment, "SAVE10");
        assertEquals("The promo code SAVE10 was applied.", ShadowToast.getTextOfLatestToast());
        // Only the valid code is listed. The rejected one is not added.
        assertEquals(1, count(payment, R.id.promoCodeCollectionView));

        type(payment, R.id.giftCardNumberView, "6006491234567890");
        type(payment, R.id.giftCardPinView, "0000");
        int before = ShadowToast.shownToastCount();
        payment.findViewById(R.id.giftcardApplyButton).performClick();
        toast(before);
        assertEquals("The gift card number or PIN is not valid.", ShadowToast.getTextOfLatestToast());
        // A wrong PIN only shows the server's message, and the bag activity keeps running.
        assertTrue(!bag[0].isFinishing());
        type(payment, R.id.giftCardPinView, "1234");
        // The first pass applies the card and removes it again. The second pass applies it once
        // more, which checks that a removed card can be reapplied and leaves exactly one card.
        for (int times = 0; times < 2; times++) {
            payment.findViewById(R.id.giftcardApplyButton).performClick();
            ProductDetailTest.idle();
            assertEquals(1, count(payment, R.id.giftCardCollectionView));
            if (times == 0) {
                RecyclerView cards = ProductDetailTest.list(payment.findViewById(R.id.giftCardCollectionView));
                cards.measure(0, 0);
                cards.layout(0, 0, 1000, 1000);
                cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.giftCardRemove).performClick();
                ProductDetailTest.idle();
                assertEquals(0, count(payment, R.id.giftCardCollectionView));
            }
        }

        card(payment, "4111111111111111", "12/2030");
        payment.findViewById(R.id.continueToPaymentButton).performClick();
        View summary = shown(bag[0], OrderSummaryFragment.class).getView();
        ProductDetailTest.idle();
        // 189.00 less 10 % gives 170.10, and 170.10 × 0.08 = 13.608, which rounds to 13.61.
        assertEquals("$189.00", right(summary, R.id.subtotalView));
        assertEquals("-$18.90", right(summary, R.id.orderDiscountView));
        assertEquals("$13.61", right(summary, R.id.taxView));
        assertEquals("$153.66", right(summary, R.id.estimatedView));
    }

    @Test
    public void aBadCardKeepsThePaymentScreenWithItsErrorAndTheButtonEnabled() {
        BagActivity[] bag = new BagActivity[1];
        View payment = payment(bag, "500105");
        View button = payment.findViewById(R.id.continueToPaymentButton);
        // Month 13 fails the local format check before any request. The button stays enabled so
        // the user can retry.
        card(payment, "4111111111111111", "13/2030");
        button.performClick();
        ProductDetailTest.idle();
        assertEquals(bag[0].getString(R.string.payment_error_expiration_date_format),
                String.valueOf(((EditText) payment.findViewById(R.id.expirationDateEditText)).getError()));
        assertTrue(button.isEnabled());

        // The date is valid now, so the number is rejected by the server's toast and not by a
        // field error. The screen stays on PaymentFragment.
        card(payment, "9111111111111111", "12/2030");
        button.performClick();
        ProductDetailTest.idle();
        assertEquals("Not a valid payment method.", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        assertTrue(bag[0].getSupportFragmentManager().findFragmentById(R.id.Content) instanceof PaymentFragment);
    }

    static void order(BagActivity[] bag, View payment) {
        // A full card with the standard expiry and CVV, then continue, then place the order.
        // Returns once the completed screen shows.
        card(payment, "4111111111111111", "12/2030");
        payment.findViewById(R.id.continueToPaymentButton).performClick();
        shown(bag[0], OrderSummaryFragment.class).getView().findViewById(R.id.placeOrderView).performClick();
        shown(bag[0], OrderCompletedFragment.class);
    }

    @Test
    public void aSignedInUserChecksOutWithTheAddressAndCardOfTheLastOrder() {
        MainActivity main = MainActivityStartTest.launch();
        main.findViewById(R.id.account).performClick();
        View login = MainActivityStartTest.shown(main).getView();
        type(login, R.id.loginEmail, "jane.shopper@example.com");
        type(login, R.id.loginPass, "denim-42");
        login.findViewById(R.id.createAccountBtn).performClick();
        // Signing in is checked through the account service and not through a screen, since the
        // test goes straight on to the bag.
        assertTrue(Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountService.getInstance().isLoggedIn();
            }
        }, 20000));
        try {
            reorder(main);
        } finally {
            // Runs even if reorder fails, so the shared account service is not left signed in.
            Navigator.navigate().logOut();
        }
    }

    private static void reorder(MainActivity main) {
        BagActivity[] bag = new BagActivity[1];
        // A first order places the address and card on record for the signed-in account.
        order(bag, payment(main, bag, "500105"));

        // bag[0] is passed where a MainActivity is expected, so BagActivity is a MainActivity
        // subtype. The second bag is opened from its toolbar.
        fill(bag[0], "500201");
        View form = shipping(bag[0] = bag(bag[0]));
        assertTrue(AccountService.getInstance().isLoggedIn());
        // The shipping form comes pre-filled with the last order's postal code.
        assertEquals("62701", ((EditText) form.findViewById(R.id.zipEditText)).getText().toString());
        ViewGroup methods = form.findViewById(R.id.shippingMethodsRadioGroup);
        ((AnnotatedRadioGroup) methods).check(methods.getChildAt(1).getId());
        form.findViewById(R.id.completeButton).performClick();
        View payment = shown(bag[0], PaymentFragment.class).getView();
        ProductDetailTest.idle();
        // With a saved card the change-payment action shows, so only the CVV and email are typed.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.changePaymentMethodAction).getVisibility());
        type(payment, R.id.cvvEditText, "123");
        type(payment, R.id.emailEditText, "jane.shopper@example.com");
        payment.findViewById(R.id.continueToPaymentButton).performClick();
        View summary = shown(bag[0], OrderSummaryFragment.class).getView();
        ProductDetailTest.idle();
        // The summary bills the saved card, whose number ends in 1111.
        assertTrue(text(summary, R.id.billToCardContent).contains("1111"));
    }
}
