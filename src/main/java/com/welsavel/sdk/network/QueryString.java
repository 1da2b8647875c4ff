package com.welsavel.sdk.network;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility class used to handle the details associated with creating and maintaining a query string.
 * <p/>
 * This utility class can be used in two basic ways. When creating a URL with a query string, create a new
 * QueryString object, and add the name value pairs. Once the object has all the fields, simply
 * call build to return a formatted query String.
 * <p/>
 * It can also be used to parse an existing query string. Just pass the query string into the parse method, and
 * all of the fields will be added for you.
 * <p/>
 * Null or empty names and values are ignored. Values added under an existing name are appended to that name.
 * <p/>
 * When no fields are available, simply an empty string will be returned.
 */
public class QueryString {

    static final String TAG = QueryString.class.getSimpleName();

    /**
     * LinkedHashMap keeps names in insertion order, so build() outputs fields in the order they
     * were first added.
     */
    private final Map<String, List<String>> allFields = new LinkedHashMap<>();

    /**
     * Adds the specified name value pair to the QueryString.
     * <p/>
     * Neither the name field nor the value field can be null or empty; such pairs are ignored.
     * A value added under a name that already exists is appended to that name's values.
     *
     * @param name  The name of the new field.
     * @param value The value for the specified field.
     */
    public void addField(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }

        List<String> values;

        // Repeated names keep every value: adding A=R then A=T builds "?A=R&A=T".
        if (allFields.containsKey(name)) {
            values = allFields.get(name);
        } else {
            values = new ArrayList<>();
            allFields.put(name, values);
        }

        values.add(value);
    }

    /**
     * Removes the specified by name string.
     *
     * @param name The name of the specified field to be removed.
     */
    public void removeField(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (allFields.containsKey(name)) {
            // Removes every value stored under the name.
            allFields.remove(name);
        }
    }

    /**
     * Builds a query string from all of the associated fields.
     * <p/>
     * The format of the returned String, is as follows:
     * </p>
     * <blockquote><pre>?A=R&A=T&B=W</pre></blockquote>
     * </p>
     * The leading ? is added to the returned string. This simplifies the operation of constructing a uri with
     * a query string. When there are no fields associated to the query, simply an empty string is returned.
     *
     * @return A string representation of the query
     */
    public String build() {

        String output;

        if (allFields.isEmpty()) {
            output = "";
        } else {

            StringBuilder builder = new StringBuilder();
            builder.append('?');

            String name;

            Iterator<Map.Entry<String, List<String>>> fields = allFields.entrySet().iterator();
            Iterator<String> values;
            Map.Entry<String, List<String>> entry;

            while (fields.hasNext()) {
                entry = fields.next();

                name = entry.getKey();
                values = entry.getValue().iterator();

                String value;

                while (values.hasNext()) {
                    value = values.next();

                    builder.append(name);
                    builder.append('=');
                    builder.append(value);

                    // Separators go only between pairs, so no trailing '&' is produced.
                    if (values.hasNext()) {
                        builder.append('&');
                    }
                }

                if (fields.hasNext()) {
                    builder.append('&');
                }
            }

            output = builder.toString();
        }

        return output;
    }

    /**
     * Returns a URL encoded query string with all the fields and values.
     *
     * @return A valid query string, or empty string upon error.
     */
    public String buildUrlEncoded() {

        String encoded = "";

        try {
            encoded = makeUrlEncoded();
        } catch (UnsupportedEncodingException uee) {
            // Falls back to the empty string.
        }

        return encoded;
    }

    /**
     * Same layout as build(), but each name and value goes through Uri.encode, so a value "a b"
     * becomes "a%20b".
     */
    private String makeUrlEncoded() throws UnsupportedEncodingException {
        String output;

        if (allFields.isEmpty()) {
            output = "";
        } else {

            StringBuilder builder = new StringBuilder();
            builder.append('?');

            String name;

            Iterator<Map.Entry<String, List<String>>> fields = allFields.entrySet().iterator();
            Iterator<String> values;
            Map.Entry<String, List<String>> entry;

            while (fields.hasNext()) {
                entry = fields.next();

                name = Uri.encode(entry.getKey());
                values = entry.getValue().iterator();

                String value;

                while (values.hasNext()) {
                    value = Uri.encode(values.next());

                    builder.append(name);
                    builder.append('=');
                    builder.append(value);

                    if (values.hasNext()) {
                        builder.append('&');
                    }
                }

                if (fields.hasNext()) {
                    builder.append('&');
                }
            }

            output = builder.toString();
        }

        return output;
    }

    @Override
    public String toString() {
        return build();
    }

    /**
     * Parses an existing query string.
     * <p/>
     * The following query example shows the format supported by this method.
     * <p/>
     * </p>
     * <blockquote>A=R&B=T</blockquote>
     * </p>
     * The string is split on '?', '=' and '&', and the parts are added to the QueryString as name value
     * pairs. If the string is empty or the parts do not form pairs, an IllegalArgumentException will be thrown.
     *
     * @param query A query string to be added to
     * @throws IllegalArgumentException If the string cannot be parsed.
     */
    public void parse(String query) {

        if (TextUtils.isEmpty(query)) {
            throw new IllegalArgumentException("Invalid query string");
        }

        // The leading '?' is allowed: "?A=R" splits to ["", "A", "R"], which has an odd count and
        // is rejected; "A=R&B=T" gives four parts.
        String[] parts = query.split("[\\?\\=\\&]");
        int length = parts.length;

        // An odd number of parts means some name has no value, for example "A=R&B".
        if (length < 2 || length % 2 != 0) {
            throw new IllegalArgumentException("Invalid query string");
        }

        String name;
        String value;

        for (int i = 0; i < length; i++) {
            name = parts[i];
            // The index moves forward twice each loop, once here and once in the for header, so
            // parts are taken in name/value pairs.
            value = parts[++i];

            // Pairs with an empty name or value, such as from "A=&B=T", are dropped silently by
            // addField.
            addField(name, value);
        }
    }

    /**
     * Clear the content of this QueryString, and prepare for new query output.
     */
    public void clear() {
        allFields.clear();
    }
}
