/*
 * Part of the stand-in backend: the checkout request types over the session's cart (Carts) and
 * data/checkout.json.
 * - "checkout_fetch_shipping_methods" {}: {success, applicable_shipping_methods[{id, name,
 *   description, price}]}; "checkout_applicable_payment_methods" {}: {success, data[{id, name,
 *   cards[{card_type, number_lengths, number_prefixes}]}]}; "fetch_addresses" and
 *   "checkout_fetch_payment_methods" {}: {success, data[]}, a signed-in user's shipping addresses
 *   and cards of earlier orders (none for a guest).
 * - "checkout_set_shipping_address" / "checkout_set_billing_address" {address{first_name,
 *   last_name, address1, city, state_code, postal_code, phone...}}, "checkout_set_shipping_method"
 *   {shippingid}, "basket_customer_info" {email}, "basket_payment_instruments" {payment_method_id,
 *   payment_card{number, holder, expiration_month, expiration_year, security_code}}: set that part
 *   of the cart and answer it. The card must be of a type the method takes (number length and
 *   prefix), with a security code of that type's length and an expiry not past; a signed-in user's
 *   saved card (payment_instrument_id) needs only the security code.
 * - "promo_code_submit" {couponCode}, "basket_coupons_delete" {coupon_item_id}: answer
 *   {success, coupon_items, message}; an unknown code adds nothing and says so in "message".
 * - "gift_card_submit" {gcNumber, gcPin}, "gift_card_remove" {gcNumber}: answer the cart; a wrong
 *   number or pin answers a cart whose giftCard has success false and the message.
 * - "basket_submit" {}: places the order when the cart has items, both addresses, a shipping
 *   method, an email and a card (else the cart error form), answers the order (the cart with
 *   order_no and creation_date) and empties the cart; a signed-in user keeps its shipping address and
 *   card.
 * Bad input answers the cart error form {success: false, errors[{code, message}], apierror}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class CheckoutHandler implements Handler {

    private static final String[] ADDRESS_FIELDS = {"first_name", "last_name", "address1", "city", "state_code",
            "postal_code", "phone"};

    private static CheckoutHandler instance;

    private final Carts carts;
    private int nextOrder;

    private CheckoutHandler(Carts carts) {
        this.carts = carts;
        nextOrder = carts.checkout.get("order_number_start").getAsInt();
    }

    static synchronized CheckoutHandler instance(State state, File dataDir) throws IOException {
        if (instance == null) {
            instance = new CheckoutHandler(Carts.shared(state, dataDir));
        }
        return instance;
    }

    @Override
    public Reply handle(Call call) throws InterruptedException {
        Carts.Cart cart = carts.cart(call);
        synchronized (cart) {
            switch (call.type) {
                case "checkout_fetch_shipping_methods":
                    return list("applicable_shipping_methods", carts.checkout.get("shipping_methods"));
                case "checkout_applicable_payment_methods":
                    return list("data", carts.checkout.get("payment_methods"));
                case "fetch_addresses":
                    return list("data", carts.saved(carts.addresses, carts.user(call)));
                case "checkout_fetch_payment_methods":
                    return list("data", carts.saved(carts.cards, carts.user(call)));
                case "checkout_set_shipping_address":
                case "checkout_set_billing_address":
                    return setAddress(call, cart);
                case "checkout_set_shipping_method":
                    // The app sends the address and the method at once; the method is answered
                    // after the address (within a second), as one checkout step, so whichever
                    // answer the app reads last holds both.
                    long until = System.currentTimeMillis() + 1000;
                    while (cart.shippingAddress == null && System.currentTimeMillis() < until) {
                        cart.wait(Math.max(1, until - System.currentTimeMillis()));
                    }
                    JsonObject method = carts.find("shipping_methods", "id", call.param("shippingid"));
                    if (method == null) {
                        return Carts.error("InvalidShippingMethod", "Please choose a shipping method.");
                    }
                    cart.shippingMethod = method.deepCopy();
                    return Reply.ok(carts.render(cart));
                case "basket_customer_info":
                    String email = call.param("email");
                    if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                        return Carts.error("InvalidEmail", "Please enter a valid email address.");
                    }
                    cart.email = email;
                    return Reply.ok(carts.render(cart));
                case "basket_payment_instruments":
                    return setPayment(call, cart);
                case "promo_code_submit":
                    return applyPromo(call, cart);
                case "basket_coupons_delete":
                    cart.coupons.remove(call.param("coupon_item_id"));
                    return promoReply(cart, "Promo code removed.");
                case "gift_card_submit":
                    JsonObject card = carts.find("gift_cards", "number", call.param("gcNumber"));
                    if (card == null || !Catalog.string(card, "pin").equals(call.param("gcPin"))) {
                        JsonObject body = carts.render(cart);
                        JsonObject refused = new JsonObject();
                        refused.addProperty("success", false);
                        refused.addProperty("status", 400);
                        refused.addProperty("message", "The gift card number or PIN is not valid.");
                        body.add("giftCard", refused);
                        return Reply.ok(body);
                    }
                    cart.giftCard = card;
                    return Reply.ok(carts.render(cart));
                case "gift_card_remove":
                    cart.giftCard = null;
                    return promoReply(cart, "Gift card removed.");
                case "basket_submit":
                    return submit(call, cart);
                default:
                    return Reply.apiError(404, "Unknown request_type: " + call.type);
            }
        }
    }

    private static Reply list(String key, JsonElement entries) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add(key, entries.deepCopy());
        return Reply.ok(body);
    }

    private Reply setAddress(Call call, Carts.Cart cart) {
        JsonElement given = call.fields.get("address");
        if (given == null || !given.isJsonObject()) {
            return Carts.error("InvalidAddress", "Please enter an address.");
        }
        JsonObject address = given.getAsJsonObject().deepCopy();
        for (String field : ADDRESS_FIELDS) {
            if (Catalog.string(address, field).trim().isEmpty()) {
                return Carts.error("InvalidAddress", "Please fill in " + field.replace('_', ' ') + ".");
            }
        }
        if (!Catalog.string(address, "postal_code").trim().matches("\\d{5}(-\\d{4})?")) {
            return Carts.error("InvalidAddress", "Please enter a valid ZIP code.");
        }
        address.addProperty("country_code", "US");
        if ("checkout_set_billing_address".equals(call.type)) {
            cart.billingAddress = address;
        } else {
            cart.shippingAddress = address;
            cart.notifyAll();
        }
        return Reply.ok(carts.render(cart));
    }

    private Reply setPayment(Call call, Carts.Cart cart) {
        JsonObject method = carts.find("payment_methods", "id", call.param("payment_method_id"));
        JsonElement given = call.fields.get("payment_card");
        if (method == null || given == null || !given.isJsonObject()) {
            return Carts.error("InvalidPaymentMethod", "Please choose a payment method.");
        }
        JsonObject card = given.getAsJsonObject();
        for (JsonElement kept : carts.saved(carts.cards, carts.user(call))) {
            JsonObject saved = kept.getAsJsonObject();
            if (Catalog.string(saved, "payment_instrument_id").equals(call.param("payment_instrument_id"))) {
                JsonObject type = carts.find("payment_methods", "id", "CREDIT_CARD");
                JsonObject spec = null;
                for (JsonElement candidate : type.getAsJsonArray("cards")) {
                    if (Catalog.string(candidate.getAsJsonObject(), "card_type").equals(
                            Catalog.string(saved.getAsJsonObject("payment_card"), "card_type"))) {
                        spec = candidate.getAsJsonObject();
                    }
                }
                if (!Catalog.string(card, "security_code").matches("\\d{" + spec.get("security_code_length").getAsInt() + "}")) {
                    return Carts.error("InvalidSecurityCode", "Please enter a valid security code.");
                }
                cart.paymentInstrument = saved;
                return Reply.ok(carts.render(cart));
            }
        }
        String number = Catalog.string(card, "number").replaceAll("[\\s-]", "");
        JsonObject type = null;
        for (JsonElement spec : method.getAsJsonArray("cards")) {
            JsonObject candidate = spec.getAsJsonObject();
            boolean length = false;
            boolean prefix = false;
            for (JsonElement allowed : candidate.getAsJsonArray("number_lengths")) {
                length |= number.length() == allowed.getAsInt();
            }
            for (JsonElement allowed : candidate.getAsJsonArray("number_prefixes")) {
                prefix |= number.startsWith(allowed.getAsString());
            }
            if (number.matches("\\d+") && length && prefix) {
                type = candidate;
            }
        }
        if (type == null) {
            return Carts.error("InvalidCardNumber", "Please enter a valid card number.");
        }
        if (!Catalog.string(card, "security_code").matches("\\d{" + type.get("security_code_length").getAsInt() + "}")) {
            return Carts.error("InvalidSecurityCode", "Please enter a valid security code.");
        }
        Calendar now = Calendar.getInstance();
        int month = card.has("expiration_month") ? card.get("expiration_month").getAsInt() : 0;
        int year = card.has("expiration_year") ? card.get("expiration_year").getAsInt() : 0;
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return Carts.error("CardExpired", "Please enter a valid expiration date.");
        }
        String last = number.substring(number.length() - 4);
        JsonObject saved = new JsonObject();
        saved.addProperty("card_type", Catalog.string(type, "card_type"));
        saved.addProperty("holder", Catalog.string(card, "holder"));
        saved.addProperty("expiration_month", month);
        saved.addProperty("expiration_year", year);
        saved.addProperty("number_last_digits", last);
        // never the whole number again: its last four digits, which the app masks itself
        saved.addProperty("number", last);
        saved.addProperty("masked_number", number.substring(0, number.length() - 4).replaceAll("\\d", "*") + last);
        JsonObject instrument = new JsonObject();
        instrument.addProperty("payment_instrument_id", "pi" + Math.abs(number.hashCode()));
        instrument.addProperty("payment_method_id", "CREDIT_CARD");
        instrument.addProperty("c_maskedFourDigit", Catalog.string(saved, "masked_number"));
        instrument.add("payment_card", saved);
        cart.paymentInstrument = instrument;
        return Reply.ok(carts.render(cart));
    }

    private Reply applyPromo(Call call, Carts.Cart cart) {
        String code = call.param("couponCode");
        JsonObject promo = carts.find("promo_codes", "code", code);
        if (promo == null) {
            return promoReply(cart, "The promo code " + code + " is not valid.");
        }
        for (JsonObject applied : cart.coupons.values()) {
            if (applied == promo) {
                return promoReply(cart, "The promo code " + code + " is already applied.");
            }
        }
        cart.coupons.put(carts.newCouponId(), promo);
        return promoReply(cart, "The promo code " + code + " was applied.");
    }

    private Reply promoReply(Carts.Cart cart, String message) {
        JsonObject body = carts.render(cart);
        body.addProperty("message", message);
        return Reply.ok(body);
    }

    private Reply submit(Call call, Carts.Cart cart) {
        String missing = cart.lines.isEmpty() ? "Your bag is empty."
                : cart.shippingAddress == null ? "Please enter a shipping address."
                : cart.shippingMethod == null ? "Please choose a shipping method."
                : cart.billingAddress == null ? "Please enter a billing address."
                : cart.email == null ? "Please enter your email address."
                : cart.paymentInstrument == null ? "Please enter a card." : null;
        if (missing != null) {
            return Carts.error("IncompleteOrder", missing);
        }
        JsonObject order = carts.render(cart);
        order.addProperty("order_no", String.valueOf(nextOrder++));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        order.addProperty("creation_date", format.format(new Date()));
        order.addProperty("status", "created");
        Long user = carts.user(call);
        JsonObject address = cart.shippingAddress.deepCopy();
        address.addProperty("address_id", "a" + Math.abs((Catalog.string(address, "address1")
                + Catalog.string(address, "postal_code")).hashCode()));
        carts.keep(carts.addresses, user, address, "address_id");
        carts.keep(carts.cards, user, cart.paymentInstrument, "payment_instrument_id");
        carts.clear(call);
        return Reply.ok(order);
    }
}
