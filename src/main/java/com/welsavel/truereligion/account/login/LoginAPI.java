/*
 * Action names that LoginView sends to LoginPresenter.requestData, which switches on them, plus
 * one parameter key.
 */
package com.welsavel.truereligion.account.login;

public interface LoginAPI
{
    String REQUEST_LOGIN = "REQUEST_LOGIN";
    String REQUEST_TO_ACCOUNT = "REQUEST_TO_ACCOUNT";
    String REQUEST_GOTO_REGISTRATION = "REQUEST_GOTO_REGISTRATION";
    String REQUEST_GOTO_REGISTRATION_LOCAL = "REQUEST_GOTO_REGISTRATION_LOCAL";

    String PARAM_CART_ITEM = "PARAM_CART_ITEM";
}
