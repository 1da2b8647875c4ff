/*
 * Holds the string constants that Metrics uses as event field keys and as breadcrumb section
 * names. Since Metrics implements this interface, it refers to them without qualification. Fields
 * in an interface are public, static and final whatever the modifiers say.
 */
package com.welsavel.truereligion.utils.metrics;

public interface MetricsAPI {

    public static final String CAMPAIGN             = "CAMPAIGN";
    /**
     * Used by Metrics as the field key for the Yes or No answer from the location check.
     */
    public static final String LOCATION_SERVICES    = "locationServices";
    /**
     * Used as a field key for the Yes or No login state; it differs from LOGGEDIN, which is a
     * breadcrumb name.
     */
    public static final String LOGGED_IN            = "LoggedIn";
    /**
     * Used as a breadcrumb section name by trackMetricsByAccount; its text has a space, unlike the
     * LOGGED_IN field key.
     */
    public static final String LOGGEDIN             = "Logged In";

    /**
     * Used as the breadcrumb name in place of Logged In when no account is signed in.
     */
    public static final String GUEST                = "Guest";
    //General
    public static final String CLOSE                = "Close";
    public static final String HOME                 = "Home";
    public static final String MORE                 = "More";
    public static final String SOCIAL               = "Social";
    public static final String ACCOUNT              = "Account";
    public static final String EMPTY                = "Empty";
    /**
     * Its text differs from NO_RESULTS below by a final letter, so the two are reported as
     * separate names.
     */
    public static final String NO_RESULT            = "No Result";
    public static final String INFO                 = "Info";
    public static final String VIEW                 = "View";
    public static final String ADD_BAG              = "Add to Bag";
    public static final String DELETE               = "Delete";
    public static final String DIRECTIONS           = "Directions";
    public static final String CALL                 = "Call";
    public static final String DETAILS              = "Details";

    //Errors
    public static final String ERROR                = "Error";
    public static final String NO_RESULTS           = "No Results";

    //Shop Tab
    public static final String SHOP                 = "Shop";
    /**
     * Used as the starting value of the last lookup tag and as one of the two values
     * setLastLookupTypeTag accepts.
     */
    public static final String BROWSE               = "Browse";
    /**
     * The other value setLastLookupTypeTag accepts; the comparison ignores letter case.
     */
    public static final String SEARCH               = "Search";

    //Bag Tab
    public static final String SHOPPING_BAG         = "Shopping Bag";

    public static final String MY_ACCOUNT           = "My Account";
    public static final String CLEAR                = "Clear";
    public static final String LOGIN                = "Login";
    public static final String LOGOUT               = "Logout";
    public static final String APPLY                = "Apply";
    public static final String CANCEL               = "Cancel";

    //Contact Tab
    public static final String CONTACT_US           = "Contact Us";
    public static final String STORES               = "Stores";
    public static final String PRIVACY_POLICY       = "Privacy Policy";
    public static final String CALIFORNIA_ACT       = "California Supply Chains Act";
    public static final String TERMS_OF_USE         = "Terms of Use";
    public static final String SHIPPING_RETURNS     = "Shipping & Returns";

    //Checkout
    public static final String SHIPPING             = "Shipping";
    public static final String PAYMENT              = "Payment";
    public static final String ORDER_SUMMARY        = "Order Summary";
    public static final String ORDER_CONFIRM        = "Order Confirmation";
    public static final String ORDER_STATUS         = "Order Status";

    public static final String BUY                  = "Buy";
    public static final String CHECKOUT             = "Checkout";
    public static final String BILLING              = "Billing Address";
    public static final String BEGIN_CHK            = "Begin Checkout";

    public static final String TRAFFIC              = "Traffic";


    //Shop Tab
    public static final String FILTER               = "Filter";
    public static final String SORT                 = "Sort";
    public static final String RESULT               = "Result";
    public static final String LIST_VIEW            = "List View";
    public static final String MAP                  = "Map";

    public static final String BARCODE_SCANNER      = "Barcode Scanner";
    public static final String BEACONS              = "Beacons";
    public static final String MENU                 = "Menu";
    public static final String BANNER               = "Banner";
    public static final String EMAIL                = "Email";
    public static final String PRODUCT_VIEW         = "Product View";

    //Bag tab
    public static final String CART                 = "Shopping Cart";
    public static final String REMOVE_ITEM          = "Remove Item";

    //Account
    public static final String CREATE_ACCOUNT       = "Create Account";
    public static final String SIGN_IN              = "Sign In";
    public static final String INBOX                = "Inbox";
    public static final String PUSH_NOTIFICATION    = "Push Notification";
    public static final String OPT_IN               = "Opt In";
    public static final String OPT_OUT              = "Opt Out";

    //Checkout
    public static final String EXISTING_CC          = "Existing Credit Card";
    public static final String NEW_CC               = "New Credit Card";
    public static final String PROMO                = "Add A Promo";
    public static final String GIFT_CARD            = "Add A Gift Card";
    public static final String GIFT_CARD_BALANCE    = "Check Gift Card Balance";
    /**
     * Together with SUCCESS, this can end a breadcrumb to record the outcome of a step.
     */
    public static final String FAILURE              = "Failure";
    public static final String SUCCESS              = "Success";
}
