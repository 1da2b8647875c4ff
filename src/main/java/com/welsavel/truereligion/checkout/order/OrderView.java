/*
 * Shows a checkout order review and its confirmation as a scrolling view, driven by a presenter
 * through string action keys. Loading a cart (REQUEST_LOAD_CART) leads to setCart, which fills the
 * price summary, bag list, shipping and billing text, then asks the presenter for card details
 * (REQUEST_CARD_INFO). The presenter's replies come back through onDataSetChanged, which routes
 * each body by its action. Tapping place order sends REQUEST_PLACE_ORDER, and a cart in that reply
 * is forwarded as REQUEST_GOTO_ORDER_COMPLETED. The stored cart is shared state, so the methods
 * that read it need setCart to have run first.
 */
package com.welsavel.truereligion.checkout.order;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.sdk.ecommerce.model.payment.PaymentCard;
import com.welsavel.sdk.ecommerce.model.payment.PaymentInstrument;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.bag.BagItem;
import com.welsavel.truereligion.bag.BagItemViewHolder;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.base.genericadapter.GenericAdapterHandler;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.checkout.cart.AdjustedCart;
import com.welsavel.truereligion.checkout.cart.OrderPriceAdjustments;
import com.welsavel.truereligion.checkout.payment.PaymentAPI;
import com.welsavel.truereligion.widgets.CollectionView;
import com.welsavel.truereligion.widgets.PairedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderView extends NestedScrollView implements ViewProtocol, OrderAPI {
	protected static final String TAG = OrderView.class.getSimpleName();

	protected PresenterProtocol presenter;

	/**
	 * Set only by setCart; configureAddressView, configureBillTo, the list form of
	 * configureBillToCardContent and showOrderSummary all read it, so they need setCart to have
	 * run first.
	 */
	private Cart cart;

	protected View shippingAddressLayout;
	protected View orderDetailContainer;
	protected TextView orderNumberView;
	protected TextView orderDetailsContent;
	protected ViewGroup orderTotalsLayout;
	protected TextView orderCompletionView;
	protected View orderTotalDivider;
	protected ViewGroup summaryLayout;
	protected View summaryLayoutView;
	protected CollectionView bagCollectionView;
	protected PairedTextView subtotalView;
	protected PairedTextView taxView;
	protected PairedTextView shippingView;
	protected PairedTextView orderDiscountView;
	protected PairedTextView estimatedView;
	protected TextView shippingAddressContent;
	protected TextView shippingMethodContent;
	protected TextView billToCardContent;
	protected TextView billToAddressContent;
	protected View placeOrderView;

	public OrderView(Context context) {
		this(context, null);
	}

	public OrderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(null, context, attrs, defStyleAttr);
	}

	public OrderView(PresenterProtocol presenterProtocol, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// With no presenter given, an OrderPresenter is built around this view, so the three
		// shorter constructors all get a working presenter.
		this.presenter = presenterProtocol == null ? new OrderPresenter(context, this) : presenterProtocol;

		//Inflate
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this scroll view makes the layout its child; setupViews must come after
		// this, since the lookups only find views that have been inflated.
		inflater.inflate(R.layout.order_view, this, true);

		setupViews();
	}

	@Override
	public void onDataSetChanged(@NonNull final String action, @NonNull final ResponseProtocol response) {

		final int code = response.getCode().getCode();
		final String desc = response.getCode().getDescription();

		// On failure the response's own message is shown, or the generic order error string when
		// that message is empty. It is then logged with the code's description and number.
		if (!response.getCode().isSuccess()) {
			String message;
			if (!TextUtils.isEmpty(response.getMessage())) {
				message = response.getMessage();
			} else {
				message = getResources().getString(R.string.order_message_error);
			}
			showMessage(message);
			Log.e(TAG, String.format("%s (%d): %s", desc, code, message));
		} else {
			Log.d(TAG, String.format("%s (%d): %s", desc, code, ""));

			// Any exception while handling a successful body, such as a failed cast, is turned
			// into the generic error toast instead of escaping.
			try {
				final Object responseBody = response.getBody();

				switch (action) {
					case "REQUEST_PLACE_ORDER":
						if (responseBody instanceof AdjustedCart) {
							presenter.requestData("REQUEST_GOTO_ORDER_COMPLETED", responseBody);
						}
						break;
					case "REQUEST_CARD_INFO":
						// Card info may arrive as a full instrument, which supplies its own masked
						// digits. Any other body is treated as a bare card, whose digits are
						// masked below.
						if (responseBody instanceof PaymentInstrument) {
							configureBillToCardContent((PaymentInstrument) responseBody);
						} else {
							configureBillToCardContent((PaymentCard) responseBody);
						}
						break;
					case "REQUEST_LOAD_CART":
						setCart((AdjustedCart) responseBody);
						break;
				}
			} catch (Exception e) {
				final String genericErrorMsg = getResources().getString(R.string.order_message_error);
				showMessage(genericErrorMsg);
			}
		}
	}

	protected void showOrderSummary() {
		// The existing label text is kept and the order number appended after a colon, so the
		// label must already hold its prefix.
		String orderNumberTxt = orderNumberView.getText().toString();
		orderNumberTxt = String.format("%s: %s", orderNumberTxt, cart.getOrderNumber());
		orderNumberView.setText(orderNumberTxt);
		String orderPlacedText = getContext().getString(R.string.order_content_placed);
		orderDetailsContent.setText(String.format("%s: %s", orderPlacedText, cart.getCreationDate()));
		configureBillToCardContent(cart.getPaymentInstruments());

		orderDetailContainer.setVisibility(VISIBLE);
		orderCompletionView.setVisibility(VISIBLE);
		placeOrderView.setVisibility(GONE);
		orderTotalDivider.setVisibility(GONE);

		// A view can have only one parent, so the summary is detached from summaryLayout before it
		// is added to orderTotalsLayout. Adding it while still attached would throw.
		summaryLayout.removeView(summaryLayoutView);
		summaryLayout.setVisibility(GONE);

		orderTotalsLayout.addView(summaryLayoutView);
		orderTotalsLayout.setVisibility(VISIBLE);
	}

	protected void showMessage(final String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	protected void setupViews() {
		shippingAddressLayout = findViewById(R.id.shippingAddressLayout);
		orderDetailContainer = findViewById(R.id.orderDetailContainer);
		orderNumberView = (TextView) findViewById(R.id.orderNumberView);
		orderDetailsContent = (TextView) findViewById(R.id.orderDetailsContent);
		orderTotalsLayout = (ViewGroup) findViewById(R.id.orderTotalsLayout);
		orderCompletionView = (TextView) findViewById(R.id.orderCompletionView);
		orderTotalDivider = findViewById(R.id.orderTotalDivider);
		summaryLayout = (ViewGroup)findViewById(R.id.summaryLayout);
		summaryLayoutView = findViewById(R.id.summaryLayoutView);
		bagCollectionView = (CollectionView) findViewById(R.id.bagCollectionView);
		subtotalView = (PairedTextView) findViewById(R.id.subtotalView);
		taxView = (PairedTextView) findViewById(R.id.taxView);
		shippingView = (PairedTextView) findViewById(R.id.shippingView);
		orderDiscountView = (PairedTextView) findViewById(R.id.orderDiscountView);
		estimatedView = (PairedTextView) findViewById(R.id.estimatedView);
		shippingAddressContent = (TextView) findViewById(R.id.shippingAddressContent);
		shippingMethodContent = (TextView) findViewById(R.id.shippingMethodContent);
		billToCardContent = (TextView) findViewById(R.id.billToCardContent);
		billToAddressContent = (TextView) findViewById(R.id.billToAddressContent);

		placeOrderView = findViewById(R.id.placeOrderView);
		// Every tap on the place order view goes straight to the presenter. The result comes back
		// through onDataSetChanged.
		placeOrderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPlaceOrder();
			}
		});
	}

	protected void configureSummaryView(AdjustedCart cart) {

		// A missing subtotal leaves the field's current text, while a missing tax, shipping or
		// order total shows the zero-dollar string.
		if (null != cart.getProductSubTotal()) {
			final String subtotal = FORMAT_DOLLAR.format(cart.getProductSubTotal());
			subtotalView.setRightText(subtotal);
		}

		if (null != cart.getTaxTotal()) {
			final String tax = FORMAT_DOLLAR.format(cart.getTaxTotal());
			taxView.setRightText(tax);
		} else {
			taxView.setRightText(getResources().getString(R.string.order_content_zero_dollars));
		}

		if (null != cart.getShippingTotal()) {
			final String shipping = FORMAT_DOLLAR.format(cart.getShippingTotal());
			shippingView.setRightText(shipping);
		} else {
			shippingView.setRightText(getResources().getString(R.string.order_content_zero_dollars));
		}
		// The discount row stays visible only when the first order adjustment sets both a label
		// and a price. Otherwise it is hidden.
		Boolean discountTitle = false;
		Boolean discountPrice = false;
		if(cart.getOrderPriceAdjustments().length > 0) {
			OrderPriceAdjustments priceAdjustment = cart.getSingleOrderPriceAdjustment(0);
			if (priceAdjustment != null) {
				if (!priceAdjustment.getItem_text().isEmpty()) {
					orderDiscountView.setLeftText(priceAdjustment.getItem_text());
					discountTitle = true;
				}
				if (!String.valueOf(priceAdjustment.getPrice()).isEmpty()) {
					final String discount = FORMAT_DOLLAR.format(priceAdjustment.getPrice());
					orderDiscountView.setRightText(discount);
					discountPrice = true;
				}
			}
		}
		if(!discountTitle || !discountPrice) {
			orderDiscountView.setVisibility(GONE);
		}

		if(null != cart.getOrderTotal()) {
			final String estimated = FORMAT_DOLLAR.format(cart.getOrderTotal());
			estimatedView.setRightText(estimated);
		} else {
			estimatedView.setRightText(getResources().getString(R.string.order_content_zero_dollars));
		}
	}

	protected void doPlaceOrder() {
		presenter.requestData("REQUEST_PLACE_ORDER", null);
	}

	protected void doLoadCart() {
		presenter.requestData("REQUEST_LOAD_CART", null);
	}

	public void setCart(AdjustedCart cart) {
		this.cart = cart;

		configureSummaryView(cart);

		if (cart.getProducts() != null) {
			// Each product is wrapped with its position from indexOf, so the first product gets 0,
			// the next 1 and so on.
			final List<Cart.Item> sourceData = Arrays.asList(cart.getProducts());

			List<BagItem> bagItem = new ArrayList<>();
			for(final Object item : sourceData){
				bagItem.add(new BagItem(sourceData.indexOf(item),(Cart.Item)item));
			}
			configureBagView(bagItem);
		}
		// Address and bill-to text read the stored cart, so they run after the assignment above.
		configureAddressView();
		configureBillTo();
	}

	protected void configureAddressView() {
		shippingAddressContent.setText(toUSPSString(cart.getShippingAddress(), true));
		shippingMethodContent.setText(cart.getShippingMethod().getName());
	}

	protected void configureBillTo() {
		billToAddressContent.setText(toUSPSString(cart.getBillingAddress(), true));

		// The card line is filled later, when the presenter answers this request through
		// onDataSetChanged.
		presenter.requestData("REQUEST_CARD_INFO", null);
	}

	protected void configureBillToCardContent(List<PaymentInstrument> paymentInstruments) {
		// The card is taken from the first payment instrument of the stored cart, not from the
		// argument. If the cart has a payment method, its string form then replaces that card
		// text.
		Map<String, Object> paymentMethod = cart.getPaymentMethod();
		if (cart.getPaymentInstruments() != null && !cart.getPaymentInstruments().isEmpty()) {
			PaymentInstrument paymentInstrument = cart.getPaymentInstruments().get(0);
			PaymentCard paymentCard = paymentInstrument.getPaymentCard();
			configureBillToCardContent(paymentCard);
		}
		if (paymentMethod != null) {
			billToCardContent.setText(cart.getPaymentMethod().toString());
		}
		billToAddressContent.setText(toUSPSString(cart.getBillingAddress(), true));
	}

	protected void configureBillToCardContent(PaymentInstrument paymentInstrument) {
		configureBillToCardContent(paymentInstrument.getMaskedFourDigit(), paymentInstrument.getPaymentCard());
	}

	protected void configureBillToCardContent(PaymentCard paymentCard) {
		String maskedCardNumber;
		// A number with no asterisks is masked to twelve asterisks plus its last four digits, so
		// it needs at least four characters. A number that is empty or already masked falls back
		// to the instrument held by PaymentManager.
		if (!paymentCard.getNumber().isEmpty() && !paymentCard.getNumber().contains("*")) {
			maskedCardNumber = "************" + paymentCard.getNumber().substring(paymentCard.getNumber().length() - 4);
		} else {
			PaymentInstrument paymentInstrumentFound = PaymentAPI.PaymentManager.INSTANCE.getPaymentInstrument();
			maskedCardNumber = paymentInstrumentFound.getMaskedFourDigit();
		}
		configureBillToCardContent(maskedCardNumber, paymentCard);
	}

	protected void configureBillToCardContent(@Nullable final String maskedNumber, PaymentCard paymentCard) {

		// Split the masked number into dash-separated groups of four
		final StringBuilder numberBuilder = new StringBuilder(maskedNumber);
		// Dashes are inserted from the right, every four characters, stopping before index 0. For
		// "************1234" (16 characters) they go in at 12, 8 and 4, giving
		// "****-****-****-1234". A four-character value gets no dash.
		for (int index = numberBuilder.length() - 4; index > 0; index -= 4) {
			numberBuilder.insert(index, "-");
		}

		// The result is two lines: the holder, then card type, dashed number and month/year
		// expiry.
		final String billToText = String.format("%s\n%s:%s Expires: %s/%s",
				paymentCard.getHolder(), paymentCard.getCardType(),
				numberBuilder.toString(), paymentCard.getExpirationMonth(),
				paymentCard.getExpirationYear());
		billToCardContent.setText(billToText);
	}

	public void configureBagView(final List bagList) {
		// Lookups are redone if the view references are not yet set, so this can be called before
		// setupViews has otherwise run.
		if(bagCollectionView == null) {
			setupViews();
		}
		bagCollectionView.setAdapterData(bagList, new GenericAdapterHandler() {
			@Override
			public GenericViewHolderBase getHolder() {
				final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(R.layout.bag_collection_item, null, false);
				BagItemViewHolder bagItemViewHolder = new BagItemViewHolder(getContext(), view, this);
				// Bag rows here are for display only, so their item actions are switched off.
				bagItemViewHolder.allowAction(false);

				return bagItemViewHolder;
			}

			@Override
			public void onItemSelected(@Nullable Map params) {
			}

		});
	}

	public static String toUSPSString(final Address address, final boolean includeName) {
		if (address == null) {
			return "";
		}

		final StringBuilder strBuf = new StringBuilder();
		// The Formatter writes into the same builder as the direct appends, so the parts come out
		// in the order they are added, with US locale formatting.
		final Formatter f = new Formatter(strBuf, Locale.US);

		// The name line is added only when it is asked for and both names are non-empty. A single
		// name on its own is left out.
		if (includeName && !TextUtils.isEmpty(address.getFirstName()) && !TextUtils.isEmpty(address.getLastName())) {
			strBuf.append(String.format("%s %s\n", address.getFirstName(), address.getLastName()));
		}

		strBuf.append(address.getAddressLine1());

		if (!TextUtils.isEmpty(address.getAddressLine2())) {
			f.format(" %s", address.getAddressLine2());
		}

		f.format("\n%s, %s %s", address.getCity(), address.getStateCode(), address.getZipCode());

		return strBuf.toString();
	}
}
