/*
 * A custom view for the shopping bag. On construction it inflates its layout, looks up its child
 * views and wires their clicks to the presenter as action strings. The presenter answers through
 * onDataSetChanged with the same action names, and the view then switches between the item list
 * with price summary, the empty-bag layout, or a toast. The presenter field is shared by every
 * listener and read at click time, and setupViews must run after inflation so the child lookups
 * succeed.
 */
package com.welsavel.truereligion.bag;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.login.LoginView;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.base.genericadapter.GenericAdapterHandler;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.checkout.cart.OrderPriceAdjustments;
import com.welsavel.truereligion.utils.dialog.CPADialogFactory;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.widgets.CollectionView;
import com.welsavel.truereligion.widgets.PairedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * view controller for the bag page
 *
 */

public class BagView extends FrameLayout implements ViewProtocol, BagAPI {

    protected static final String TAG = BagView.class.getSimpleName();

    protected CollectionView bagCollectionView;
    protected LoginView loginView;

    protected View toCheckoutView;
    protected View summaryLayout;
    protected PairedTextView estimatedView, subtotalView, taxView, shippingView, orderDiscountView;
    protected View emptyLayout;
    protected View emptyBagAction;

    protected PresenterProtocol presenter;

    protected static final String ERROR_RESPONSE_GENERAL = "Woah! Something went wrong.";

    public BagView(Context context) {
        this(context, null);
    }

    public BagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(null, context, attrs, defStyleAttr);
    }

    public BagView(PresenterProtocol responsiveProtocol, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every shorter constructor reaches this one with a null presenter, so a default
        // BagPresenter is built and given this view to call back.
        presenter = responsiveProtocol == null ? new BagPresenter(context, this) : responsiveProtocol;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view is what lets setupViews find the children through findViewById,
        // so inflation must come first.
        inflater.inflate(R.layout.bag_view, this, true);
        setupViews();
    }

    @Override
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
        // The loading indicator is stopped before anything else, so it ends on success and on
        // failure alike.
        Navigator.navigate().stopLoading();

        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();
        String mes = response.getMessage();
        Log.d(TAG, String.format("%s (%d): %s", desc, code, mes));

        // Any non-2xx status only shows the server message as a toast and logs it, whatever the
        // action was.
        if (!response.getCode().isSuccess()) {
            showMessage(mes);
            Log.e(TAG, String.format("%s (%d): %s", desc, code, mes));
        } else {
            Object responseBody = response.getBody();

            switch (action) {
                // The bag counts as empty on a 204 status, a body that is not an AdjustedCart, or
                // a cart reporting isEmpty; any of these shows the empty layout.
                case "REQUEST_CART_FETCH":
                    //check if the cart is empty
                    if (ResponseProtocol.StatusCode.NO_CONTENT.equals(response.getCode()) ||
                            !(responseBody instanceof AdjustedCart) || ((AdjustedCart)responseBody).isEmpty()) {
                        showEmptyLayout();
                    } else {
                        //configure the views
                        emptyLayout.setVisibility(View.GONE);
                        // The list and summary are made visible again, because an earlier empty
                        // result hides them; the login view is left as it is.
                        summaryLayout.setVisibility(View.VISIBLE);
                        bagCollectionView.setVisibility(View.VISIBLE);
                        AdjustedCart cart = ((AdjustedCart)responseBody);
                        configureBagView(Arrays.asList(cart.getProducts()));
                        configureSummaryView(cart);
                    }
                    break;

                // A successful checkout request goes straight on to the guest checkout action.
                case "REQUEST_GOTO_CHECKOUT":
                    //simulate a guest cart request
                    presenter.requestData("REQUEST_GOTO_GUEST_CHECKOUT", null);
                    break;

                // A removal reconfigures the list and totals from the returned cart but does not
                // touch visibility; the success toast appears only when the body is an
                // AdjustedCart.
                case "REQUEST_CART_REMOVE":
                    //check if the cart is empty
                    if (responseBody instanceof AdjustedCart) {
                        AdjustedCart cart = ((AdjustedCart)responseBody);
                        if (cart.isEmpty()) {
                            showEmptyLayout();
                            Metrics.trackSection("Shopping Bag", "Empty");
                        } else {
                            //configure collection view
                            configureBagView(Arrays.asList(cart.getProducts()));
                            configureSummaryView(cart);
                        }

                        String message = getContext().getString(R.string.bag_action_remove_success);
                        showMessage(message);
                    }

                default:
                    break;
            }
        }
    }

    /**
     * Puts the login view in place of the list and summary; the empty layout's visibility is not
     * changed.
     */
    protected void showLogin() {
        loginView.setVisibility(View.VISIBLE);
        summaryLayout.setVisibility(View.GONE);
        bagCollectionView.setVisibility(View.GONE);
    }

    /**
     * Hides the list and summary and records an "Empty" metric on each call.
     */
    protected void showEmptyLayout() {
        summaryLayout.setVisibility(View.GONE);
        bagCollectionView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        Metrics.trackSection("Shopping Bag", "Empty");
    }

    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the child views and sets the click listeners, each of which sends one action string
     * to the presenter.
     */
    protected void setupViews() {
        bagCollectionView = (CollectionView) findViewById(R.id.bagCollectionView);

        toCheckoutView = findViewById(R.id.toCheckoutView);
        summaryLayout = findViewById(R.id.summaryLayout);
        emptyBagAction = findViewById(R.id.emptyBagAction);
        emptyLayout = findViewById(R.id.emptyLayout);
        // The empty-bag button asks the presenter to go to browsing.
        emptyBagAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.requestData("REQUEST_GOTO_BROWSE", null);
            }
        });

        subtotalView = (PairedTextView) findViewById(R.id.subtotalView);
        taxView = (PairedTextView) findViewById(R.id.taxView);
        shippingView = (PairedTextView) findViewById(R.id.shippingView);
        orderDiscountView = (PairedTextView) findViewById(R.id.orderDiscountView);
        estimatedView = (PairedTextView) findViewById(R.id.estimatedView);

        // Checkout records the metric first, then requests checkout; a success then leads to the
        // guest checkout request in onDataSetChanged.
        toCheckoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Metrics.trackSection("Shopping Bag", "Begin Checkout");
                presenter.requestData("REQUEST_GOTO_CHECKOUT", null);
            }
        });

        loginView = (LoginView) findViewById(R.id.loginView);
        // The login view's guest button skips the checkout request and asks for guest checkout
        // directly.
        loginView.setContinueAsGuestButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.requestData("REQUEST_GOTO_GUEST_CHECKOUT", null);
            }
        });
    }

    /**
     * Each element must be a Cart.Item, or the cast throws. indexOf gives the first equal
     * element's position, so an item equal to an earlier one gets that earlier index.
     */
    public void configureBagView(List responseData) {
        //wrap the bag items with their index for the views
        List adapterData = new ArrayList();
        for (Object item : responseData) {
            BagItem bagItem = new BagItem(responseData.indexOf(item), (Cart.Item)item);
            adapterData.add(bagItem);
        }
        // This runs when the view lookups have not been made yet, so the collection view exists
        // before data is set.
        if (bagCollectionView == null)
            setupViews();

        // The handler builds one BagItemViewHolder per row and gets itself passed in, so a row can
        // report selections back through onItemSelected.
        bagCollectionView.setAdapterData(adapterData, new GenericAdapterHandler() {
            @Override
            public GenericViewHolderBase getHolder() {
                LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated with no parent, so no root layout parameters are applied at
                // this point.
                View view = inflator.inflate(R.layout.bag_collection_item, null, false);
                GenericViewHolderBase holder = new BagItemViewHolder(getContext(), view, this);
                return holder;
            }

            @Override
            public void onItemSelected(@Nullable final Map params) {
                if (params == null || !params.containsKey("PARAM_CART_ITEM") || !(params.get("PARAM_CART_ITEM") instanceof Integer))
                    return;

                // Removal needs confirmation: only the positive button sends REQUEST_CART_REMOVE
                // with that Integer, and cancel has no listener, so it just closes the dialog.
                CPADialogFactory.createDialog(
                        getResources().getString(R.string.bag_remove_dialog_title),
                        getResources().getString(R.string.bag_remove_dialog_message),
                        getResources().getString(R.string.bag_remove_dialog_remove),
                        getResources().getString(R.string.bag_remove_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.requestData("REQUEST_CART_REMOVE", params.get("PARAM_CART_ITEM"));
                            }
                        },
                        null,
                        getContext()).show();

            }
        });
    }

    /**
     * FORMAT_DOLLAR is not declared in this class, so it is inherited. A null subtotal leaves the
     * old text in place, while a null tax, shipping or order total shows the zero-dollar string.
     */
    protected void configureSummaryView(AdjustedCart cart) {
        //update the subtotal view
        if (cart.getProductSubTotal() != null) {
            String subtotal = FORMAT_DOLLAR.format(cart.getProductSubTotal());
            subtotalView.setRightText(subtotal);
        }
        if (cart.getTaxTotal() != null) {
            String tax = FORMAT_DOLLAR.format(cart.getTaxTotal());
            taxView.setRightText(tax);
        } else {
            taxView.setRightText(this.getResources().getString(R.string.order_content_zero_dollars));
        }


        if (cart.getShippingTotal() != null) {
            String shipping = FORMAT_DOLLAR.format(cart.getShippingTotal());
            shippingView.setRightText(shipping);
        } else {
            shippingView.setRightText(this.getResources().getString(R.string.order_content_zero_dollars));
        }


        Boolean discountTitle = false;
        Boolean discountPrice = false;

        // Only the adjustment at index 0 is read, even when the cart has several.
        if (cart.getOrderPriceAdjustments().length > 0) {
            //only the first order adjustment is shown
            OrderPriceAdjustments priceAdjustment = cart.getSingleOrderPriceAdjustment(0);

            if (priceAdjustment != null) {
                if (!priceAdjustment.getItem_text().isEmpty()) {
                    orderDiscountView.setLeftText(priceAdjustment.getItem_text());
                    discountTitle = true;
                }

                // This check passes whenever the price's string form is non-empty.
                if (!String.valueOf(priceAdjustment.getPrice()).isEmpty()) {
                    String discount = FORMAT_DOLLAR.format(priceAdjustment.getPrice());
                    orderDiscountView.setRightText(discount);

                    discountPrice = true;
                }
            }
        }

        //Hide if there's no item_text or price
        if (!discountTitle || !discountPrice) {
            orderDiscountView.setVisibility(View.GONE);
        }


        if (cart.getOrderTotal() != null) {
            String estimated = FORMAT_DOLLAR.format(cart.getOrderTotal());
            estimatedView.setRightText(estimated);
        } else {
            estimatedView.setRightText(this.getResources().getString(R.string.order_content_zero_dollars));
        }
    }

    /**
     * Starts a fetch; the cart comes back later through onDataSetChanged as REQUEST_CART_FETCH.
     */
    public void loadCart() {
        presenter.requestData("REQUEST_CART_FETCH", null);
    }

    /**
     * Shows a cart passed in directly, without the presenter or any visibility changes; a null
     * cart does nothing, and a cart with no product array updates only the summary.
     */
    public void setCart(AdjustedCart cart) {

        if (cart != null && cart.getProducts() != null) {
            configureBagView(Arrays.asList(cart.getProducts()));
        }
        if (cart != null) {
            configureSummaryView(cart);
        }
    }

    /**
     * The click listeners read this field when they fire, so they use the new presenter from the
     * next click on.
     */
    public void setPresenter(PresenterProtocol presenter) {
        this.presenter = presenter;
    }
}
