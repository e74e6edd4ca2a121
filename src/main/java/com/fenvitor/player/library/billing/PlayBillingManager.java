/*
 * Wraps a Google Play Billing client in a process-wide singleton. It loads product details for one
 * subscription SKU and one one-time "buy time" SKU, tracks owned purchases and turns them into
 * profile payment records. initialize must run before getInstance returns anything. The
 * constructor connects and, on a successful setup, queries both SKUs' details and then the
 * existing purchases. New purchases arrive through onPurchasesUpdated and restored ones through
 * onQueryPurchasesFinished; both reach handlePurchase, which stores completed purchases,
 * acknowledges subscriptions and consumes buy-time purchases, while executeServiceRequest
 * reconnects before running a request if the service is down.
 */
package com.fenvitor.player.library.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeConstants;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class PlayBillingManager implements PurchasesUpdatedListener
{
    private static final String TAG = PlayBillingManager.class.getSimpleName();

    /**
     * Set only by initialize, so getInstance returns null before the first call, and each further
     * call replaces the instance with one holding a new client.
     */
    private static PlayBillingManager instance = null;

    /**
     * Completed purchases keyed by their first SKU; only PURCHASED-state purchases are added and
     * the shown code never removes entries, so isPremiumUser reads this map.
     */
    private Map<String, Purchase> purchaseMap = new HashMap<>();
    /**
     * Details from both SKU queries keyed by SKU; initiatePurchaseFlow needs an entry here before
     * it can launch Play's purchase screen.
     */
    private Map<String, SkuDetails> skuDetailsBySku = new HashMap<>();

    private BillingClient billingClient;
    /**
     * Stream set by initBuyTimeFlow and played once a buy-time purchase completes in
     * handlePurchase.
     */
    private Stream buyTimeStream = null;


    /**
     * Replay subjects of size one, so each new subscriber immediately receives the latest details
     * already emitted and then any later ones.
     */
    private Subject<SkuDetails, SkuDetails> skuDetailsSubject;
    private Subject<SkuDetails, SkuDetails> buyTimeSkuDetailsSubject;

    /**
     * skus
     */
    private String subscriptionSku;
    private String buyTimeSku;
    /**
     * Placeholder returned by getBuyTimePrice until a buy-time details query succeeds and
     * overwrites it with the formatted price.
     */
    private String buyTimePrice = "???";
    private Activity activity;
    /**
     * True between an OK setup callback and a disconnect; executeServiceRequest uses it to decide
     * whether to reconnect first.
     */
    private boolean mIsServiceConnected;

    private PlayBillingManager(Activity activity)
    {
        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;

        billingClient = BillingClient.newBuilder(activity)
                .setListener(this).enablePendingPurchases()
                .build();

        skuDetailsSubject = ReplaySubject.createWithSize(1);
        buyTimeSkuDetailsSubject = ReplaySubject.createWithSize(1);

        // The initial queries run only after setup reports OK; with any other setup code they are
        // dropped and nothing here retries them.
        startServiceConnection(this::getInitInfo);
    }

    /**
     * subscriptionSku and buyTimeSku are assigned synchronously by the first two calls before
     * queryPurchases starts, so handlePurchase can route restored purchases even though all three
     * queries complete asynchronously and in any order.
     */
    private void getInitInfo()
    {
        Log.d(TAG, "Setup successful. Querying inventory.");

        getSubscriptionDetails();
        getBuyTimeDetails();
        queryPurchases();
    }

    public static void initialize(Activity activity)
    {
        instance = new PlayBillingManager(activity);
    }

    public static PlayBillingManager getInstance()
    {
        return instance;
    }

    /**
     * Runs executeOnSuccess only for an OK setup code; any other code leaves mIsServiceConnected
     * as it was and drops the runnable, while a disconnect clears the flag so the next request
     * reconnects.
     */
    private void startServiceConnection(final Runnable executeOnSuccess)
    {
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                int billingResponseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponseCode.OK)
                {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null)
                    {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Each call re-reads the premium package id into subscriptionSku and issues a fresh query. The
     * returned observable is the shared replay subject moved onto the main thread, so a subscriber
     * gets the cached details at once and again when this query answers.
     */
    public Observable<SkuDetails> getSubscriptionDetails()
    {
        List<String> skuList = new ArrayList<>();

        subscriptionSku = ApplicationManager.getInstance().getApplication().getPremiumPackageId();
        skuList.add(subscriptionSku);


        SkuDetailsParams subscriptionSkuDetails =
                SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.SUBS)
                        .setSkusList(skuList)
                        .build();

        billingClient.querySkuDetailsAsync(subscriptionSkuDetails,
                (BillingResult billingResult, List<SkuDetails> skuDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();

                    Log.d(TAG, "subscription sku details queried responseCode=" + String.valueOf(responseCode));

                    // An OK code with a null list is logged as a failure, and nothing is emitted.
                    if (responseCode == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null)
                    {

                        // Each detail is cached for purchase flows before being emitted, so a
                        // subscriber reacting to the emission can already launch a flow for it.
                        for (SkuDetails skuDetail : skuDetailsList)
                        {
                            skuDetailsBySku.put(skuDetail.getSku(), skuDetail);
                            skuDetailsSubject.onNext(skuDetail);
                        }
                    }
                    else
                    {
                        Log.e(TAG, "failed to get subscriptions SKU list.");
                    }
                });


        return skuDetailsSubject.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same steps as getSubscriptionDetails but for the one-time INAPP type, and each returned
     * detail also overwrites buyTimePrice, so the last one in the list wins.
     */
    private void getBuyTimeDetails()
    {
        List<String> skuList = new ArrayList<>();

        buyTimeSku = ApplicationManager.getInstance().getApplication().getBuyTimePackageId();
        skuList.add(buyTimeSku);


        SkuDetailsParams buyTimeSkuDetails =
                SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                        .setSkusList(skuList)
                        .build();

        Log.d(TAG, "buyTime sku searchg for " + buyTimeSku);

        billingClient.querySkuDetailsAsync(buyTimeSkuDetails,
                (BillingResult billingResult, List<SkuDetails> skuDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();

                    Log.d(TAG, "buytime sku details queried responseCode=" + responseCode);

                    if (responseCode == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null)
                    {
                        for (SkuDetails skuDetail : skuDetailsList)
                        {
                            Log.d(TAG, "found buytime SKU " + skuDetail.getSku());
                            skuDetailsBySku.put(skuDetail.getSku(), skuDetail);
                            buyTimeSkuDetailsSubject.onNext(skuDetail);
                            buyTimePrice = skuDetail.getPrice();
                        }
                    }
                    else
                    {
                        Log.e(TAG, "failed to get buytime SKU list.");
                    }
                });


        buyTimeSkuDetailsSubject.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks up by the current premium package id, so it returns null until handlePurchase has
     * stored a subscription purchase under that id.
     */
    Purchase getPurchaseDetails()
    {
        return purchaseMap.get(ApplicationManager.getInstance().getApplication().getPremiumPackageId());
    }

    /**
     * Receives results of launched purchase flows and, through onQueryPurchasesFinished, restored
     * purchases. An OK code with a null or empty list resets the profile payment to an unfilled
     * record, so a restore that finds no purchases also reaches that branch.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated");

        if (responseCode == BillingClient.BillingResponseCode.OK)
        {
            if (purchases != null && purchases.size() > 0)
            {
                for (Purchase purchase : purchases)
                {
                    handlePurchase(purchase);
                }
            }
            else
            {
                // A fresh PurchasePayment carries subscribed false, a zero amount, empty price and
                // currency, and no token, order id or expiry date.
                ProfileManager.getInstance().updateProfilePayment(new PurchasePayment());
            }
        }
        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            // Handle an error caused by a user cancelling the purchase flow.
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_CANCELED);
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        }
        else if (responseCode == BillingClient.BillingResponseCode.ERROR)
        {
            // Handle a general error.
            Log.w(TAG, "onPurchasesUpdated() got error processing request");
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_FAILED);
        }
        else
        {
            // Handle any other error codes.
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Only the first SKU of a purchase is used as its key and for routing; a completed purchase
     * for any other SKU is stored in purchaseMap and nothing else happens.
     */
    private void handlePurchase(Purchase purchase)
    {
        // Pending purchases are not paid yet.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
        {
            return;
        }
        purchaseMap.put(purchase.getSkus().get(0), purchase);

        if (purchase.getSkus().get(0).equals(subscriptionSku))
        {
            // An unacknowledged subscription is refunded after 3 days.
            if (!purchase.isAcknowledged())
            {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> Log.d(TAG, "onAcknowledgePurchaseResponse " + result.getResponseCode()));
            }
            // The purchase was just stored under subscriptionSku, so this is true whenever the
            // premium package id still matches that SKU.
            boolean isPremium = isPremiumUser();
            // account has subscription
            if (isPremium)
            {
                GeneralActionBus.getInstance().post("purchase_premium");
                long mPurchaseTime = purchase.getPurchaseTime();

                // The replayed subject can emit both the cached details and the fresh query's
                // result, so the profile payment may be written more than once for the same
                // purchase, each time from the same purchase time.
                getSubscriptionDetails().subscribe((skuDetails) -> {
                    try
                    {
                        // If the subscription period text cannot be parsed, the catch below still
                        // records the payment using a fixed fallback length.
                        Period period = ISOPeriodFormat.standard().parsePeriod(skuDetails.getSubscriptionPeriod());
                        Date purchaseExpirationDate = new Date(mPurchaseTime + period.getMillis());

                        ProfileManager.getInstance().updateProfilePayment(createPurchasePayment(purchase, skuDetails, purchaseExpirationDate));
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Error occured while parsing skuDetails", e);
                        // Fallback of 30 days: 30 × 86,400,000 = 2,592,000,000 ms added to the
                        // purchase time, with 30L keeping the product in long arithmetic.
                        Date purchaseExpirationDate = new Date(mPurchaseTime + 30L * DateTimeConstants.MILLIS_PER_DAY);
                        ProfileManager.getInstance().updateProfilePayment(createPurchasePayment(purchase, skuDetails, purchaseExpirationDate));
                    }

                }, (e) -> Log.e(TAG, "Could not get subscription details", e));
            }
        }
        else if (purchase.getSkus().get(0).equals(buyTimeSku))
        {
            // Time is granted and playback started before the consume result is known; consuming
            // lets the same one-time SKU be bought again.
            RestrictionsManager.getInstance().addBuyTime();
            if (buyTimeStream != null)
            {
                PlayerManager.getInstance().play(buyTimeStream);
            }

            ConsumeResponseListener consumeListener = (responseCode, outToken) -> {
                Log.d(TAG, "onConsumeResponse " + responseCode.getResponseCode() + " " + outToken);
            };
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), consumeListener);
        }
    }

    /**
     * Runs synchronously on the calling thread once connected. It queries in-app purchases, adds
     * subscription purchases when the device supports them, and passes the combined result on.
     */
    private void queryPurchases()
    {
        Log.d(TAG, "queryPurchases");

        Runnable queryToExecute = () -> {
            long time = System.currentTimeMillis();

            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
            // If there are subscriptions supported, we add subscription rows as well
            if (areSubscriptionsSupported())
            {
                Purchase.PurchasesResult subscriptionResult
                        = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                        + (System.currentTimeMillis() - time) + "ms");
                if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // Subscription purchases are appended to the in-app result's own list only
                    // when their query is OK; otherwise the in-app result goes on alone.
                    purchasesResult.getPurchasesList().addAll(
                            subscriptionResult.getPurchasesList());

                    Log.i(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResult.getPurchasesList().size());

                }
                else
                {
                    Log.e(TAG, "Got an error response trying to query subscription purchases "
                            + subscriptionResult.getResponseCode());
                }
            }
            else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported");
            }
            else
            {
                Log.w(TAG, "queryPurchases() got an error response code: "
                        + purchasesResult.getResponseCode());
            }

            // Called on every path, including error codes, which onQueryPurchasesFinished then
            // filters out.
            onQueryPurchasesFinished(purchasesResult);
        };

        executeServiceRequest(queryToExecute);
    }

    private boolean areSubscriptionsSupported()
    {
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();

        if (responseCode != BillingClient.BillingResponseCode.OK)
        {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }

        return responseCode == BillingClient.BillingResponseCode.OK;

    }


    /**
     * The check uses the in-app query's code, so a failed in-app query discards any subscription
     * purchases that were merged into its list.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result)
    {
        Log.d(TAG, "onQueryPurchasesFinished");
        // Quit if the billing client is gone or the result code is bad
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        // Reuses the live purchase path so restored purchases get the same acknowledge, consume
        // and profile handling as new ones.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());

    }

    public void initSubscriptionFlow()
    {
        initiatePurchaseFlow(ApplicationManager.getInstance().getApplication().getPremiumPackageId(), BillingClient.SkuType.SUBS);
    }

    /**
     * The stream is stored before the flow launches so handlePurchase can play it when the
     * buy-time purchase completes.
     */
    public void initBuyTimeFlow(Stream stream)
    {
        Log.d(TAG, "initBuyTimeFlow " + buyTimeSku);
        buyTimeStream = stream;
        initiatePurchaseFlow(buyTimeSku, BillingClient.SkuType.INAPP);
    }

    private void initiatePurchaseFlow(final String skuId, final String billingType)
    {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    private void initiatePurchaseFlow(final String skuId,
                                      final ArrayList<String> oldSkus, final String billingType)
    {
        Runnable purchaseFlowRequest = () -> {
            Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
            // Play shows the product from its details; without them (the query failed) there is
            // nothing to buy.
            if (skuDetailsBySku.get(skuId) == null)
            {
                Log.w(TAG, "No SKU details for " + skuId);
                return;
            }
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsBySku.get(skuId)).build();
            billingClient.launchBillingFlow(activity, purchaseParams);
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Runs the request at once when connected; otherwise it starts a new connection and runs the
     * request only if that setup returns OK, dropping it otherwise.
     */
    private void executeServiceRequest(Runnable runnable)
    {
        if (mIsServiceConnected)
        {
            runnable.run();
        }
        else
        {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Leaves subscribed false and currency empty. The price amount converts micros to units, for
     * example 4,990,000 micros / 1,000,000 = 4.99.
     */
    private PurchasePayment createPurchasePayment(Purchase purchase, SkuDetails skuDetails, Date purchaseExpirationDate)
    {
        PurchasePayment purchasePayment = new PurchasePayment();

        purchasePayment.setPurchaseOrderId(purchase.getOrderId());
        purchasePayment.setPrice(skuDetails.getPrice());
        purchasePayment.setPriceAmount(skuDetails.getPriceAmountMicros() / 1000000f);
        purchasePayment.setPurchaseExpirationDate(purchaseExpirationDate);
        purchasePayment.setPurchaseToken(purchase.getPurchaseToken());

        return purchasePayment;
    }

    /**
     * Missing application manager, application or premium package id counts as premium; otherwise
     * the result is true only when a purchase is stored under the current premium id.
     */
    public boolean isPremiumUser()
    {
        if (ApplicationManager.getInstance() == null || ApplicationManager.getInstance().getApplication() == null)
            return true;
        if (ApplicationManager.getInstance().getApplication().getPremiumPackageId() == null)
            return true;
        return purchaseMap.get(ApplicationManager.getInstance().getApplication().getPremiumPackageId()) != null;
    }

    /**
     * Unlike isPremiumUser, this gives false when the application manager is absent or the premium
     * package id is null.
     */
    public boolean isAdsFree()
    {
        return isPremiumUser()
                && ApplicationManager.getInstance() != null
                && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null;
    }

    public String getBuyTimePrice()
    {
        return buyTimePrice;
    }
}
