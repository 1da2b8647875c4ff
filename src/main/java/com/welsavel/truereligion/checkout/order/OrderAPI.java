/*
 * Shared constants for the order flow: the action keys that OrderPresenter dispatches on, the
 * bundle key that carries the cart, and the price and card-number formats.
 */
package com.welsavel.truereligion.checkout.order;

import com.welsavel.truereligion.utils.metrics.MetricsAPI;

import java.text.DecimalFormat;

public interface OrderAPI extends MetricsAPI {

    String REQUEST_PLACE_ORDER = "REQUEST_PLACE_ORDER";
    String REQUEST_LOAD_CART = "REQUEST_LOAD_CART";
    String REQUEST_CARD_INFO="REQUEST_CARD_INFO";
    String REQUEST_FINISH_ON_BACK = "REQUEST_FINISH_ON_BACK";
    String REQUEST_GOTO_ORDER_COMPLETED = "REQUEST_GOTO_ORDER_COMPLETED";

    DecimalFormat FORMAT_DOLLAR = new DecimalFormat("$0.00");
    /**
     * The %s goes after twelve asterisks, so formatting with "1234" gives "************1234".
     */
    String FORMAT_MASKED_CARD_NUMBER = "************%s";

    String PARAM_CART = "PARAM_CART";

}
