/*
 * Lists the app's navigable sections, each with a display-name string resource, a menu id and the
 * words that refer to it, and resolves an int id or a free-text query to one of them. Both lookups
 * scan the constants in declaration order, return the first match and fall back to HOME.
 */
package com.welsavel.truereligion;

import android.content.Context;

public enum Section {
    HOME(R.string.home_menu, R.id.home, "home"),
    SHOP(R.string.shop_menu, R.id.shop, "shop", "browse"),
    SOCIAL(R.string.social_menu, R.id.social, "social"),
    STORES(R.string.stores,R.id.stores,"in store", "find a store", "store", "stores", "storeLocator"),
    ACCOUNT(R.string.account_menu, R.id.account, "account", "profile"),
    ORDER_STATUS(R.string.order_status_menu, R.id.orderStatus, "order", "orderStatus"),
    GIFTCARD(R.string.check_gift_menu, R.id.giftCard, "giftcard"),
    SHIPPING(R.string.shipping_returns_menu, R.id.shipping, "shipping"),
    POLICY(R.string.privacy_policy_menu, R.id.policy, "policy"),
    TERMS(R.string.terms_menu, R.id.terms, "terms"),
    SUPPLY_ACT(R.string.california_menu, R.id.supplyAct, "supplyAct"),
    SCANNER(R.string.product_browse_action_scan, R.id.navScanner, "scanBarcode", "scanner", "scan", "barcode"),
    BAG(R.string.product_browse_action_bag, R.id.bagMenuIcon, "cart", "bag"),
    /**
     * A navId of 0 is used by the last three constants; since lookup returns the first match in
     * declaration order, getSection(0) gives EDITSHIPPING.
     */
    EDITSHIPPING(R.string.shipping_section_name, 0, "edit shipping", "update shipping"),
    PAYMENT(R.string.payment_section_name, 0, "payment", "checkout"),
    /**
     * "order" is also a query of ORDER_STATUS, which is declared earlier, so the query "order"
     * resolves to ORDER_STATUS; this constant is reached by "summary" or "order summary".
     */
    ORDER(R.string.order_section_name, 0, "order", "summary", "order summary");

    private final int displayName;
    private final int navId;
    /**
     * Words compared case-insensitively against a trimmed query; the whole query must equal one of
     * them, since partial matches are not accepted.
     */
    private final String[] queries;

    private Section(int displayName, int navId, String... queries) {
        this.displayName = displayName;
        this.navId = navId;
        this.queries = queries;
    }

    /**
     * Retrieves the section enum whose navId or display name resource id matches, else returns HOME.
     *
     * @param navId Id from the navigation menu or a display name resource id.
     * @return Enum that matches the id.
     */
    public static Section getSection(int navId) {
        return getValue(navId);
    }

    /**
     * Matches the trimmed input String against the section queries, case insensitive,
     * else returns HOME.
     *
     * @param query User input or speech input.
     * @return Enum that matches the query.
     */
    public static Section getSection(String query) {
        return getValue(query);
    }

    /**
     * Shared lookup for both getSection overloads; the Object parameter lets one method take
     * either the boxed int or the String, and null or any other type returns HOME. For example, "
     * Browse " trims to "browse" and matches SHOP, while "scan" gives SCANNER.
     */
    private static Section getValue(Object value) {

        Section[] values;

        if (value == null) {
            return HOME;
        }

        if (value instanceof String) {
            value = ((String) value).trim();
            values = Section.values();
            for (final Section section : values) {
                for (final String section_query : section.queries) {
                    if (section_query.equalsIgnoreCase((String) value)) {
                        return section;
                    }
                }
            }
        } else if (value instanceof Integer) {
            values = Section.values();
            for (final Section section : values) {
                // Matches the menu id or the display-name resource id, so
                // getSection(R.string.shop_menu) also returns SHOP.
                if (section.navId == (Integer) value || section.displayName == (Integer) value) {
                    return section;
                }
            }
        }

        return HOME;
    }

    public String[] getQueries() {
        return queries;
    }

    public int getNavId() {
        return navId;
    }

    public String getDisplayName(Context context) {
        return context.getString(displayName);
    }

    /**
     * Ignores this constant's own resource and looks up whichever string resource id is passed.
     */
    public String getDisplayName(Context context, int displayNameString){
        return context.getString(displayNameString);
    }
}
