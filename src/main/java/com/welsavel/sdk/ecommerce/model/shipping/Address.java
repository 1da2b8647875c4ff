/*
 * Mutable, serializable postal address that implements EComm.AddressApi. Static helpers build a
 * sample, render an address as multi-line text and compare two addresses by that text.
 * isSameAddress is built on toUSPSString, so a comparison covers only the street lines, city,
 * state and postal code. Name, phone, company and country are ignored.
 */
package com.welsavel.sdk.ecommerce.model.shipping;

import android.text.TextUtils;

import com.welsavel.sdk.catalog.request.product.EComm;

import java.io.Serializable;
import java.util.Formatter;
import java.util.Locale;

public class Address implements EComm.AddressApi, Serializable {
    protected String address1;
    protected String address2;
    @Deprecated
    protected String address_id;
    protected String city;
    protected String company_name;
    protected String country;
    @Deprecated
    protected String country_code;
    protected String county;
    protected String first_name;
    protected String last_name;
    protected String name;
    protected String phone;
    protected String postal_code;
    /**
     * @deprecated Use getMiddleName().
     */
    @Deprecated
    protected String second_name;
    protected String state;
    @Deprecated
    protected String state_code;

    /**
     * Sets only the deprecated state_code and country_code and leaves state and country null.
     * toUSPSString reads getState, so it renders this sample's state as the text null.
     */
    public static Address buildDemoAddress() {
        Address address = new Address();
        address.first_name = "Jane";
        address.last_name = "Doe";
        address.second_name = "Ann";
        address.address_id = "Home";
        address.address1 = "100 Example Street";
        address.address2 = "100";
        address.city = "Anytown";
        address.state_code = "XX";
        address.postal_code = "00000";
        address.country_code = "US";
        address.phone = "5550100000";
        address.company_name = "Example Company";
        return address;
    }

    public static boolean isSameAddress(Address address_1, Address address_2) {
        boolean result = false;
        if (address_1 != null && address_2 != null) {
            String address1 = toUSPSString(address_1);
            if (!TextUtils.isEmpty(address1)) {
                String address2 = toUSPSString(address_2);
                result = address1.equalsIgnoreCase(address2);
            }
        }
        return result;
    }

    /**
     * Renders without the name line; isSameAddress relies on this form.
     */
    public static String toUSPSString(Address address) {
        return toUSPSString(address, false);
    }

    /**
     * A null address yields an empty string. Otherwise, with address1 "1 Main St", address2 "Apt
     * 2", city "Springfield", state "IL" and zip "62701", the result is "1 Main St Apt
     * 2\nSpringfield, IL 62701". When includeName is true and both names are set, a "First Last\n"
     * line comes first.
     */
    public static String toUSPSString(Address address, boolean includeName) {
        String result;
        if (address == null) {
            result = "";
        }else {
            StringBuilder sb = new StringBuilder();
            // The Formatter writes straight into sb, so its output and the direct appends land in
            // the order of the calls.
            Formatter formatter = new Formatter(sb, Locale.US);
            if (includeName) {
                // The name line is added only when both first and last names are non-empty; a lone
                // first or last name is dropped.
                if (!TextUtils.isEmpty(address.getFirstName()) && !TextUtils.isEmpty(address.getLastName())) {
                    sb.append(String.format("%s %s\n", address.getFirstName(), address.getLastName()));
                }
            }

            sb.append(address.getAddressLine1());
            if (!TextUtils.isEmpty(address.getAddressLine2())) {
                formatter.format(" %s", address.getAddressLine2());
            }

            // City, state and postal code go on a new line; null values print as the text null
            // through %s.
            formatter.format("\n%s, %s %s", address.getCity(), address.getState(), address.getZipCode());
            result = sb.toString();
        }
        return result;
    }

    public String getAddressId() {
        return address_id;
    }

    @Override
    public String getAddressLine1() {
        return address1;
    }

    @Override
    public String getAddressLine2() {
        return address2;
    }

    @Override
    public String getCity() {
        return city;
    }

    public String getCompanyName() {
        return company_name;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Deprecated
    public String getCountryCode() {
        return country_code;
    }

    public String getCounty() {
        return county;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    /**
     * Reads the same second_name field as the deprecated getSecondName, so either setter changes
     * both getters.
     */
    public String getMiddleName() {
        return second_name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phone;
    }

    @Override
    public String getPostalCode() {
        return postal_code;
    }

    @Deprecated
    public String getSecondName() {
        return second_name;
    }

    @Override
    public String getState() {
        return state;
    }

    @Deprecated
    public String getStateCode() {
        return state_code;
    }

    /**
     * Reads the same postal_code field as getPostalCode; setZipCode is the only setter that writes
     * it.
     */
    public String getZipCode() {
        return postal_code;
    }

    public void setAddressId(String address_id) {
        this.address_id = address_id;
    }

    public void setAddressLine1(String address1) {
        this.address1 = address1;
    }

    public void setAddressLine2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyName(String companyName) {
        this.company_name = companyName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Deprecated
    public void setCountryCode(String country_code) {
        this.country_code = country_code;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setMiddleName(String second_name) {
        this.second_name = second_name;
    }

    public void setName(String fullname) {
        this.name = fullname;
    }

    public void setPhoneNumber(String phone) {
        this.phone = phone;
    }

    @Deprecated
    public void setSecondName(String second_name) {
        this.second_name = second_name;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Deprecated
    public void setStateCode(String state_code) {
        this.state_code = state_code;
    }

    public void setZipCode(String postal_code) {
        this.postal_code = postal_code;
    }
}
