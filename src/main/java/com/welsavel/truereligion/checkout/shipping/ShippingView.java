package com.welsavel.truereligion.checkout.shipping;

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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welsavel.sdk.ecommerce.model.cart.Cart;
import com.welsavel.sdk.ecommerce.model.shipping.Address;
import com.welsavel.sdk.ecommerce.model.shipping.ShippingMethods;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.widgets.annotatedradiobutton.AnnotatedRadioButton;
import com.welsavel.truereligion.widgets.annotatedradiobutton.AnnotatedRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View for the shipping module, also usable as a billing address form.
 */

public class ShippingView extends NestedScrollView implements ViewProtocol, ShippingAPI {

    protected static final String TAG = ShippingView.class.getSimpleName();

    /**
     * {@link ShippingPresenter} instance for requesting shipping data/functionality
     */
    protected PresenterProtocol presenter = null;

    /**
     * Viewing mode (shipping or billing)
     */
    protected ViewMode viewMode = ViewMode.SHIPPING;

    protected View addressHeader,
            shippingMethodHeader,
            shippingAddressLayout,
            shippingMethodLayout,
            completeButton,
            changeAddressButton;

    protected AnnotatedRadioGroup shippingMethodsRadioGroup;

    protected ArrayList<EditText> formFields = new ArrayList<>();

    protected List<Address> savedAddresses = new ArrayList<>();

    protected boolean hasFormErrors = true;

    /**
     * {@link OnFormValidatedListener} instance to notify other modules of changes to the form
     */
    protected OnFormValidatedListener formValidationListener;


    public ShippingView(PresenterProtocol presenter, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // set the presenter
        this.presenter = (presenter == null) ? new ShippingPresenter(context, this) : presenter;
        // inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must precede setupViews, which looks up child views by id and would get null
        // otherwise.
        inflater.inflate(R.layout.shipping_view, this, true);
        // set up views
        setupViews();
    }

    public ShippingView(Context context) {
        this(context, null);
    }

    public ShippingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShippingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(null, context, attrs, defStyleAttr);
    }

    // region [----------View Protocol Methods----------]

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDataSetChanged(@NonNull String taskName, @NonNull ResponseProtocol response) {

        // check the response code
        int code = response.getCode().getCode();
        String desc = response.getCode().getDescription();
        // On failure the server message is preferred, falling back to the general shipping error
        // string when it is empty.
        if (!response.getCode().isSuccess()) {
            // display an error
            String message = (!TextUtils.isEmpty(response.getMessage())) ? response.getMessage() : getResources().getString(R.string.shipping_form_general_error);
            showMessage(message);
            // report the error
            Log.e(TAG, String.format("%s (%d): %s", desc, code, message));

        } else {
            // report success
            Log.d(TAG, String.format("%s (%d): %s", desc, code, ""));
            // Any exception while handling a successful response, including a failed cast or an
            // empty radio group, is reported as the general shipping error toast.
            try {
                // handle the response
                Object responseBody = response.getBody();
                // Task names must match the strings passed to presenter.requestData exactly; an
                // unmatched name is ignored.
                switch (taskName) {
                    case "REQUEST_FETCH_CART_SHIPPING_ADDRESS":
                        // use the address only if it is not null
                        if (responseBody instanceof Cart) {
                            // populate the form if the address is not null
                            if (((Cart) responseBody).getShippingAddress() != null) {
                                Cart cart = (Cart) responseBody;
                                setFormData(cart.getShippingAddress());
                            }
                        }
                        break;
                    case "REQUEST_FETCH_SHIPPING_METHODS":
                        // populate the shipping methods radio group
                        if (responseBody instanceof ShippingMethods.Method[]) {
                            addShippingMethods((ShippingMethods.Method[]) responseBody);
                        }
                        break;
                    case "REQUEST_VALIDATE_SHIPPING":
                        // toggle the submission button according to validation status
                        if (responseBody instanceof SparseArray) {
                            // This flag is what the complete button checks before sending the
                            // submit request.
                            hasFormErrors = handleFormErrors((SparseArray<String>) responseBody);
                            // modify button state accordingly
                            if (!hasFormErrors) {
                                // set button submission action
                                enableSubmissionAction();
                            } else {
                                // disable submission action
                                disableSubmissionAction();
                            }
                        }
                        break;
                    // Partial validation can only disable the button; a clean result leaves the
                    // button state as it was rather than enabling it.
                    case "REQUEST_VALIDATE_SHIPPING_PARTIAL":
                        // toggle the submission button according to validation status
                        if (responseBody instanceof SparseArray) {
                            hasFormErrors = handleFormErrors((SparseArray<String>) responseBody);
                            // modify button state accordingly
                            if (hasFormErrors) {
                                // disable submission action
                                disableSubmissionAction();
                            }
                        }
                        break;
                    case "REQUEST_SET_BILLING_ADDRESS":
                        // if there were form errors then try to pass them to the listener
                        if (responseBody instanceof SparseArray) {
                            boolean hasErrors = handleFormErrors((SparseArray<String>) responseBody);
                            // Field errors have already been shown on the matching inputs by
                            // handleFormErrors; the listener is told in addition.
                            if (hasErrors && formValidationListener != null) {
                                // listener can decide how to handle these
                                formValidationListener.onFormValidationError((SparseArray<String>) responseBody);
                            }
                        } else {
                            // check for a valid update cart response
                            if (responseBody instanceof Cart) {
                                // notify the listener that validation is complete
                                if (formValidationListener != null) {
                                    formValidationListener.onFormValidationComplete((Cart) responseBody);
                                }
                            }
                        }
                        break;
                    case "REQUEST_FETCH_SAVED_SHIPPING_ADDRESS":
                        // save the addresses for later if the list isn't empty
                        if (responseBody instanceof List) {
                            // The stored list is replaced even when empty, which keeps
                            // showSavedAddressesDialog returning early and the change address
                            // button in its current visibility.
                            savedAddresses = ((List<Address>) responseBody);
                            // show first saved address
                            if (savedAddresses != null && !savedAddresses.isEmpty()) showSavedAddress();
                        }
                        break;
                    case "REQUEST_SUBMIT_SHIPPING":
                        // toggle the submission button according to the returned form errors
                        if (responseBody instanceof SparseArray) {
                            // Unlike validation, a submit result does not update hasFormErrors.
                            boolean hasErrors = handleFormErrors((SparseArray<String>) responseBody);
                            // modify button state accordingly
                            if (!hasErrors) {
                                // set button submission action
                                enableSubmissionAction();
                            } else {
                                // disable submission action
                                disableSubmissionAction();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // notify there was an error
                String genericErrorMsg = getResources().getString(R.string.shipping_form_general_error);
                showMessage(genericErrorMsg);
            }
        }
    }

    /**
     * Shows a short toast message.
     *
     * @param message The toast message.
     */
    protected void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
    // endregion [----------View Protocol Methods----------]

    // region [----------Setup Methods----------]

    /**
     * Helper method for handling view setup
     */
    protected void setupViews() {
        // save headers
        addressHeader = findViewById(R.id.addressHeader);
        shippingMethodHeader = findViewById(R.id.shippingMethodHeader);
        // save layouts
        shippingAddressLayout = findViewById(R.id.shippingAddressLayout);
        shippingMethodLayout = findViewById(R.id.shippingMethodLayout);
        // locate and set handlers on all form fields
        for (int ii = 0; ii < PARAM_FIELDS.size(); ii++) {
            EditText editText = (EditText) (findViewById((Integer) PARAM_FIELDS.get(ii)));
            if (editText != null) {
                formFields.add(editText);
                // add an event listener that activates the submission button
                setEvents(editText);
            }
        }
        // save a reference to the shipping methods radio group
        shippingMethodsRadioGroup = (AnnotatedRadioGroup) findViewById(R.id.shippingMethodsRadioGroup);
        // Choosing a shipping method re-validates the whole form with the new method attached.
        shippingMethodsRadioGroup.setCustomListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // use new shipping request
                prepareUpdateShipping("REQUEST_VALIDATE_SHIPPING");
            }
        });
        // setup change shipping address button
        changeAddressButton = findViewById(R.id.changeAddressButton);
        changeAddressButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavedAddressesDialog();
            }
        });
        // setup complete button (complete submission only if validation was okay)
        completeButton = findViewById(R.id.completeButton);
        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // use new shipping request
                prepareUpdateShipping("REQUEST_VALIDATE_SHIPPING");
                // complete request is dependent on no errors being found
                if (!hasFormErrors) {
                    // perform new shipping request
                    prepareUpdateShipping("REQUEST_SUBMIT_SHIPPING");
                }
            }
        });
        // request initial data
        requestDefaultData();
    }

    /**
     * This only changes the button colour; submission itself is still gated by hasFormErrors in
     * the complete button handler.
     */
    private void validateNonEmptyFormFieldsAndToggleButton() {
        // validate all fields are set to enable button
        boolean isAllFormDataSet = true;
        for (EditText editText : formFields) {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                // The second address line is optional; every other registered field must be
                // non-blank after trimming for the button to look enabled.
                if (editText.getId() != R.id.address2EditText) {
                    isAllFormDataSet = false;
                    break;
                }
            }
        }
        if (isAllFormDataSet) {
            enableSubmissionAction();
        } else {
            disableSubmissionAction();
        }
    }

    /**
     * Helper method for adding event handlers to input fields to activate the submission
     * button when all required fields are set
     *
     * @param editText The {@link EditText} instance to add event listeners to
     */
    protected void setEvents(EditText editText) {
        // add a listener to the input field that will enable/disable the update button
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // validate non empty fields to toggle submit button
                validateNonEmptyFormFieldsAndToggleButton();
            }

        });
    }

    protected void requestDefaultData() {
        presenter.requestData("REQUEST_FETCH_CART_SHIPPING_ADDRESS", null);
    }

    /**
     * Helper method for handling the display of form errors.
     *
     * @param errorArray {@link SparseArray} containing mapped form fields and error strings
     * @return If the passed error array had any errors
     */
    protected boolean handleFormErrors(SparseArray<String> errorArray) {
        // display the error
        for (int ii = 0; ii < errorArray.size(); ii++) {
            // find the form field and display the error
            int key = errorArray.keyAt(ii);
            String errorString = errorArray.get(key);
            for (EditText editText : formFields) {
                // Errors keyed by an id that no form field has are not shown anywhere, but still
                // count toward the returned result.
                if (editText.getId() == key) {
                    editText.setError(errorString);
                }
            }
        }
        // return if there were errors found
        return errorArray.size() > 0;
    }
    // endregion [----------Setup Methods----------]

    // region [----------Action Methods----------]

    /**
     * Shows the submission button as enabled.
     */
    protected void enableSubmissionAction() {
        // give the button the enabled color
        completeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
    }

    /**
     * Shows the submission button as disabled.
     */
    protected void disableSubmissionAction() {
        // give the button the disabled color
        completeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.separator_light));
    }

    /**
     * Helper method for mapping the form fields to an {@link SparseArray} and sending them to
     * the presenter to save and/or submit for validation.
     */
    protected void prepareUpdateShipping(final String taskName) {
        // save the form field id and values
        final SparseArray<String> fieldArray = new SparseArray<String>() {{
            // The double-brace initialiser creates an anonymous SparseArray subclass that holds a
            // reference to this view.
            for (EditText editText : formFields) {
                put(editText.getId(), editText.getText().toString());
            }
        }};
        presenter.requestData(taskName, new HashMap<String, Object>() {{
            // save the form fields
            put("PARAM_FORM_DATA", fieldArray);
            // locate which shipping method is checked and save its associated ShippingMethods.Method instance
            View view = findViewById(shippingMethodsRadioGroup.getCheckedRadioButtonId());
            // Only buttons tagged by addShippingMethods carry a Method, so other views are never
            // passed as the shipping method.
            if (view != null && view.getTag() instanceof ShippingMethods.Method) {
                put("PARAM_SHIPPING_METHOD", view.getTag());
            }
        }});
    }

    /**
     * Shows the first saved address found on this account.
     */
    protected void showSavedAddress() {
        // set change address button to be visible
        changeAddressButton.setVisibility(View.VISIBLE);
        // set form data
        setFormData(savedAddresses.get(0));
    }

    /**
     * Converts a list of {@link Address} instances into a {@link RadioGroup} instance
     * for input into a dialog box.
     *
     * @param addresses The list of {@link Address} instances to process.
     * @return The generated {@link RadioGroup} instance.
     */
    protected RadioGroup populateSavedAddresses(List<Address> addresses) {
        // create a radio group for the saved addresses
        RadioGroup savedAddressesRadioGroup = new RadioGroup(getContext());
        // collect the ids of the generated radio buttons
        final List<Integer> radioButtonIds = new ArrayList<>();
        for (Address address : addresses) {
            // stop at the first missing address
            if (address == null) break;
            // The margin is computed inside the loop but is the same for every address.
            int margin = (int) Utility.convertPixelsToDp(getContext().getResources().getDimension(R.dimen.margin), getContext());
            // create the radio button and save its attributes
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());
            radioButton.setPadding(0, margin, 0, margin);
            String addressId = address.getAddressId();
            String upsString = Address.toUSPSString(address);
            // save the info
            radioButton.setText(String.format("(%s) %s", addressId, upsString));
            radioButton.setTag(address);
            // add the radio button to the list
            savedAddressesRadioGroup.addView(radioButton);
            radioButtonIds.add(radioButton.getId());
        }
        // check the first one in the list
        savedAddressesRadioGroup.check(radioButtonIds.get(0));
        // return the radio group instance
        return savedAddressesRadioGroup;
    }

    /**
     * Displays a dialog containing the available saved addresses.
     */
    protected void showSavedAddressesDialog() {
        // exit if the saved address list is empty
        if (savedAddresses == null || savedAddresses.isEmpty()) return;
        // create a radio group from the available addresses
        final RadioGroup savedAddressesRadioGroup = populateSavedAddresses(savedAddresses);
        // set up on click listener
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // capture the selected radio button
                int checkedId = savedAddressesRadioGroup.getCheckedRadioButtonId();
                View view = savedAddressesRadioGroup.findViewById(checkedId);
                // If no button is checked, findViewById returns null and getTag throws;
                // populateSavedAddresses checks the first button so a selection normally exists.
                Address address = (Address) view.getTag();
                // set the form data
                setFormData(address);
            }
        };
        MainActivity.showDialog(getContext(), "Change Shipping Address", savedAddressesRadioGroup, onClickListener, null);
    }


    /**
     * Adds the given shipping methods into the shipping methods radio group.
     *
     * @param methods The array of {@link ShippingMethods.Method} instances to add.
     */
    protected void addShippingMethods(ShippingMethods.Method[] methods) {
        // collect the ids of the generated radio buttons
        final List<Integer> radioButtonIds = new ArrayList<>();
        // New buttons are appended without clearing the group, so a repeated fetch adds
        // duplicates.
        for (ShippingMethods.Method method : methods) {
            int margin = (int) Utility.convertPixelsToDp(getContext().getResources().getDimension(R.dimen.margin), getContext());
            // create the radio button and save its attributes
            AnnotatedRadioButton radioButton = new AnnotatedRadioButton(getContext());
            radioButton.setPadding(0, margin, 0, margin);
            // A null or empty name is shown as an empty string so the label starts with " - ".
            String mName = (TextUtils.isEmpty(method.getName())) ? "" : method.getName();
            Double price = method.getPrice();
            // save the info
            radioButton.setText(String.format("%s - %s", mName, FORMAT_DOLLAR.format(price)));
            radioButton.setSubtext(method.getDescription());
            radioButton.setTag(method);
            // add the radio button to the list
            shippingMethodsRadioGroup.addView(radioButton);
            radioButtonIds.add(radioButton.getId());
        }
        // check the first one in the list
        shippingMethodsRadioGroup.check(radioButtonIds.get(0));
    }

    /**
     * Fetches both shipping methods and saved addresses; their responses are handled independently
     * in onDataSetChanged.
     */
    protected void doFetchShippingMethods() {
        presenter.requestData("REQUEST_FETCH_SHIPPING_METHODS", null);
        presenter.requestData("REQUEST_FETCH_SAVED_SHIPPING_ADDRESS", null);
    }

    /**
     * The address must be non-null; each field matching a known id is overwritten, including with
     * a null value.
     */
    protected void setFormData(Address address) {
        // update the form fields
        for (EditText editText : formFields) {
            switch (editText.getId()) {
                case R.id.firstNameEditText:
                    editText.setText(address.getFirstName());
                    break;
                case R.id.lastNameEditText:
                    editText.setText(address.getLastName());
                    break;
                case R.id.address1EditText:
                    editText.setText(address.getAddressLine1());
                    break;
                case R.id.address2EditText:
                    editText.setText(address.getAddressLine2());
                    break;
                case R.id.cityEditText:
                    editText.setText(address.getCity());
                    break;
                case R.id.stateEditText:
                    editText.setText(address.getStateCode());
                    break;
                case R.id.zipEditText:
                    editText.setText(address.getZipCode());
                    break;
                case R.id.phoneEditText:
                    editText.setText(address.getPhoneNumber());
                    break;
            }
        }
        // enable submission
        enableSubmissionAction();
    }
    // endregion [----------Action Methods----------]

    // region [----------Public Methods----------]

    /**
     * Switches the view to billing mode and hides the shipping-only elements.
     */
    public void enableBillingMode() {
        // set flag
        this.viewMode = ViewMode.BILLING;
        // hide unused elements
        addressHeader.setVisibility(View.GONE);
        shippingMethodHeader.setVisibility(View.GONE);
        // In billing mode the complete button is hidden, so submission goes through
        // doSubmitBillingAddress instead.
        shippingMethodsRadioGroup.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
    }

    /**
     * Performs a billing address request with the current form data to validate and/or submit a billing address.
     *
     * @param formValidationListener The {@link OnFormValidatedListener} to notify of the result.
     */
    public void doSubmitBillingAddress(final OnFormValidatedListener formValidationListener) {
        // save the handler for later
        this.formValidationListener = formValidationListener;
        // save the form field id and values
        final SparseArray<String> fieldArray = new SparseArray<String>() {{
            for (EditText editText : formFields) {
                put(editText.getId(), editText.getText().toString());
            }
        }};
        // set the billing address
        presenter.requestData("REQUEST_SET_BILLING_ADDRESS", fieldArray);
    }
    // endregion [----------Public Methods----------]

    // region [----------Inline Classes----------]

    /**
     * Class simplifies the implementation of a {@link TextWatcher}
     */
    public abstract class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public interface OnFormValidatedListener {

        /**
         * Form has been fully validated.
         *
         * @param cart The {@link Cart} instance containing the updated billing address.
         */
        void onFormValidationComplete(Cart cart);

        /**
         * Form has display errors; fix the errors and try again.
         *
         * @param errorArray {@link SparseArray} containing mapped form fields and error strings
         */
        void onFormValidationError(SparseArray<String> errorArray);
    }
    // endregion [----------Inline Classes----------]

}
