package com.welsavel.truereligion.bag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.sdk.ecommerce.model.shipping.ShippingMethods;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A public access point to the Bag module.
 */
public interface BagAPI {

    /**
     * Action keys passed to BagPresenter.requestData; the presenter switches on these exact
     * strings, so renaming one breaks dispatch.
     */
    String REQUEST_CART_REMOVE = "REQUEST_CART_REMOVE";
    String REQUEST_CART_FETCH = "REQUEST_CART_FETCH";
    String REQUEST_GOTO_CHECKOUT = "REQUEST_GOTO_CHECKOUT";
    String REQUEST_GOTO_GUEST_CHECKOUT = "REQUEST_GOTO_GUEST_CHECKOUT";
    String REQUEST_GOTO_BROWSE = "REQUEST_GOTO_BROWSE";
    /**
     * Parameter keys in callback maps: PARAM_CART_ITEM carries the Integer index of a cart item,
     * PARAM_SHOW_LOGIN a Boolean.
     */
    String PARAM_CART_ITEM = "PARAM_CART_ITEM";
    String PARAM_SHOW_LOGIN = "PARAM_SHOW_LOGIN";

    /**
     * Shared instance: DecimalFormat is not thread-safe, so concurrent formatting from several
     * threads needs outside locking. Example: 12.5 formats as "$12.50".
     */
    DecimalFormat FORMAT_DOLLAR = new DecimalFormat("$0.00");
    /**
     * Placeholder layer that draws nothing; swapped into the badge layer when the bag is empty so
     * the count disappears without removing the layer id.
     */
    Drawable EMPTY_DRAWABLE = new Drawable() {
        @Override
        public void draw(@NonNull Canvas canvas) {

        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    };

    /**
     * A public entry into the Bag module of the application.
     * This offers a few capabilities such as updating and retrieving
     * client information (such as addresses).
     */
    enum BagManager {
        /**
         * Enum singleton: one process-wide holder of bag state, created lazily and safely by the
         * JVM.
         */
        INSTANCE();

        private List<Address> addresses = new ArrayList<>();
        private Address selectedAddress;
        private ShippingMethods.Method[] shippingMethods;
        private AdjustedCart cachedCart;
        private BagIconListener bagIconListener;
        /**
         * Context and icon are held weakly so the singleton does not keep an Activity or its menu
         * drawable alive.
         */
        private WeakReference<Context> contextRef;
        private WeakReference<LayerDrawable> iconRef;

        /**
         * Must be called before updateBag(AdjustedCart), which dereferences contextRef and iconRef
         * without a null check. Re-renders the badge from the cart cached earlier; with no cart,
         * or an empty one, the badge is blank.
         */
        public synchronized void initialize(Context context, LayerDrawable icon) {
            contextRef = new WeakReference<>(context);
            iconRef = new WeakReference<>(icon);
            updateBag(cachedCart);
        }

        /**
         * Caches the cart even when the weakly held context or icon has been collected, so a later
         * initialize can still show it.
         */
        public synchronized void updateBag(AdjustedCart cart) {
            Context context = contextRef.get();
            LayerDrawable icon = iconRef.get();

            cachedCart = cart;

            if (context != null && icon != null) {
                updateBag(context, icon, cachedCart);
            } else {
                Log.e(BagAPI.class.getCanonicalName(), "Context and/or icon are now null. Cannot update bag.");
            }
        }

        /**
         * Replaces the cached cart and redraws the badge; the icon must be a LayerDrawable that
         * contains a layer with id ic_badge.
         */
        public synchronized void updateBag(Context context, LayerDrawable icon, AdjustedCart cart) {
            cachedCart = cart;

            // Reuse the badge drawable (if already set)
            BagIconBadgeDrawable badge;
            // Reusing the existing badge avoids allocating a new drawable on every cart update.
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
            if (reuse != null && reuse instanceof BagIconBadgeDrawable) {
                badge = (BagIconBadgeDrawable) reuse;
            } else {
                badge = new BagIconBadgeDrawable(context);
            }

            // The badge total is the sum of item quantities, not the number of lines: two lines
            // with quantities 2 and 3 show 5.
            if (cachedCart != null && !cachedCart.isEmpty()) {
                Cart.Item[] products = cachedCart.getProducts();

                int productsQuantity = 0;
                for (int i = 0; i < products.length; i++) {
                    productsQuantity += products[i].getQuantity();
                }

                badge.setCount(productsQuantity);
                // mutate() keeps this icon's layer changes from spreading to other drawables that
                // share the same constant state.
                icon.mutate();
                icon.setDrawableByLayerId(R.id.ic_badge, badge);

                // The listener is notified only when the bag is non-empty; emptying the bag does
                // not fire it.
                if (bagIconListener != null) {
                    bagIconListener.onBagIconUpdated();
                }
            } else {
                // reset number on icon
                badge.setCount(0);
                // The badge count is reset, but the layer is replaced by the blank drawable, so
                // the badge object is no longer shown.
                icon.mutate();
                icon.setDrawableByLayerId(R.id.ic_badge, EMPTY_DRAWABLE);
            }
        }

        /**
         * Get the cached shopping bag cart.
         * @return The latest shopping bag cart.
         */
        public Cart getCachedCart() {
            return cachedCart;
        }

        /**
         * Cache the given address for use at a later time.
         * @param shippingAddress The shipping address to save for later use.
         */
        public void cacheSelectedAddress(Address shippingAddress) {
            // save the entry for convenience and offline access
            addresses.add(shippingAddress);
        }

        /**
         * Get the cached shipping address.
         * @return The shipping address previously saved.
         */
        public Address getSelectedAddress() {
            return selectedAddress;
        }

        /**
         * Determine whether this module contains a cached shipping address.
         * @return {@code true} if this module previously cached a shipping
         * address; {@code false} otherwise.
         */
        public boolean hasCachedSelectedAddress() {
            return selectedAddress != null;
        }

        /**
         * Cache the given shipping address for use at a later time.
         * @param shippingAddress The shipping address to save for later use.
         */
        public void cacheShippingAddresses(List<Address> shippingAddress) {
            // save the entry for convenience and offline access
            addresses = shippingAddress;
        }

        /**
         * Retrieve the previously cached shipping address.
         * @return The shipping address previously saved.
         */
        public List<Address> getCachedShippingAddresses() {
            return addresses;
        }

        /**
         * Determine whether this module contains a cached shipping address.
         * @return {@code true} if this module previously cached a shipping
         * address; {@code false} otherwise.
         */
        public boolean hasCachedShippingAddresses() {
            return addresses != null && !addresses.isEmpty();
        }

        public void cacheShippingMethods(ShippingMethods.Method[] methods) {
            shippingMethods = methods;
        }

        public ShippingMethods.Method[] getCachedShippingMethods() {
            return shippingMethods;
        }

        public boolean hasCachedShippingMethods() {
            return shippingMethods != null && shippingMethods.length > 0;
        }

        /**
         * Clears only the cart; addresses, shipping methods and the badge icon keep their current
         * state.
         */
        public void clear() {
            updateBag(null);
        }

        public void setBagIconListener(BagIconListener bagIconListener) {
            this.bagIconListener = bagIconListener;
        }
    }

    /**
     * Callback fired after the badge shows a non-empty bag.
     */
    interface BagIconListener {
        void onBagIconUpdated();
    }

}
