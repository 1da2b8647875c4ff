/*
 * Part of the stand-in backend: the cart request types over the session's cart (Carts).
 * "cart_add" {quantity, grpid}: adds that many of a child product in stock, merging with a line of
 * the same child, and answers the cart; an unknown or parent grpid, a child out of stock or a
 * quantity below 1 answer the cart error form. "cart_fetch" {} answers the cart. "cart_remove"
 * {index} removes the line at that index and answers the cart; an index out of range answers the
 * cart error form.
 */
package backend;

import java.io.File;
import java.io.IOException;

final class CartHandler implements Handler {

    private static CartHandler instance;

    private final Carts carts;

    private CartHandler(Carts carts) {
        this.carts = carts;
    }

    /** The one handler of every cart request type, over one store of carts. */
    static synchronized CartHandler instance(State state, File dataDir) throws IOException {
        if (instance == null) {
            instance = new CartHandler(Carts.shared(state, dataDir));
        }
        return instance;
    }

    @Override
    public Reply handle(Call call) {
        Carts.Cart cart = carts.cart(call);
        synchronized (cart) {
            if ("cart_add".equals(call.type)) {
                return add(call, cart);
            }
            if ("cart_fetch".equals(call.type)) {
                return Reply.ok(carts.render(cart));
            }
            if ("cart_remove".equals(call.type)) {
                Long index = call.longParam("index");
                if (index == null || index < 0 || index >= cart.lines.size()) {
                    return Carts.error("InvalidIndex", "This item is no longer in your bag.");
                }
                cart.lines.remove(index.intValue());
                return Reply.ok(carts.render(cart));
            }
            return Reply.apiError(404, "Unknown request_type: " + call.type);
        }
    }

    private Reply add(Call call, Carts.Cart cart) {
        String grpid = call.param("grpid");
        Long quantity = call.longParam("quantity");
        if (grpid == null || carts.catalog.child(grpid) == null) {
            return Carts.error("ProductNotFound", "This product is not available.");
        }
        if (carts.catalog.child(grpid).get("in_stock").getAsInt() != 1) {
            return Carts.error("ProductOutOfStock", "Sorry, this size is out of stock.");
        }
        if (quantity == null || quantity < 1) {
            return Carts.error("InvalidQuantity", "Please choose a quantity of at least 1.");
        }
        for (Carts.Line line : cart.lines) {
            if (line.grpid.equals(grpid)) {
                line.quantity += quantity;
                return Reply.ok(carts.render(cart));
            }
        }
        cart.lines.add(new Carts.Line(grpid, quantity));
        return Reply.ok(carts.render(cart));
    }
}
