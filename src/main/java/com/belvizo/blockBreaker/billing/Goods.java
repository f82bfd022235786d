package com.belvizo.blockBreaker.billing;

/**
 * One item on sale in the Store, known by its SKU; onPurchaseSuccess runs once the purchase is
 * consumed.
 */
public abstract class Goods {
    /**
     * The SKU names the item to the store; it is set once and never changes.
     */
    private final String sku;

    public Goods(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public abstract void onPurchaseSuccess();
}
