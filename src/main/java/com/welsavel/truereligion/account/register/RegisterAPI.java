/*
 * Shared contract between the register form view and its presenter. It holds the action names
 * passed to requestData, the keys of the parameter map, and the field view ids, which also serve
 * as keys of the submitted form-data SparseArray.
 */
package com.welsavel.truereligion.account.register;

import com.welsavel.truereligion.R;

import java.util.ArrayList;

public interface RegisterAPI {

    String REQUEST_FORM_VALIDATE = "FORM_VALIDATE";
    String REQUEST_FORM_SUBMIT = "FORM_SUBMIT";
    String REQUEST_GOTO_ACCOUNT = "REQUEST_GOTO_ACCOUNT";
    String REQUEST_FINISH = "REQUEST_FINISH";

    String PARAM_FORM_DATA = "PARAM_FORM_DATA";
    String PARAM_FIELD_RECEIVE_EMAIL = "PARAM_FIELD_RECEIVE_EMAIL";
    /**
     * These are layout view ids, so the same int finds the EditText and labels its value and
     * error.
     */
    int PARAM_FIELD_FIRSTNAME  = R.id.firstName;
    int PARAM_FIELD_LASTNAME = R.id.lastName;
    int PARAM_FIELD_EMAIL = R.id.emailAddress;
    int PARAM_FIELD_EMAIL_REPEAT = R.id.emailAddressRepeat;
    int PARAM_FIELD_PASSWORD = R.id.password;
    int PARAM_FIELD_PASSWORD_REPEAT = R.id.passwordRepeat;
    /**
     * Order matters: RegisterView pairs entry i here with entry i of its wrapper-id list.
     */
    ArrayList<Integer> PARAM_FIELDS = new ArrayList<Integer>() {{
        add(PARAM_FIELD_FIRSTNAME);
        add(PARAM_FIELD_LASTNAME);
        add(PARAM_FIELD_EMAIL);
        add(PARAM_FIELD_EMAIL_REPEAT);
        add(PARAM_FIELD_PASSWORD);
        add(PARAM_FIELD_PASSWORD_REPEAT);
    }};

}
