/*
 * Mutable holder for a profile's payment record. PlayBillingManager fills the order id, price
 * text, price amount, expiration date and token for a subscription purchase, and sends an unfilled
 * instance to the profile when there are no purchases.
 */
package com.fenvitor.player.library.billing;

import java.util.Date;

public class PurchasePayment
{
    private boolean subscribed;
    private Date purchaseExpirationDate;
    private String purchaseToken;
    private String purchaseOrderId;
    /**
     * Currency, price and amount start as empty strings and zero rather than null, while the date,
     * token and order id start null and subscribed starts false.
     */
    private String currency = "";
    private float priceAmount = 0;
    private String price = "";

    public boolean isSubscribed()
    {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
    }

    public String getPurchaseOrderId()
    {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(String purchaseOrderId)
    {
        this.purchaseOrderId = purchaseOrderId;
    }

    public Date getPurchaseExpirationDate()
    {
        return purchaseExpirationDate;
    }

    public void setPurchaseExpirationDate(Date purchaseExpirationDate)
    {
        this.purchaseExpirationDate = purchaseExpirationDate;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken)
    {
        this.purchaseToken = purchaseToken;
    }

    public String getCurrency()
    {
        return currency;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public float getPriceAmount()
    {
        return priceAmount;
    }

    public void setPriceAmount(float priceAmount)
    {
        this.priceAmount = priceAmount;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

}
