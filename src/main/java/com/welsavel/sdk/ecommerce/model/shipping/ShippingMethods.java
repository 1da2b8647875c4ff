/*
 * Response model for the shipping methods that apply. Each Method carries an id, name,
 * description, price and an array of Card entries. All fields are protected with getters only, so
 * values come from deserialization or subclasses.
 */
package com.welsavel.sdk.ecommerce.model.shipping;

import java.io.Serializable;

public class ShippingMethods implements Serializable {
    public static class Card implements Serializable {
        protected String card_type;
        protected String id;
        protected String name;

        public String getCardType() {
            return card_type;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Method implements Serializable {
        protected Card[] cards;
        protected String description;
        protected String id;
        protected String name;
        /**
         * A boxed Double, so a missing price reads as null rather than 0.0.
         */
        protected Double price;

        public Card[] getCards() {
            return cards;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Double getPrice() {
            return price;
        }
    }

    /**
     * Unlike the list in ShippingAddresses, these arrays have no initializer, so getMethods and
     * getCards return null when the data lacks them.
     */
    protected Method[] applicable_shipping_methods;
    protected Boolean success;

    public Method[] getMethods() {
        return applicable_shipping_methods;
    }

    /**
     * Returns the boxed flag, which is null rather than false when success was never set.
     */
    public Boolean wasSuccessful() {
        return success;
    }
}
