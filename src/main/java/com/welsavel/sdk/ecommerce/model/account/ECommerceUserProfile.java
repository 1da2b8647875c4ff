/*
 * Serializable user-profile type that declares no fields or methods.
 */
package com.welsavel.sdk.ecommerce.model.account;

import java.io.Serializable;

public class ECommerceUserProfile implements Serializable {
}
