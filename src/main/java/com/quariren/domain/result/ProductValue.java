/*
 * Immutable pair that ties a Product to a value of any type, both set once.
 */
package com.quariren.domain.result;

import com.quariren.sdk.model.Product;

public class ProductValue<T> {

    private final Product product;
    private final T value;

    public ProductValue(Product product, T value) {
        this.product = product;
        this.value = value;
    }

    public Product getProduct() {
        return product;
    }

    public T getValue() {
        return value;
    }
}
