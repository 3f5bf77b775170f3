package com.main.paywall.model;

/**
 * A store subscription the app knows of: its SKU, purchase token, the store's receipt (the
 * purchase JSON) and signature, whether it renews, and whether it is linked to the account.
 */
public class Subscription {
    private final String sku;
    private final String purchaseToken;
    private final String receiptInfo;
    private final String signature;
    private final boolean autoRenewing;
    private final long purchaseTime;
    private final boolean linked;

    public Subscription(String sku, String purchaseToken, String receiptInfo, String signature,
                        boolean autoRenewing, long purchaseTime, boolean linked) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.receiptInfo = receiptInfo;
        this.signature = signature;
        this.autoRenewing = autoRenewing;
        this.purchaseTime = purchaseTime;
        this.linked = linked;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getReceiptInfo() {
        return receiptInfo;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isLinked() {
        return linked;
    }
}
