/*
 * A scrolling registration form that inflates its layout into itself. It wires up six text fields,
 * their input wrappers, an email opt-in checkbox and a create-account button, and talks to a
 * presenter through requestData. Each text change re-checks that every field is non-blank and dims
 * or restores the button. A click sends a validate request. With RegisterPresenter the answer
 * arrives within that same call through onDataSetChanged, which marks field errors and sets
 * formIsValid, and a submit request follows only if the flag is then true. Results are passed on
 * to the optional validation and completion listeners.
 */
package com.welsavel.truereligion.account.register;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.login.LoginView;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterView extends NestedScrollView implements ViewProtocol, RegisterAPI {

    protected static final String ERROR_RESPONSE_GENERAL = "Woah! Something went wrong.";
    /**
     * Wrapper ids listed in the same order as RegisterAPI.PARAM_FIELDS. initWrappers pairs the two
     * lists by index, so reordering one without the other attaches wrappers to the wrong fields.
     */
    protected final ArrayList<Integer> PARAM_FIELDS_WRAPPERS = new ArrayList<Integer>() {{
        add(R.id.firstNameWrapper);
        add(R.id.lastNameWrapper);
        add(R.id.emailAddressWrapper);
        add(R.id.emailAddressRepeatWrapper);
        add(R.id.passwordWrapper);
        add(R.id.passwordRepeatWrapper);
    }};

    protected static final String TAG = RegisterView.class.getSimpleName();

    /**
     * Set only by onValidationComplete, and read by the button click right after validation is
     * requested.
     */
    protected boolean formIsValid;
    protected LoginView.OnLoginCompleteListener onActionCompleteListener;
    protected OnFormValidatedListener formValidationListener;
    protected PresenterProtocol presenter;
    /**
     * Fields found by id, in PARAM_FIELDS order. This list decides what is validated, submitted,
     * blank-checked and marked with errors.
     */
    protected ArrayList<EditText> formFields = new ArrayList<>();
    /**
     * Wrappers keyed by the view id of their matching field.
     */
    protected SparseArray<TextInputLayout> textInputArray = new SparseArray<>();

    protected EditText firstName;
    protected EditText lastName;
    protected EditText emailAddress;
    protected EditText emailAddressRepeat;
    protected TextInputLayout firstNameWrapper;
    protected TextInputLayout lastNameWrapper;
    protected TextInputLayout emailAddressWrapper;
    protected TextInputLayout emailAddressRepeatWrapper;
    protected TextInputLayout passwordWrapper;
    protected TextInputLayout passwordRepeatWrapper;
    protected EditText password;
    protected EditText passwordRepeat;
    protected CheckBox emailCheckbox;
    protected CardView createAccountButton;

    public RegisterView(Context context) {
        this(context, null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegisterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(null, context, attrs, defStyleAttr);
    }

    /**
     * The other constructors pass a null presenter, so a RegisterPresenter bound to this view is
     * created. Field initializers such as inputListener and formFields run as soon as super
     * returns, so they exist before setupViews attaches and fills them.
     */
    public RegisterView(PresenterProtocol presenter,
            Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.presenter =
                (presenter != null ? presenter : new RegisterPresenter(context, this));

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.register_view, this, true);

        setupViews();
    }

    /**
     * A non-success code is shown as a toast of the message, whatever the action. Success bodies
     * are cast to SparseArray: for validation the body maps field id to error text, and after a
     * successful submit it is null, which reaches onFormSubmissionComplete as null.
     */
    @Override public void onDataSetChanged(@NonNull String action, @NonNull ResponseProtocol response) {
        int code = response.getCode().getCode();
        String status = response.getCode().getDescription();
        String message = response.getMessage();

        Log.d(TAG, String.format("%s (%d): %s", status, code, message));

        if (!response.getCode().isSuccess()) {
            showMessage(message);
            Log.e(TAG, String.format("%s (%d): %s", status, code, message));
        } else {
            Object responseBody = response.getBody();
            switch (action) {
                case REQUEST_FORM_VALIDATE:
                    onValidationComplete((SparseArray) responseBody);
                    break;
                case REQUEST_FORM_SUBMIT:
                    onFormSubmissionComplete((SparseArray) responseBody);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Errors are applied to the fields first; the listener then gets either the complete or the
     * error callback with the same array.
     */
    protected void onValidationComplete(SparseArray errors) {
        formIsValid = handleFormErrors(errors);
        if (formValidationListener != null) {
            if (formIsValid) {
                formValidationListener.onFormValidationComplete(errors);
            } else {
                formValidationListener.onFormValidationError(errors);
            }
        }
    }

    /**
     * A finished submit is also reported as onFormValidationComplete, carrying the null body.
     */
    protected void onFormSubmissionComplete(SparseArray errors) {
        if (formValidationListener != null) {
            formValidationListener.onFormValidationComplete(errors);
        }
        if (onActionCompleteListener != null) {
            onActionCompleteListener.onComplete();
        }
    }

    protected void showMessage(String message) {

        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void setupViews() {
        initEditTexts();
        initWrappers();
        initButtons();
    }

    protected void initEditTexts() {
        firstName = (EditText) findViewById(PARAM_FIELD_FIRSTNAME);
        lastName = (EditText) findViewById(PARAM_FIELD_LASTNAME);
        emailAddress = (EditText) findViewById(PARAM_FIELD_EMAIL);
        emailAddressRepeat = (EditText) findViewById(PARAM_FIELD_EMAIL_REPEAT);
        password = (EditText) findViewById(PARAM_FIELD_PASSWORD);
        passwordRepeat = (EditText) findViewById(PARAM_FIELD_PASSWORD_REPEAT);

        // Only the names and both email fields are upper-cased as typed, and passwords keep their
        // case. setFilters replaces any filters that came from the layout.
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        emailAddress.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        emailAddressRepeat.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        firstName.addTextChangedListener(inputListener);
        lastName.addTextChangedListener(inputListener);
        emailAddress.addTextChangedListener(inputListener);
        emailAddressRepeat.addTextChangedListener(inputListener);
        password.addTextChangedListener(inputListener);
        passwordRepeat.addTextChangedListener(inputListener);

        // Looked up again by id so that formFields follows PARAM_FIELDS order and skips ids the
        // layout lacks.
        for (int ii = 0; ii < PARAM_FIELDS.size(); ii++) {
            EditText param = (EditText) findViewById(PARAM_FIELDS.get(ii));
            if (param != null) {
                formFields.add(param);
            }
        }
    }

    protected void initWrappers() {
        firstNameWrapper = (TextInputLayout) findViewById(R.id.firstNameWrapper);
        lastNameWrapper = (TextInputLayout) findViewById(R.id.lastNameWrapper);
        emailAddressWrapper = (TextInputLayout) findViewById(R.id.emailAddressWrapper);
        emailAddressRepeatWrapper =
                (TextInputLayout) findViewById(R.id.emailAddressRepeatWrapper);
        passwordWrapper = (TextInputLayout) findViewById(R.id.passwordWrapper);
        passwordRepeatWrapper = (TextInputLayout) findViewById(R.id.passwordRepeatWrapper);

        // Index ii addresses both lists: wrapper i is stored under field id PARAM_FIELDS.get(ii).
        // A missing wrapper is skipped without shifting the pairing.
        for (int ii = 0; ii < PARAM_FIELDS_WRAPPERS.size(); ii++) {
            TextInputLayout param = (TextInputLayout) findViewById(PARAM_FIELDS_WRAPPERS.get(ii));
            if (param != null) {
                textInputArray.put(PARAM_FIELDS.get(ii), param);
            }
        }
    }

    protected void initButtons() {
        emailCheckbox = (CheckBox) findViewById(R.id.emailReceiving);

        createAccountButton = (CardView) findViewById(R.id.createAccountBtn);
        // Relies on the presenter answering the validate request before requestData returns, as
        // RegisterPresenter does. That way formIsValid already reflects the data at the moment of
        // this click.
        createAccountButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                requestFormValidation();
                if (formIsValid) {
                    doCreateAccountRequest();
                }
            }
        });
    }

    /**
     * Only the opacity changes, to full or 0.1; the click listener still runs either way.
     */
    protected void toggleButton(boolean success, View button) {
        if (success) {
            button.setAlpha(1f);
        } else {
            button.setAlpha(.1f);
        }
    }

    /**
     * A field with an entry under its id gets the message and the error color. Every other field
     * has its error cleared and the primary color restored, so stale errors go away. Returns true
     * only for an empty array; for example, a single error under the email id gives false.
     */
    protected boolean handleFormErrors(SparseArray errorArray) {
        for (int ii = 0; ii < formFields.size(); ii++) {
            EditText field = formFields.get(ii);
            int errorId = field.getId();
            if (errorArray.get(errorId) != null) {
                String errorString = (String) errorArray.get(errorId);
                field.setError(errorString);
                field.setTextColor(ContextCompat.getColor(getContext(), R.color.errorColor));
            } else {
                field.setError(null);
                field.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
            }
        }

        return errorArray.size() > 0 ? false : true;
    }

    /**
     * Builds the same payload as requestFormValidation from the current field text, keyed by view
     * id, reads the checkbox state now, and sends it all as a submit.
     */
    protected void doCreateAccountRequest() {
        final SparseArray fieldArray = new SparseArray<String>() {{
            for (EditText field : formFields) {
                put(field.getId(), field.getText().toString());
            }
        }};

        presenter.requestData(REQUEST_FORM_SUBMIT, new HashMap<String, Object>() {{
            put(PARAM_FORM_DATA, fieldArray);
            put(PARAM_FIELD_RECEIVE_EMAIL, emailCheckbox.isChecked());
        }});
    }

    /**
     * Shared by all six fields; of its three methods, only afterTextChanged does anything.
     */
    final TextWatcher inputListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void afterTextChanged(Editable s) {
            validateNonEmptyFormFieldsAndToggleButton();
        }
    };

    /**
     * Trims before testing, so a field holding only spaces counts as empty here. The presenter's
     * blank check does not trim, so it would accept that same text.
     */
    private void validateNonEmptyFormFieldsAndToggleButton() {
        boolean allDataSet = true;
        for (EditText field : formFields) {
            String input = field.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                allDataSet = false;
                break;
            }
        }
        toggleButton(allDataSet, createAccountButton);
    }

    /**
     * Text is sent untrimmed. The checkbox value is included because the presenter unboxes it for
     * validation requests too.
     */
    private void requestFormValidation() {
        final SparseArray fieldArray = new SparseArray<String>() {{
            for (EditText field : formFields) {
                put(field.getId(), field.getText().toString());
            }
        }};

        presenter.requestData(REQUEST_FORM_VALIDATE, new HashMap<String, Object>() {{
            put(PARAM_FORM_DATA, fieldArray);
            put(PARAM_FIELD_RECEIVE_EMAIL, emailCheckbox.isChecked());
        }});
    }

    /**
     * Takes LoginView's listener type; onFormSubmissionComplete calls its onComplete() with no
     * arguments.
     */
    public void setOnActionCompleteListener(LoginView.OnLoginCompleteListener onActionCompleteListener) {
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public static interface OnLoginCompleteListener {

        void onComplete(Object admServiceData);
    }

    /**
     * Called with the error SparseArray from validation: complete when it is empty, error
     * otherwise. Complete also follows a successful submit, with a null argument.
     */
    public interface OnFormValidatedListener {

        void onFormValidationComplete(Object errors);

        void onFormValidationError(Object errors);
    }
}
