// Stand-in for Google Analytics' ecommerce Product: holds the product fields; nothing is sent.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> fields = new HashMap<>();

    public Product setId(String value) { fields.put("id", value); return this; }

    public Product setName(String value) { fields.put("nm", value); return this; }

    /**
     * This setter takes a String, while the library's Product.setPrice takes a double.
     */
    public Product setPrice(String value) { fields.put("pr", value); return this; }

    public Product setCategory(String value) { fields.put("ca", value); return this; }

    public Product setBrand(String value) { fields.put("br", value); return this; }
}
