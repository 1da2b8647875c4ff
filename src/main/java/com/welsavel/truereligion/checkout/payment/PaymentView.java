/*
 * Drives the checkout payment step as a scrolling form. It inflates its layout, collects the card
 * and contact EditTexts listed in PARAM_FIELDS, and sends user actions to a presenter as
 * string-typed requests. Results come back through onDataSetChanged, which dispatches on the same
 * request strings to fill the email, load saved cards, mark field errors or ask the presenter to
 * move on to the order summary. A per-field empty flag array, kept current by one shared
 * TextWatcher, decides the submit button's colour. Submitting first validates a separate billing
 * address through the embedded ShippingView unless billing-same-as-shipping is checked, then packs
 * field values, checkbox state and the selected saved card into one map.
 */
package com.welsavel.truereligion.checkout.payment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.sdk.ecommerce.model.payment.PaymentCard;
import com.welsavel.sdk.ecommerce.model.payment.PaymentInstrument;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.checkout.giftcard.GiftCardConfig;
import com.welsavel.truereligion.checkout.giftcard.GiftCardView;
import com.welsavel.truereligion.checkout.shipping.ShippingView;
import com.welsavel.truereligion.config.CpaAppConfig;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentView extends NestedScrollView implements ViewProtocol, PaymentAPI {

    protected static final String TAG = PaymentView.class.getSimpleName();

    /**
     * Filled once in setupViews with only those PARAM_FIELDS ids that exist in the inflated
     * layout; every later loop (empty checks, error mapping, prefill and submission) walks this
     * list, so a field missing from the layout is skipped everywhere.
     */
    protected ArrayList<EditText> formFields = new ArrayList<>();

    protected CheckBox billingSameAsShipping;
    protected ShippingView addressView;
    protected View shippingAddressLayout;
    protected View paymentInfoLayout;
    protected View continueToPaymentButton;
    protected View changePaymentMethodAction;

    protected PresenterProtocol presenter;

    /**
     * Replaced wholesale by the saved-methods response; it stays empty until that response
     * arrives, and both the dialog and the change-method action depend on it.
     */
    protected List<PaymentInstrument> savedPaymentMethods = new ArrayList<>();
    /**
     * Holds the first saved card once they load, or the one picked in the dialog; it is sent with
     * each submit and is null until either happens.
     */
    protected PaymentInstrument selectPaymentMethod;
    /**
     * Maps each form field's view id to true while its trimmed text is empty; any true entry greys
     * out the submit button.
     */
    final SparseArray<Boolean> formFieldErrorArray = new SparseArray<>();

    //Gift card and promo code section
    private TextView giftAndPromoHeader;
    private GiftCardView giftCardView;



    public PaymentView(Context context) {
        this(context, null);
    }

    public PaymentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(null, context, attrs, defStyleAttr);
    }

    public PaymentView(PresenterProtocol presenterProtocol, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Views built from XML reach here with a null presenter, so they get a PaymentPresenter
        // bound to this view.
        this.presenter = (presenterProtocol == null ? new PaymentPresenter(context, this) : presenterProtocol);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view must happen before setupViews, which looks up every child by id.
        layoutInflater.inflate(R.layout.payment_view, this, true);

        setupViews();
    }

    @Override
    public void onDataSetChanged(@NonNull String type, @NonNull ResponseProtocol response) {

        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();

        // On failure a server message is preferred over the generic string; only a failed submit
        // re-enables the button, because prepareSubmitPayment disabled it.
        if (!response.getCode().isSuccess()) {
            String message;

            if(!TextUtils.isEmpty(response.getMessage())) {
                message = response.getMessage();
            }
            else {
                message = getResources().getString(R.string.payment_error_submit_payment);
            }

            showMessage(message);
            if ("REQUEST_SUBMIT_PAYMENT".equals(type)) {
                continueToPaymentButton.setEnabled(true);
            }

            Log.e(TAG, String.format("%s (%d): %s", desc, code, message));
        }
        else {
            Log.d(TAG, String.format("%s (%d): %s", desc, code, ""));

            try {
                Object responseBody = response.getBody();

                // These strings must match the ones passed to presenter.requestData; a type with
                // no case here is ignored.
                switch(type) {
                    case "REQUEST_SUBMIT_PAYMENT":
                        continueToPaymentButton.setEnabled(true);

                        // A SparseArray body carries per-field validation messages keyed by view
                        // id, while a Cart body means the payment was accepted and checkout can
                        // proceed.
                        if(responseBody instanceof SparseArray) {
                            handleFormErrors((SparseArray)responseBody);
                        }
                        else if(responseBody instanceof Cart) {
                            presenter.requestData("REQUEST_GOTO_ORDER_SUMMARY", responseBody);
                        }

                        break;

                    case "REQUEST_CART_DATA":
                        if(responseBody instanceof Cart) {
                            setDefaultData((Cart)responseBody);
                        }

                        break;

                    case "REQUEST_FETCH_SAVED_PAYMENT_METHODS":
                        if(responseBody instanceof List) {
                            savedPaymentMethods = (List)responseBody;
                            // When saved cards exist the first one is preselected and copied into
                            // the form, matching the radio button populateSavedPaymentMethods
                            // checks by default.
                            if ((savedPaymentMethods != null) && (!savedPaymentMethods.isEmpty())) {
                                showSavedPaymentMethods();
                                selectPaymentMethod = savedPaymentMethods.get(0);
                                setFormData(selectPaymentMethod);
                            }
                        }

                        break;
                }
            }
            catch(Exception e) {
                String genericErrorMsg = getResources().getString(R.string.payment_error_submit_payment);
                showMessage(genericErrorMsg);
            }
        }
    }

    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void setupViews() {
        paymentInfoLayout = findViewById(R.id.paymentInfoLayout);
        shippingAddressLayout = findViewById(R.id.shippingAddressLayout);

        for (int ii = 0; ii < PARAM_FIELDS.size(); ii++) {
            EditText editText = (EditText)findViewById(PARAM_FIELDS.get(ii));
            if(editText != null) {
                formFields.add(editText);
            }
        }

        // Must follow the collection loop, because it seeds and watches only the fields already in
        // formFields.
        setupTextWatcherForEmptyFiledValidation();

        addressView = (ShippingView)findViewById(R.id.addressView);
        // Puts the embedded address form into billing mode; it is shown only while the
        // billing-same-as-shipping box is unchecked.
        addressView.enableBillingMode();
        billingSameAsShipping = (CheckBox)findViewById(R.id.billingSameAsShipping);

        billingSameAsShipping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    addressView.setVisibility(GONE);
                }
                else {
                    addressView.setVisibility(VISIBLE);
                }
            }
        });

        // The listener is registered first so that this call hides the billing address view if the
        // box starts unchecked.
        billingSameAsShipping.setChecked(true);

        //Setup gift card field edit for gift card and promo code.
        giftCardView = (GiftCardView)findViewById(R.id.giftCardView);
        giftCardView.fetchExistingPromos();

        continueToPaymentButton = findViewById(R.id.continueToPaymentButton);
        continueToPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareSubmitPayment();
            }
        });

        changePaymentMethodAction = findViewById(R.id.changePaymentMethodAction);
        changePaymentMethodAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavedPaymentsDialog();
            }
        });

        // Gift card and promo code section: header toggles it when gift cards are enabled.
        giftAndPromoHeader = (TextView) findViewById(R.id.giftAndPromoHeader);
        GiftCardConfig giftCardConfig = new GiftCardConfig(CpaAppConfig.getInstance());
        // Check if gift card is enabled or disabled
        boolean isGiftCardEnabled = giftCardConfig.getIsGiftCardEnabled();
        // With gift cards enabled the header collapses and expands the gift card view and flips
        // its arrow icon; otherwise the header is hidden and the view stays open showing only the
        // promo button.
        if (isGiftCardEnabled) {
            giftAndPromoHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giftCardView.getVisibility() == GONE) {
                        giftCardView.setVisibility(VISIBLE);
                        giftAndPromoHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                    } else {
                        giftCardView.setVisibility(GONE);
                        giftAndPromoHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    }
                }
            });
        } else{

            giftAndPromoHeader.setVisibility(View.GONE);
            giftCardView.setVisibility(VISIBLE);
            giftCardView.makeOnlyAddPromoButtonVisible();

        }
    }

    /**
     * Seeds the empty flags from each field's current text, then attaches one TextWatcher instance
     * to all fields.
     */
    private void setupTextWatcherForEmptyFiledValidation() {
        for(EditText editText : formFields) {
            formFieldErrorArray.append(editText.getId(), TextUtils.isEmpty(editText.getText().toString().trim()));
        }

        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for(EditText editText : formFields){
                    // Because the watcher is shared, it finds the edited field by comparing the
                    // hash of each field's Editable with the hash of the CharSequence it was
                    // handed, and updates only the first match.
                    if(editText.getText().hashCode() == s.hashCode()){
                        formFieldErrorArray.put(editText.getId(),
                                TextUtils.isEmpty(editText.getText().toString().trim()));
                        break;
                    }
                }

                // Recomputed after every keystroke, so the colour reflects all fields, not just
                // the one being edited.
                updateSubmitButtonVisibility();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        for(EditText editText : formFields) {
            editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Only the background colour changes and the button stays clickable either way; for example
     * flags {email: false, cvv: true} give separator_light, while all false gives primaryColor.
     */
    private void updateSubmitButtonVisibility() {
        Boolean hasError = false;

        for(int i = 0; i < formFieldErrorArray.size(); i++) {
            if(formFieldErrorArray.get(formFieldErrorArray.keyAt(i))) {
                hasError = true;
                break;
            }
        }

        if(hasError) {
            continueToPaymentButton.setBackgroundColor(ContextCompat
                    .getColor(getContext(), R.color.separator_light));
        }
        else {
            continueToPaymentButton.setBackgroundColor(ContextCompat
                    .getColor(getContext(), R.color.primaryColor));
        }
    }

    /**
     * Does nothing until saved cards have loaded. The dialog's confirm listener reads the checked
     * button's tag, which populateSavedPaymentMethods set to its PaymentInstrument, then fills the
     * form and remembers the choice for submission.
     */
    private void showSavedPaymentsDialog() {
        if ((savedPaymentMethods != null) && (!savedPaymentMethods.isEmpty())) {
            final RadioGroup radioGroup = populateSavedPaymentMethods(savedPaymentMethods);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    View view = radioGroup.findViewById(checkedId);
                    PaymentInstrument data = (PaymentInstrument) view.getTag();
                    setFormData(data);
                    selectPaymentMethod = data;

                    Metrics.trackMetricsByAccount(
                            "Checkout",
                            "Existing Credit Card");
                }
            };

            MainActivity.showDialog(getContext(), "Change Payment Method", radioGroup, onClickListener, null);
        }
    }

    /**
     * Sets the payment data from a PaymentInstrument instance.  Only populating the payment card
     * information.
     *
     * @param paymentInstrument instance of PaymentInstrument.
     */
    protected void setFormData(PaymentInstrument paymentInstrument) {

        // Only card number, expiry and CVV fields are written; every other field keeps its text.
        PaymentCard paymentCard = paymentInstrument.getPaymentCard();

        for (EditText editText : formFields) {
            switch (editText.getId()) {
                case R.id.cardNumberEditText:

                    // The card number field receives the masked value, not a full card number.
                    editText.setText(paymentInstrument.getMaskedFourDigit());

                    break;

                case R.id.expirationDateEditText:

                    String expirationMonth = paymentCard.getExpirationMonth().toString();

                    // The month is left-padded to two digits, so month 3 is shown as "03",
                    // followed by a slash and the year as returned.
                    editText.setText(String.format("%s/%s", (expirationMonth.length() == 1) ? "0" + expirationMonth : expirationMonth, paymentCard.getExpirationYear()));
                    break;

                case R.id.cvvEditText:

                    editText.setText(paymentCard.getSecurityCode());
                    break;
            }
        }

    }

    /**
     * Populate radiogroup with saved payment methods.
     *
     * @param paymentMethods: list of saved payment methods.
     * @return RadioGroup
     */
    protected RadioGroup populateSavedPaymentMethods(List<PaymentInstrument> paymentMethods) {
        RadioGroup savedAddressesRadioGroup = new RadioGroup(getContext());

        List<Integer> radioButtonIds = new ArrayList<>();

        for (PaymentInstrument pi : paymentMethods) {
            // The margin dimension is passed through Utility.convertPixelsToDp and used as top and
            // bottom padding on each button.
            int margin = (int) Utility.convertPixelsToDp(getContext().getResources().getDimension(R.dimen.margin), getContext());

            AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());

            radioButton.setPadding(0, margin, 0, margin);

            PaymentCard paymentCard = pi.getPaymentCard();

            radioButton.setText(String.format("(%s) %s - Expiration %s.%s", paymentCard.getCardType(), pi.getMaskedFourDigit(), paymentCard.getExpirationMonth(), paymentCard.getExpirationYear()));

            radioButton.setTag(pi);

            savedAddressesRadioGroup.addView(radioButton);

            // Read after addView, because RadioGroup assigns an id to a child radio button added
            // without one; the ids are kept so the first can be checked.
            radioButtonIds.add(radioButton.getId());
        }

        // Preselects the first card; callers must pass a non-empty list, since get(0) on an empty
        // one throws.
        savedAddressesRadioGroup.check(radioButtonIds.get(0));

        return savedAddressesRadioGroup;
    }


    protected void showSavedPaymentMethods() {
        changePaymentMethodAction.setVisibility(VISIBLE);
    }

    @SuppressWarnings("unchecked")
    protected boolean handleFormErrors(SparseArray errorArray) {
        for(int ii = 0; ii < errorArray.size(); ii++) {
            int key = errorArray.keyAt(ii);
            String errorString = (String)errorArray.get(key);

            for (EditText editText : formFields) {
                if(editText.getId() == key) {
                    editText.setError(errorString);
                }
            }
        }

        return (errorArray.size() > 0);
    }

    protected void prepareSubmitPayment() {
        // Disabled to block repeat taps; it is enabled again when the submit response arrives or
        // billing validation fails.
        continueToPaymentButton.setEnabled(false);

        // A separate billing address is validated and submitted first, and payment is submitted
        // only from its success callback.
        if(!billingSameAsShipping.isChecked()) {
            addressView.doSubmitBillingAddress(new ShippingView.OnFormValidatedListener() {
                @Override
                public void onFormValidationComplete(Cart cart) {
                    doSubmitPayment();
                }

                @Override
                public void onFormValidationError(SparseArray responseBody) {
                    continueToPaymentButton.setEnabled(true);
                }
            });
        }
        else {
            doSubmitPayment();
        }
    }

    protected void doSubmitPayment() {
        // Snapshot of every field's raw, untrimmed text keyed by view id, built in an anonymous
        // subclass initializer.
        final SparseArray<String> fieldArray = new SparseArray<String>() {
            {
                for (EditText editText : formFields) {
                    put(editText.getId(), editText.getText().toString());
                }
            }
        };

        // The presenter reads these keys; the instrument is null when no saved card was loaded or
        // chosen.
        presenter.requestData(
                "REQUEST_SUBMIT_PAYMENT",

                new HashMap<String, Object>() {
                    {
                        put("PARAM_FORM_FIELDS", fieldArray);
                        put("PARAM_USE_SHIPPING_AS_BILLING", billingSameAsShipping.isChecked());
                        put("PARAM_PAYMENT_INSTRUMENT", selectPaymentMethod);
                    }
                }
        );
    }






    /**
     * Fires three independent requests whose responses arrive in onDataSetChanged; its switch has
     * no case for REQUEST_FETCH_PAYMENT_METHODS.
     */
    protected void doFetchDefaultData() {
        presenter.requestData("REQUEST_CART_DATA", null);
        presenter.requestData("REQUEST_FETCH_SAVED_PAYMENT_METHODS", null);
        presenter.requestData("REQUEST_FETCH_PAYMENT_METHODS", null);
    }

    /**
     * Only the email field is filled, and only when the cart's email is non-null.
     */
    public void setDefaultData(Cart cart) {
        String email = cart.getCustomerEmailAddress();

        if (email != null) {
            for (EditText editText : formFields) {
                if (editText.getId() == R.id.emailEditText) {
                    editText.setText(email);
                }
            }
        }
    }

}
