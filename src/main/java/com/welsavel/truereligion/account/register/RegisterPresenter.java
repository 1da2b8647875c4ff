/*
 * Handles requests from the register form. requestData unpacks the form data and the email opt-in
 * flag, and validate runs per-field checks. Only a submit request with no errors goes on to create
 * the account through ECommerceManager. Results reach the view through onActionComplete, which
 * stops the loading indicator that requestData started. A validation result is an OK response
 * whose body is a SparseArray of error messages keyed by field view id, empty when the form
 * passes. Unknown actions and failed creation come back as BAD_REQUEST with a message.
 */
package com.welsavel.truereligion.account.register;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.welsavel.sdk.ecommerce.ECommerceManager;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.Account;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.account.BaseAccountCallback;
import com.welsavel.truereligion.base.PresenterProtocol;
import com.welsavel.truereligion.base.ResponseProtocol;
import com.welsavel.truereligion.base.SimpleResponseProtocol;
import com.welsavel.truereligion.base.ViewProtocol;
import com.welsavel.truereligion.utils.ApiError;
import com.welsavel.truereligion.utils.Utility;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.utils.metrics.MetricsHistoryHolder;

import java.util.HashMap;

public class RegisterPresenter implements PresenterProtocol, RegisterAPI {

    protected static final String ERROR_REQUEST_NULL = "Action was null!";
    protected static final String ERROR_REQUEST_NONE = "Action not found!";

    protected Navigator navigator;
    protected AccountService accountService;
    protected ViewProtocol view;
    protected Context context;

    /**
     * The view given here is the one that receives every result, because setView does not replace
     * it.
     */
    public RegisterPresenter(Context context, ViewProtocol view) {
        this.navigator = Navigator.navigate();
        this.accountService = AccountService.getInstance();
        this.context = context;
        this.view = view;
    }

    @Override public void setView(@NonNull ViewProtocol view) {
    }

    /**
     * Loading starts before anything else, so each path below has to end in onActionComplete or
     * handleError to stop it. params must be a HashMap holding a SparseArray under PARAM_FORM_DATA
     * and a Boolean under PARAM_FIELD_RECEIVE_EMAIL; the Boolean is unboxed, so it has to be
     * present.
     */
    @Override public void requestData(@NonNull String action, @Nullable Object params) {
        navigator.startLoading();

        // Checked before the switch, because switching on a null String throws.
        if (action == null) {
            onActionComplete(action,
                    new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NULL, null));
            return;
        }

        HashMap argsMap = (HashMap) params;
        SparseArray formData = (SparseArray) argsMap.get(PARAM_FORM_DATA);
        boolean receiveEmailUpdate = (boolean) argsMap.get(PARAM_FIELD_RECEIVE_EMAIL);

        switch (action) {
            case REQUEST_FORM_VALIDATE:
                validate(action, formData, receiveEmailUpdate, false);
                break;
            case REQUEST_FORM_SUBMIT:
                validate(action, formData, receiveEmailUpdate, true);
                break;
            // Any other action, including REQUEST_GOTO_ACCOUNT and REQUEST_FINISH, is answered
            // with BAD_REQUEST.
            default:
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.BAD_REQUEST, ERROR_REQUEST_NONE, null));
                break;
        }

    }

    /**
     * Any error ends the request with an OK response carrying the errors, even for a submit. With
     * no errors, a submit goes to doSubmitRegistration, which reports later from its callback, and
     * a validate-only request gets the empty array back.
     */
    protected void validate(String action, SparseArray sparseArray,
            boolean receiveEmailUpdate, boolean submitIfNoErrors) {
        ValidationModel model = new ValidationModel(sparseArray);
        SparseArray<String> errorArray = onValidate(model, sparseArray);

        if (errorArray.size() > 0) {
            onActionComplete(action,
                    new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, errorArray));
        } else {
            if (submitIfNoErrors) {
                doSubmitRegistration(action,
                        model.email, model.pass, model.fname, model.lname, receiveEmailUpdate);
            } else {
                onActionComplete(action,
                        new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, errorArray));
            }
        }

    }

    /**
     * Walks the entries in ascending key order and picks checks by field id. Every field must be
     * non-empty, the email must match Patterns.EMAIL_ADDRESS, and each repeat field must equal its
     * original. Fields absent from the array are not checked. Appending under a key that is
     * already present replaces the earlier value, so a field keeps only its last failing message.
     * For example, an empty email fails both the blank check and the format check, and reports the
     * invalid-email text.
     */
    protected SparseArray<String> onValidate(ValidationModel model, SparseArray sparseArray) {
        SparseArray<String> errorArray = new SparseArray<>();
        for (int ii = 0; ii < sparseArray.size(); ii++) {
            int key = sparseArray.keyAt(ii);
            String data = (String) sparseArray.get(key);

            boolean handleEmpty = true;
            boolean handleValidEmail = false;
            boolean handleMatchesEmail = false;
            boolean handleMatchesPass = false;

            switch (key) {
                case PARAM_FIELD_EMAIL:
                    handleValidEmail = true;
                    break;
                case PARAM_FIELD_EMAIL_REPEAT:
                    handleMatchesEmail = true;
                    break;
                case PARAM_FIELD_PASSWORD_REPEAT:
                    handleMatchesPass = true;
                    break;
                default:
                    break;
            }

            if (handleEmpty) {
                if (TextUtils.isEmpty(data)) {
                    errorArray.append(key,
                            context.getString(R.string.shipping_form_error_blank));
                }
            }

            if (handleValidEmail) {
                // Tests model.email rather than data; for this key both hold the same text, since
                // the model was read from the same array.
                if (!Patterns.EMAIL_ADDRESS.matcher(model.email).matches()) {
                    errorArray.append(key,
                            context.getString(R.string.emailInvalid));
                }
            }

            if (handleMatchesEmail) {
                // The comparison is exact and case-sensitive; the view's AllCaps filter on both
                // email fields keeps typed case from differing.
                if (!model.email.equals(model.emailRepeat)) {
                    errorArray.append(key, context.getString(R.string.repeatEmailDiffers));
                }
            }

            if (handleMatchesPass) {
                if (!model.pass.equals(model.passRepeat)) {
                    errorArray.append(key, context.getString(R.string.repeatPasswordDiffers));
                }
            }
        }

        return errorArray;
    }

    /**
     * Saves the current account data under "DEVICE" before the asynchronous create call. The email
     * is sent through Utility.getEncryptedValue, while the password and names are sent as given.
     * Loading stays on until one of the callback's three branches reports back.
     */
    protected void doSubmitRegistration(String action,
            String email, String pass, String f, String l, boolean updateEmail) {

        accountService.saveCurrentAccountData("DEVICE");

        String emailToStore = Utility.getEncryptedValue(email);
        ECommerceManager.getInstance()
                .createNewUserWithSubscribeOptionAsync(emailToStore, pass, f, l,

                        updateEmail, new BaseAccountCallback() {

                    // In order, the password as entered is set on the service's current account,
                    // which is then saved and logged in. Navigation then moves to the account
                    // screen, and only after that is the view told, with a null body, that the
                    // submit finished.
                    @Override public void onSuccess(JsonObject result) {

                        Navigator.navigate().stopLoading();

                        Account newAccount = accountService.getCurrentAccount();

                        newAccount.setEncryptedPassword(pass);
                        accountService.saveCurrentAccountData();
                        accountService.logInSavedUser(true);

                        Navigator.navigate().toAccount();

                        onActionComplete(action,
                                new SimpleResponseProtocol(ResponseProtocol.StatusCode.OK, null));

                        // When the history holder is tracking, the place is recorded and the
                        // history is finished with the outcome; otherwise a single section event
                        // is sent.
                        if (MetricsHistoryHolder.isTrackingHistory()) {
                            MetricsHistoryHolder.addPlace("Create Account");
                            MetricsHistoryHolder.trackAndFinish("Success");
                        } else {
                            Metrics.trackSection("Account", "Create Account", "Success");
                        }
                    }

                    // The API's own error text is reported here, whereas onError has none and
                    // falls back to a string resource.
                    @Override public void onFailure(ApiError result) {

                        handleError(action, ResponseProtocol.StatusCode.BAD_REQUEST, result.getApierror());

                        if (MetricsHistoryHolder.isTrackingHistory()) {
                            MetricsHistoryHolder.addPlace("Create Account");
                            MetricsHistoryHolder.trackAndFinish("Error");
                        } else {
                            Metrics.trackSection("Account", "Create Account", "Failure");
                        }
                    }

                    @Override public void onError() {
                        handleError(action, ResponseProtocol.StatusCode.BAD_REQUEST,
                                context.getString(R.string.shipping_form_update_shipping_failed));

                        if (MetricsHistoryHolder.isTrackingHistory()) {
                            MetricsHistoryHolder.addPlace("Create Account");
                            MetricsHistoryHolder.trackAndFinish("Error");
                        } else {
                            Metrics.trackSection("Account", "Create Account", "Failure");
                        }
                    }
                });
    }

    /**
     * Common exit toward the view: it stops loading and forwards the action with its response.
     */
    protected void onActionComplete(String action, SimpleResponseProtocol response) {
        navigator.stopLoading();
        view.onDataSetChanged(action, response);
    }

    /**
     * Logs the message under the class name and reports it with the status the caller gives, which
     * is BAD_REQUEST at both call sites.
     */
    protected void handleError(String action, ResponseProtocol.StatusCode badRequest, String error) {
        navigator.stopLoading();
        Log.e(RegisterPresenter.class.getCanonicalName(), error);
        onActionComplete(action, new SimpleResponseProtocol(badRequest, error));
    }

    /**
     * Snapshot of the six form values read by field id, used for the cross-field checks; a field
     * missing from the array leaves its value null.
     */
    protected static class ValidationModel {
        final String email;
        final String pass;
        final String fname;
        final String lname;
        final String emailRepeat;
        final String passRepeat;

        public ValidationModel(SparseArray sparseArray) {
            email = (String) sparseArray.get(PARAM_FIELD_EMAIL);
            pass = (String) sparseArray.get(PARAM_FIELD_PASSWORD);
            fname = (String) sparseArray.get(PARAM_FIELD_FIRSTNAME);
            lname = (String) sparseArray.get(PARAM_FIELD_LASTNAME);
            emailRepeat = (String) sparseArray.get(PARAM_FIELD_EMAIL_REPEAT);
            passRepeat = (String) sparseArray.get(PARAM_FIELD_PASSWORD_REPEAT);
        }
    }
}
