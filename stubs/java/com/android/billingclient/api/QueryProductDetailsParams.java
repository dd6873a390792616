/* Stand-in for Google Play Billing's QueryProductDetailsParams: the product ids asked for. */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    public static class Product {
        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return product;
            }
        }

        String productId;

        public static Builder newBuilder() {
            return new Builder();
        }
    }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            params.products = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return params;
        }
    }

    List<Product> products;

    public static Builder newBuilder() {
        return new Builder();
    }
}
