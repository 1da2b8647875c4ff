/*
 * A checkout panel where the shopper enters a gift card number and PIN, adds promo codes through a
 * dialog, and sees applied gift cards and coupons in two lists with remove buttons. User actions
 * go to the presenter as requestData calls with an action name and a payload. Results come back
 * through onDataSetChanged under the same action name, and that method updates the lists. The
 * coupons list is kept between calls so the promo dialog can reject a code that is already
 * applied. setupViews must run after the layout is inflated, because every view lookup depends on
 * it.
 */
package com.welsavel.truereligion.checkout.giftcard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.base.genericadapter.GenericAdapterHandler;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.utils.dialog.CPADialogFactory;
import com.welsavel.truereligion.widgets.CollectionView;
import com.welsavel.truereligion.widgets.TrFontEditText;
import com.welsavel.truereligion.widgets.TrFontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftCardView extends NestedScrollView
        implements ViewProtocol, GiftCardAPI {

    /**
     * Log tag used by onDataSetChanged for both debug and error output.
     */
    protected static final String TAG = GiftCardView.class.getSimpleName();
    protected static final String ERROR_RESPONSE_GENERAL = "Woah! Something went wrong.";

    /**
     * Receives every requestData call made from this view. The constructor fills it with a default
     * GiftCardPresenter when none is given.
     */
    protected PresenterProtocol presenter;

    protected View addPromoButton;
    protected EditText giftCardNumberView;
    private TextInputLayout giftCardNumberTextInputView;
    protected EditText giftCardPinView;
    private TextInputLayout giftCardPinTextInputView;
    protected View giftcardApplyButton;

    /**
     * Input fields found from PARAM_FIELDS in setupViews. doSubmitGiftCard sends their text keyed
     * by view id, and handleFormErrors marks their errors.
     */
    protected ArrayList<EditText> formFields = new ArrayList<>();
    /**
     * Last coupon list received for a promo action. It starts empty and is replaced only when a
     * promo response body is a List.
     */
    protected List<Coupon> coupons = new ArrayList<>();

    protected CollectionView giftCardCollectionView;
    protected CollectionView promoCodeCollectionView;


    public GiftCardView(PresenterProtocol presenter,
                        Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        // The default presenter is handed this view, so its results come back through
        // onDataSetChanged.
        this.presenter = presenter == null ? new GiftCardPresenter(context, this) : presenter;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view before setupViews runs, so every findViewById there
        // can find its child.
        inflater.inflate(R.layout.giftcard_view, this, true);

        setupViews();
    }

    public GiftCardView(Context context) {
        this(context, null);
    }

    public GiftCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // A null presenter makes the main constructor create a GiftCardPresenter.
        this(null, context, attrs, defStyleAttr);
    }

    @Override
    public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {

        int statusCode = response.getCode().getCode();
        String codeDescription = response.getCode().getDescription();
        String responseMessage = response.getMessage();

        Log.d(TAG, String.format("%s (%d): %s", codeDescription, statusCode, responseMessage));

        // On failure the server message is shown as a toast and nothing in the lists changes.
        if (!response.getCode().isSuccess()) {
            showMessage(responseMessage);
            Log.e(TAG, String.format("%s (%d): %s", codeDescription, statusCode, responseMessage));
        } else {
            Object body = response.getBody();

            switch (action) {

                case "REQUEST_APPLY_GIFT_CARD":
                    // Only an SDK GiftCard body is added, so a success with any other body leaves
                    // the list unchanged.
                    if (body != null &&
                            (body instanceof com.welsavel.sdk.ecommerce.model.promos.GiftCard)) {
                        giftCardCollectionView.addItem(body);
                    }
                    break;

                case "REQUEST_REMOVE_GIFT_CARD":
                    if (body != null) {
                        giftCardCollectionView.removeItem(body);
                    }
                    break;

                case "REQUEST_FETCH_EXISTING_PROMO":
                case "REQUEST_APPLY_PROMO":
                case "REQUEST_REMOVE_PROMO":

                    // Promo responses may carry a message even on success, and it is shown before
                    // the list is refreshed.
                    if (!TextUtils.isEmpty(response.getMessage())) {
                        showMessage(response.getMessage());
                    }

                    // The List is cast to coupons without checking its elements. It then replaces
                    // the field and rebinds the promo list.
                    if (body != null && (body instanceof List)) {
                        coupons = (List<Coupon>) body;
                        configurePromoCodeCollectionView(coupons);
                        // The add button is hidden while at least one coupon is applied. For
                        // example, one coupon gives size 1, which hides the button, and an empty
                        // list brings it back.
                        if(coupons.size() > 0) {
                            addPromoButton.setVisibility(GONE);
                        } else {
                            addPromoButton.setVisibility(VISIBLE);
                        }
                    }
            }
        }
    }

    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs from the constructor after field initializers, so formFields and textWatcher already
     * exist here. Ids in PARAM_FIELDS that are missing from the layout are skipped.
     */
    protected void setupViews() {
        for (int i = 0; i < PARAM_FIELDS.size(); i++) {
            EditText field = (EditText) findViewById(PARAM_FIELDS.get(i));
            if (field != null) {
                formFields.add(field);
                field.addTextChangedListener(textWatcher);
            }
        }

        giftCardNumberView = (EditText) findViewById(R.id.giftCardNumberView);
        giftCardPinView = (EditText) findViewById(R.id.giftCardPinView);
        giftCardNumberTextInputView = (TextInputLayout) findViewById(R.id.giftCardNumberTextInputView);
        giftCardPinTextInputView = (TextInputLayout) findViewById(R.id.giftCardPinTextInputView);

        giftcardApplyButton = findViewById(R.id.giftcardApplyButton);
        giftcardApplyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doSubmitGiftCard();
            }
        });

        giftCardCollectionView = (CollectionView) findViewById(R.id.giftCardCollectionView);
        configureGiftCardsCollectionView(new ArrayList<>());

        promoCodeCollectionView = (CollectionView) findViewById(R.id.promoCodeCollectionView);
        configurePromoCodeCollectionView(new ArrayList<>());

        addPromoButton = findViewById(R.id.addPromoButton);
        addPromoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddPromoDialog();
            }

        });

        // The apply button starts in the grey colour until both inputs have text. Only its
        // background changes; its click listener stays attached.
        disableSubmissionAction();
    }

    /**
     * Binds the gift card list. The remove button of each row calls onItemSelected, which sends a
     * gift card removal for SDK GiftCard items and a promo removal for anything else.
     */
    public void configureGiftCardsCollectionView(List items) {
        giftCardCollectionView.setAdapterData(items, new GenericAdapterHandler() {

            @Override
            public GenericViewHolderBase getHolder() {
                LayoutInflater inflater =
                        (LayoutInflater) GiftCardView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; GiftCardViewHolder then sets the row's layout params
                // itself.
                View itemView = inflater.inflate(R.layout.giftcard_collection_item, null, false);
                return new GiftCardViewHolder(GiftCardView.this.getContext(), itemView, this);
            }

            @Override
            public void onItemSelected(@Nullable Map params) {
                Object item = params.get("PARAM_GIFTCARD_COLLECTION_ITEM");
                if (item instanceof com.welsavel.sdk.ecommerce.model.promos.GiftCard) {
                    GiftCardView.this.presenter.requestData("REQUEST_REMOVE_GIFT_CARD", item);
                } else {
                    GiftCardView.this.presenter.requestData("REQUEST_REMOVE_PROMO", item);
                }
            }
        });
    }

    /**
     * Binds the promo list with the same row layout and the same removal routing as the gift card
     * list.
     */
    public void configurePromoCodeCollectionView(List items) {
        promoCodeCollectionView.setAdapterData(items, new GenericAdapterHandler() {

            @Override
            public GenericViewHolderBase getHolder() {
                LayoutInflater inflater =
                        (LayoutInflater) GiftCardView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemView = inflater.inflate(R.layout.giftcard_collection_item, null, false);
                return new GiftCardViewHolder(GiftCardView.this.getContext(), itemView, this);
            }

            @Override
            public void onItemSelected(@Nullable Map params) {
                Object item = params.get("PARAM_GIFTCARD_COLLECTION_ITEM");
                if (item instanceof com.welsavel.sdk.ecommerce.model.promos.GiftCard) {
                    GiftCardView.this.presenter.requestData("REQUEST_REMOVE_GIFT_CARD", item);
                } else {
                    GiftCardView.this.presenter.requestData("REQUEST_REMOVE_PROMO", item);
                }
            }
        });
    }

    /**
     * errorArray maps view ids to error strings. A field receives the error whose key equals its
     * id, and keys with no matching field are ignored.
     */
    protected boolean handleFormErrors(SparseArray errorArray) {

        // Iterate through the fields & error keys to find a match
        // If there is a match, set the error in the field
        for (int i = 0; i < errorArray.size(); i++) {
            int key = errorArray.keyAt(i);
            String errorString = (String) errorArray.get(key);
            for (EditText field : formFields) {
                if (field.getId() == key) {
                    field.setError(errorString);
                }
            }
        }

        // Returns true when any error is present, even if none matched a field.
        return errorArray.size() > 0;
    }

    protected void doSubmitGiftCard() {
        // The anonymous SparseArray fills itself in its initializer with each form field's current
        // text, keyed by the field's view id.
        presenter.requestData("REQUEST_APPLY_GIFT_CARD", new SparseArray<String>() {
            {
                for (EditText field : formFields) {
                    put(field.getId(), field.getText().toString());
                }
            }
        });
    }

    final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Both inputs are checked on every change, whichever field fired. For example, a number
        // with an empty PIN keeps the button grey.
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            Editable email = giftCardNumberView.getText();
            Editable password = giftCardPinView.getText();

            if (TextUtils.isEmpty(email.toString())
                    || TextUtils.isEmpty(password.toString())) {
                disableSubmissionAction();
            } else {
                enableSubmissionAction();
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

    };

    /**
     * Builds and shows the promo code dialog. Its apply label is the dialog's positive view, and
     * it turns clickable with the primary colour only while the code field has text.
     */
    protected void showAddPromoDialog() {

        String applyCode = getContext().getString(R.string.promo_form_action_apply);
        final TrFontTextView tv = new TrFontTextView(getContext());
        tv.setText(applyCode);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.textDrawerInactive));
        EditText editText = new TrFontEditText(getContext());
        // AllCaps upper-cases whatever is typed, so every code is sent in capitals.
        editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        editText.setHint(getContext().getString(R.string.promo_form_field_promo_code));
        // setWidth takes pixels, so the field is 600 pixels wide whatever the screen density.
        editText.setWidth(600);
        editText.setId(R.id.promoCodeEditText);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                if (TextUtils.isEmpty(s)) {
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.textDrawerInactive));
                    tv.setClickable(false);
                } else {
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
                    tv.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        TextInputLayout til = new TextInputLayout(getContext());
        til.addView(editText);

        android.view.View.OnClickListener positiveListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null Editable is treated as an empty code.
                Editable editable = editText.getText();
                String enteredCode = "";
                if (editable != null) {
                    enteredCode = editable.toString();
                }

                // Compares against the coupons from the last promo response, ignoring case. A
                // match shows the "already applied" message and returns without calling the
                // presenter.
                for (Coupon c: coupons) {
                    if (c.getCode().equalsIgnoreCase(enteredCode)) {
                        showMessage(getContext().getString(R.string.promo_form_action_apply_exists));
                        return;
                    }
                }

                // The code is keyed by the dialog field's id R.id.promoCodeEditText, the same id
                // set on the field above.
                presenter.requestData("REQUEST_APPLY_PROMO", new SparseArray<String>() {
                    {
                        put(R.id.promoCodeEditText, editText.getText().toString());
                    }
                });
            }
        };

        String cancelCode = getContext().getString(R.string.general_cancel);
        String titleText = getContext().getString(R.string.promo_form_title);

        CPADialogFactory.Builder builder = new CPADialogFactory.Builder(getContext());
        builder.title(titleText);
        builder.negativeText(cancelCode);
        builder.content(til);
        builder.positiveView(tv);
        builder.positiveText(applyCode);
        builder.positiveListener(positiveListener);

        CPADialogFactory cpaDialogFactory = builder.build();
        cpaDialogFactory.showDialog();
    }

    /**
     * Asks for the coupons already on the basket. The result arrives in onDataSetChanged and sets
     * both the promo list and the add button's visibility.
     */
    public void fetchExistingPromos() {
        presenter.requestData("REQUEST_FETCH_EXISTING_PROMO", null);
    }

    /**
     * Only the background colour changes; the button is neither enabled nor disabled.
     */
    protected void enableSubmissionAction() {
        giftcardApplyButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
    }

    protected void disableSubmissionAction() {
        giftcardApplyButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.separator_light));
    }

    /**
     * Hides the gift card number, PIN and apply button, leaving the promo button. The two lists
     * are not touched.
     */
    public void makeOnlyAddPromoButtonVisible() {
        addPromoButton.setVisibility(View.VISIBLE);
        giftcardApplyButton.setVisibility(View.GONE);
        giftCardNumberTextInputView.setVisibility(View.GONE);
        giftCardPinTextInputView.setVisibility(View.GONE);
    }

}
