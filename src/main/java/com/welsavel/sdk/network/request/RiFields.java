/*
 * Deprecated enumeration of product fields, each holding the lowercase name the field is sent
 * under, which toString returns and equalsName compares against.
 */
package com.welsavel.sdk.network.request;

/**
 * Enumerator of product fields and the names they are sent under.
 *
 */
@Deprecated
public enum RiFields {
    NAME                    ("name"                 ),
    MANUFACTURER            ("manufacturer"         ),
    BRAND                   ("brand"                ),
    SKU                     ("sku"                  ),
    UPC                     ("upc"                  ),
    MPN                     ("mpn"                  ),
    RETAILER_PRODUCT_ID     ("retailerproductid"    ),
    SHORT_DESCRIPTION       ("short_descr"          ),
    LONG_DESCRIPTION        ("long_descr"           ),
    PARENT                  ("parent"               ),
    SUPPLEMENTAL_DATA       ("supplemental_data"    );

    /**
     * Lists each of the eleven constants in declaration order.
     */
    public static final  RiFields SUPPORTED_FIELDS[] = {


            NAME,
            MANUFACTURER,
            BRAND,
            SKU,
            UPC,
            MPN,
            RETAILER_PRODUCT_ID,
            SHORT_DESCRIPTION,
            LONG_DESCRIPTION,
            PARENT,
            SUPPLEMENTAL_DATA
    };



    private final String name;

    RiFields(String name) {
        this.name = name;
    }

    public boolean equalsName(String otherName) {
        // The comparison is case-sensitive and accepts null: SKU.equalsName("sku") is true, while
        // "SKU" or null gives false.
        return (otherName != null) && name.equals(otherName);
    }

    @Override
    public String toString() {
        // Returns the sent name, so string concatenation yields "short_descr" for
        // SHORT_DESCRIPTION rather than the constant name.
        return name;
    }
}
