/*
 * Hosts the Unity game view in an Android activity and bridges it to Google Play Billing, AdMob
 * rewarded ads and the AppsFlyer and Flurry analytics SDKs, reporting results back to Unity as
 * messages to the "GameCenter" object. onCreate builds the UnityPlayer, then starts analytics,
 * fills the price tables, creates and connects the billing client and initializes AdMob, in that
 * order. A purchase runs from GooglePay through QueryProduct and LaunchBillingFlow, and finished
 * purchases come back through the purchase listener or QueryPurchasesAsync to handlePurchase,
 * which consumes them, tells Unity and logs revenue. Rewarded ads are preloaded by
 * LoadAdmobRewardAD and shown by ShowAdmobRewardAD, where ADState lets a request made before an ad
 * is ready be served when loading ends or failed after three seconds. Flags keep one billing
 * connection attempt and one ad load in flight at a time.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.support.Main;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
  implements IUnityPlayerLifecycleEvents
{
    /**
     * Key handed to AppsFlyerLib.init in onCreate.
     */
    public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Key handed to the Flurry builder in onCreate.
     */
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    /**
     * Log tag shared by every AdMob-related ASLog call, so ad messages reach Unity's ASDebug
     * prefixed with it.
     */
    public static final String ADTAG = "MrN_AD";
    /**
     * Ad unit id passed to RewardedAd.load on every load attempt.
     */
    public static final String AD_RewardID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    /**
     * Created during class initialization with the no-argument constructor, so it is bound to the
     * looper of the thread that first initializes the class; LoadRewardVideo posts its work here.
     */
    private static Handler mHandler = new Handler();
    protected UnityPlayer mUnityPlayer;
    private BillingClient billingClient;
    /**
     * Product id from the latest GooglePay call; the purchase listener reports cancels and errors
     * with this id, so a second GooglePay call before the first flow ends changes the id those
     * failures carry.
     */
    public String GooglePayGoodsID = "";
    /**
     * True only after a successful billing setup; every billing method checks it first and starts
     * a reconnect when it is false.
     */
    public boolean IsGoogleConnected = false;
    /**
     * Set while startConnection is pending so overlapping calls return early; both setup results
     * and a disconnect clear it.
     */
    public boolean IsGoogleConnecting = false;
    /**
     * Each of these four maps holds price per product id, filled by InitGoods; handlePurchase uses
     * which map contains a product to choose the analytics event and the stored value as revenue.
     */
    Map<String, Float> CommonGoodsMap;
    Map<String, Float> DiamondGoodsMap;
    Map<String, Float> GiftGoodsMap;
    Map<String, Float> ActivityGoodsMap;
    /**
     * The loaded ad ready to show, or null when none is loaded; cleared after the ad is dismissed
     * or fails to show so it is never shown twice.
     */
    private RewardedAd mRewardedAd;
    /**
     * Reference to this activity for use inside anonymous callbacks, set in onCreate before any
     * SDK starts.
     */
    private MainActivity my;
    /**
     * JSON text with the reward type and the paid value in micros, rewritten by the paid-event
     * listener and sent with the reward-success event; it holds whatever the last paid event
     * wrote.
     */
    public String ADMaidian = "";
    public boolean IsLoadingAdmob = false;
    /**
     * Retry delay in milliseconds for failed ad loads; each failure waits this long and then adds
     * 1000, so three failures in a row retry after 1000, 2000 and 3000 ms; a successful load or a
     * show request resets it to 1000.
     */
    public long LoadingAdmobTimes = 1000;
    /**
     * Type of the current ad request, set by ShowAdmobRewardAD and read by the paid-event listener
     * when building ADMaidian.
     */
    public static String RewardType = "";
    /**
     * Whichever comes first, the load success or the three-second timeout started in
     * ShowAdmobRewardAD, sets this back to 0, so only one of them acts on a pending request.
     */
    public int ADState = 0;// 0 初始状态 1 点击加载

    /**
     * Hook that passes the "unity" intent extra through unchanged; a subclass can override it to
     * edit the arguments before UnityPlayer reads them, and it receives null when the extra is
     * absent.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    /**
     * Order matters here: the window feature and the rewritten intent extra must be in place
     * before UnityPlayer is built, and the price maps and billing client must exist before any
     * purchase callback can arrive.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Main.Start(MainActivity.this);

        // Decodes a Base64 literal with the platform default charset and shows it as a long toast;
        // the two blocks below repeat the same steps, so the same text is queued three times in a
        // row.
        String fg = "R2FtZURWQS5jb20=";
        byte[] bs = Base64.decode(fg, Base64.DEFAULT);
        String aa=new String(bs);
        Toast.makeText(MainActivity.this,aa,Toast.LENGTH_LONG).show();

        String fg1 = "R2FtZURWQS5jb20=";
        byte[] bs1 = Base64.decode(fg1, Base64.DEFAULT);
        String aa1=new String(bs1);
        Toast.makeText(MainActivity.this,aa1,Toast.LENGTH_LONG).show();

        String fg2 = "R2FtZURWQS5jb20=";
        byte[] bs2 = Base64.decode(fg2, Base64.DEFAULT);
        String aa2=new String(bs2);
        Toast.makeText(MainActivity.this,aa2,Toast.LENGTH_LONG).show();

        // Window features must be requested before content is added, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Reads the "unity" extra, runs it through the override hook and writes the result back,
        // so UnityPlayer sees the adjusted command line when it reads the intent.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // Passing this as the lifecycle listener makes UnityPlayer call onUnityPlayerUnloaded and
        // onUnityPlayerQuitted below.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        my = this;
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, this).start(this);
        new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
        // InitGoods must run before billing starts because handlePurchase reads the maps it
        // creates, and InitGooglePlay must precede StartConnectionGooglePlay because it creates
        // billingClient.
        InitGoods();
        InitGooglePlay();
        StartConnectionGooglePlay();
        InitAdmob();

    }

    /**
     * When Unity unloads, the task is moved to the background instead of finishing the activity.
     */
    public void onUnityPlayerUnloaded()
    {
        moveTaskToBack(true);
    }

    public void onUnityPlayerQuitted()
    {
        // Quitting from Unity ends the whole process at once, so no further lifecycle callbacks
        // run.
        Process.killProcess(Process.myPid());
    }

    protected void onNewIntent(Intent intent)
    {
        // Storing the new intent makes later getIntent calls return it before Unity is told about
        // it.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    protected void onDestroy()
    {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        // IronSource is paused after Unity, matching the reverse order used in onResume.
        IronSource.onPause(this);
    }

    protected void onResume()
    {
        // Querying purchases on every resume finishes any purchase that is still unconsumed; when
        // billing is disconnected this starts a connection whose success runs the query instead.
        QueryPurchasesAsync();
        super.onResume();
        mUnityPlayer.resume();
        IronSource.onResume(this);
    }

    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events go straight to Unity; the rest take the default dispatch,
        // which calls onKeyDown and onKeyUp below, and those inject into Unity too.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every key release goes to Unity and Unity's answer is returned as whether the event was
        // handled.
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Passes results to the base class only; no request code is handled here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls method FunStr on the Unity GameObject named ObjStr with ValStr as its single string
     * argument.
     */
    public static void SendUnityMessage(String ObjStr,String FunStr,String ValStr)
    {
        UnityPlayer.UnitySendMessage(ObjStr, FunStr,ValStr);
    }

    /**
     * The worker thread only posts ShowAdmobRewardAD to mHandler, so the show always runs on
     * mHandler's looper thread whatever thread calls this.
     */
    public void LoadRewardVideo(final String Type)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ShowAdmobRewardAD(Type);
                    }
                });
            }
        }).start();
    }

    public void RewardADSucCallBack()
    {
        // Tells Unity the user earned the reward.
        SendUnityMessage("GameCenter","PlayVideoSuccess","");
    }

    public void RewardADFailCallBack()
    {
        // Tells Unity no ad could be shown; sent only by the three-second timeout in
        // ShowAdmobRewardAD.
        SendUnityMessage("GameCenter","PlayVideoFail","");
    }

    /**
     * Logs at error level and mirrors the message to Unity's ASDebug method as Tag_log, so every
     * diagnostic here is also visible in the game.
     */
    public static void ASLog(String Tag,String log)
    {
        Log.e(Tag, log);
        SendUnityMessage("GameCenter", "ASDebug", Tag+"_"+log);
    }

    /**
     * GoodsType must be non-null: "2" queries a subscription and any other value a one-time
     * product; the id is saved first so listener failures can name it.
     */
    public void GooglePay(String GoodsID,String GoodsType)
    {
        GooglePayGoodsID =GoodsID;
        if(GoodsType.equals("2"))
        {
            QueryProduct(GoodsID,BillingClient.ProductType.SUBS);
        }else{
            QueryProduct(GoodsID,BillingClient.ProductType.INAPP);
        }
    }

    /**
     * Sends the product id to Unity's GooglePaySuc once the purchase has been consumed.
     */
    public void GooglePaySucCallBack(String Msg)
    {
        SendUnityMessage("GameCenter","GooglePaySuc",Msg);
    }

    public void GooglePayFailCallBack(String Msg)
    {
        SendUnityMessage("GameCenter","GooglePayFail",Msg);
    }

    /**
     * This method and the three below have empty bodies, so calls to them do nothing.
     */
    public void TapMaidian(String name,String data)
    {
    }

    public void TapSetLevel(int gameLevel){
    }

    public void TapSetName(String OpenId){
    }

    public void UMMaidian(String name,String data)
    {
    }


    /**
     * Sends one event to both AppsFlyer and Flurry; data is JSON object text or null, and each SDK
     * handles null differently.
     */
    public void HaiwaiMaidian(String name,String data)
    {
        AppsfyerSDK(name,data);
        Flurry(name,data);
    }

    /**
     * Copies the top-level keys of a JSON object; a JSON null becomes a null value, while a nested
     * array or object throws inside the loop and is caught, so that key is logged and left out;
     * for {"num":4.99,"x":[1]} the result is {num=4.99}.
     */
    private static Map<String, Object> toMapObject(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (jsonObject.isNull(key)) {
                map.put(key, null);
                continue;
            }

            try {
                Object value = jsonObject.get(key);

                if (value instanceof JSONArray) {
                    MainActivity.ASLog("umeng", "埋点参数类型不能为数组");
                    throw new Exception("埋点参数类型不能为数组");
                }
                if (value instanceof JSONObject) {
                    MainActivity.ASLog("umeng", "埋点参数类型不能为Map");
                    throw new Exception("埋点参数类型不能为Map");
                }
                map.put(key, value);
            } catch (JSONException e) {
                MainActivity.ASLog("umeng1", e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.ASLog("umeng1", e.toString());
            }
        }
        return map;
    }

    /**
     * Copies each top-level value as text via getString, so numbers become strings; {"num":4.99}
     * gives num -> "4.99"; a key that cannot be read is logged and skipped.
     */
    private static Map<String, String> toMapString(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                String value = jsonObject.getString(key);
                map.put(key, value);
            } catch (JSONException e) {
                MainActivity.ASLog("umeng2", e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.ASLog("umeng2", e.toString());
            }
        }
        return map;
    }

    public void InitGooglePlay() {
        // Every purchase update from any billing flow arrives in this one listener; an OK result
        // with a null list matches neither of the first two branches and is reported as a failure
        // with code OK.
        billingClient = BillingClient.newBuilder(this)
                                     .setListener(new PurchasesUpdatedListener() {
                                         @Override
                                         public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                                             // 处理 purchases 更新
                                             if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                     && purchases != null) {
                                                 // Each purchase goes to handlePurchase, which
                                                 // consumes it and notifies Unity only after
                                                 // consumption succeeds.
                                                 for (Purchase purchase : purchases) {
                                                     handlePurchase(purchase);
                                                 }
                                             } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                                 // 处理用户取消
                                                 ASLog("Pay", "用户取消支付 商品 " + GooglePayGoodsID);
                                                 // Cancels and errors report GooglePayGoodsID, the
                                                 // last id requested, not an id read from the result.
                                                 GooglePayFailCallBack(GooglePayGoodsID);
                                             } else {
                                                 // 处理其他错误码
                                                 ASLog("Pay", "用户支付错误 other error codes:" + billingResult.getResponseCode() + " 商品 " + GooglePayGoodsID);
                                                 GooglePayFailCallBack(GooglePayGoodsID);
                                             }
                                         }
                                     })
                                     .enablePendingPurchases()
                                     .build();
    }

    /**
     * Both setup results and a disconnect clear IsGoogleConnecting, so a later call can retry;
     * nothing here reconnects by itself after a disconnect, and the next billing call that sees
     * IsGoogleConnected false does it.
     */
    public void StartConnectionGooglePlay() {
        if (IsGoogleConnecting) {
            return;
        }
        IsGoogleConnecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                IsGoogleConnecting = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 连接成功
                    IsGoogleConnected = true;
                    // On success, pending purchases are fetched at once so anything paid while
                    // disconnected gets consumed.
                    QueryPurchasesAsync();
                } else {
                    // 连接失败
                    IsGoogleConnected = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                IsGoogleConnecting = false;
                IsGoogleConnected = false;
                // 断开连接
            }
        });
    }

    /**
     * When disconnected the request fails to Unity at once and only a reconnect is started; the
     * purchase is not retried, so Unity must call GooglePay again.
     */
    public void QueryProduct(final String GoodsId, final String ProductType) {
        // 查询商品 1
        if (!IsGoogleConnected) {
            ASLog("Pay", "谷歌连接断开");
            GooglePayFailCallBack(GoodsId);
            StartConnectionGooglePlay();
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // 定义商品参数，包括商品id和商品类型
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                                                                                     .setProductId(GoodsId)
                                                                                     .setProductType(ProductType)
                                                                                     .build();
        productList.add(product);
        ASLog("Pay", "查询商品开始 01  " + GoodsId + " " + ProductType);
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                                                                           .setProductList(productList)
                                                                                           .build();
        ASLog("Pay", "查询商品开始 02  " + GoodsId + " " + ProductType);
        // The listener launches the flow for the first returned item whose id equals GoodsId; an
        // empty list or no match reports a failure to Unity.
        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 调起支付
                    boolean hasGoods = false;
                    for (ProductDetails GoodsDetail : productDetailsList) {
                        // 发起支付
                        ASLog("Pay", "商品列表  " + GoodsDetail.getProductId());
                        if (GoodsDetail.getProductId().equals(GoodsId)) {
                            ASLog("Pay", "拉起支付  " + GoodsId);
                            LaunchBillingFlow(GoodsDetail, GoodsId);
                            hasGoods = true;
                            break;
                        }
                    }
                    if (!hasGoods) {
                        ASLog("Pay", "未找到商品 " + GoodsId);
                        GooglePayFailCallBack(GoodsId);
                    }
                } else {
                    ASLog("Pay", "商品查询出问题 " + GoodsId + " code:" + billingResult.getResponseCode());
                    GooglePayFailCallBack(GoodsId);
                }
            }
        };
        // The result arrives asynchronously in the listener above; this method returns before any
        // flow starts.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    /**
     * The connection is checked again because the query callback is asynchronous and billing may
     * have dropped in between.
     */
    public void LaunchBillingFlow(ProductDetails GoodsDetail, String GoodsId) {
        // 调起支付 2
        if (!IsGoogleConnected) {
            ASLog("Pay", "谷歌连接断开");
            GooglePayFailCallBack(GoodsId);
            StartConnectionGooglePlay();
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(GoodsDetail)
                                        .build()
        );
        ASLog("Pay", "拉起支付开始 01  " + GoodsId);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                                   .setProductDetailsParamsList(productDetailsParamsList)
                                                                   .setIsOfferPersonalized(false)
                                                                   .build();
        ASLog("Pay", "拉起支付开始 02  " + GoodsId);
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            ASLog("Pay", "拉起支付失败 " + GoodsId + " code:" + billingResult.getResponseCode());
        } else {
            ASLog("Pay", "拉起支付成功 " + GoodsId + " code:" + billingResult.getResponseCode());
        }
    }

    /**
     * When disconnected it only starts a reconnect; a successful connection runs
     * QueryPurchasesAsync, which brings the same unconsumed purchase back here.
     */
    public void handlePurchase(final Purchase purchase) {
        if (!IsGoogleConnected) {
            StartConnectionGooglePlay();
            return;
        }
        // 已支付的订单直接消耗结单
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Only PURCHASED orders are consumed; a pending one is skipped and is seen again by a
            // later purchase query once its state changes.
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken())
                                                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // A failed consume reports nothing; the purchase stays unconsumed and the next
                    // purchase query, such as the one in onResume, tries again.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        ASLog("Pay", "结单成功 商品 " + GooglePayGoodsID);
                        ASLog("Pay", "结单成功 " + purchase.getOriginalJson());
                        String finishGoods = "";
                        if (purchase.getProducts() != null) {
                            // Unity gets one GooglePaySuc message per product in the purchase
                            // before any analytics are sent.
                            for (String goods : purchase.getProducts()) {
                                finishGoods += goods + " ";
                                GooglePaySucCallBack(goods);
                            }
                            // Each product is checked against all four tables; every matching
                            // table fires its own event, and price ends up as the last match in
                            // the order diamond, gift, common, activity.
                            for (String goods : purchase.getProducts()) {
                                Float price = 0.00f;
                                // 判断是否是钻石
                                Float diamondPrice = DiamondGoodsMap.get(goods);
                                if (diamondPrice != null) {
                                    price = diamondPrice;
                                    // For "diamond1500" this sends shop_recharge_success with
                                    // {"num":4.99}, then each_user_recharge with
                                    // {"af_revenue":4.99}.
                                    String param = "{\"num\":" + price + "}";
                                    HaiwaiMaidian("shop_recharge_success", param);
                                }
                                // 礼包
                                Float giftPrice = GiftGoodsMap.get(goods);
                                if (giftPrice != null) {
                                    price = giftPrice;
                                    String param = "{\"giftname\":\"" + goods + "\"}";
                                    HaiwaiMaidian("gift_BuySuccess", param);
                                }
                                // 入口礼包
                                Float comPrice = CommonGoodsMap.get(goods);
                                if (comPrice != null) {
                                    price = comPrice;
                                    String param = "{\"goodgift\":\"" + goods + "\"}";
                                    HaiwaiMaidian("shop_goodgift_success", param);
                                }
                                // 活动
                                Float activityPrice = ActivityGoodsMap.get(goods);
                                if (activityPrice != null) {
                                    price = activityPrice;
                                    String param = "{\"name\":\"" + goods + "\"}";
                                    HaiwaiMaidian("activity_BuySuccess", param);
                                }

                                // A product found in no table keeps price 0, so no revenue event
                                // is sent for it.
                                if (price != 0) {
                                    String param = "{\"af_revenue\":" + price + "}";
                                    HaiwaiMaidian("each_user_recharge",param);
                                }
                            }
                        }
                        ASLog("Pay", "结单成功 " + finishGoods);
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Looks up one-time products only, so subscriptions are never reprocessed here; on a missing
     * connection it starts one, and the connect success calls back into this method.
     */
    private void QueryPurchasesAsync() {
        if (!IsGoogleConnected) {
            StartConnectionGooglePlay();
            return;
        }
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        };
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build(),
                purchasesResponseListener
        );
    }

    /**
     * Keys are compared against the product ids from Purchase.getProducts in handlePurchase; a
     * product missing from every map produces no analytics event.
     */
    public void InitGoods() {
        // 入口礼包
        CommonGoodsMap = new HashMap<>();
        CommonGoodsMap.put("equipment_training_gift", 9.99f);
        CommonGoodsMap.put("adventurer_training_gift", 9.99f);
        CommonGoodsMap.put("specific_adventurer_gift01", 4.99f);
        CommonGoodsMap.put("specific_adventurer_gift02", 4.99f);
        CommonGoodsMap.put("specific_adventurer_gift03", 4.99f);
        CommonGoodsMap.put("specific_adventurer_gift04", 4.99f);
        CommonGoodsMap.put("specific_adventurer_gift05", 4.99f);
        CommonGoodsMap.put("specific_adventurer_gift06", 4.99f);
        CommonGoodsMap.put("specific_adventurer_gift07", 9.99f);
        CommonGoodsMap.put("specific_adventurer_gift08", 9.99f);
        CommonGoodsMap.put("specific_adventurer_gift09", 9.99f);
        CommonGoodsMap.put("specific_adventurer_gift10", 9.99f);
        CommonGoodsMap.put("specific_adventurer_gift11", 9.99f);
        CommonGoodsMap.put("specific_adventurer_gift12", 9.99f);
        CommonGoodsMap.put("equipment_strengthening_gift", 4.99f);
        CommonGoodsMap.put("adventurer_exp_gift", 9.99f);
        CommonGoodsMap.put("adventurer_awaken_gift", 49.99f);
        CommonGoodsMap.put("ad_free_card", 9.99f);
        CommonGoodsMap.put("souling_ring_gift", 0.99f);
        CommonGoodsMap.put("adventurer_remake_gift", 9.99f);
        CommonGoodsMap.put("paid_reels_1", 0.99f);
        CommonGoodsMap.put("paid_reels_2", 0.99f);
        // 钻石
        DiamondGoodsMap = new HashMap<>();
        DiamondGoodsMap.put("diamond300", 0.99f);
        DiamondGoodsMap.put("diamond1500", 4.99f);
        DiamondGoodsMap.put("diamond3400", 9.99f);
        DiamondGoodsMap.put("diamond6400", 19.99f);
        DiamondGoodsMap.put("diamond16400", 49.99f);
        DiamondGoodsMap.put("diamond32400", 99.99f);
        // 礼包
        GiftGoodsMap = new HashMap<>();
        GiftGoodsMap.put("first_recharge_gift", 0.99f);
        GiftGoodsMap.put("specific_equipment_gift10", 9.99f);
        GiftGoodsMap.put("specific_equipment_gift20", 9.99f);
        GiftGoodsMap.put("specific_equipment_gift30", 9.99f);
        GiftGoodsMap.put("specific_equipment_gift50", 9.99f);
        GiftGoodsMap.put("specific_equipment_gift70", 9.99f);
        GiftGoodsMap.put("specific_equipment_gift90", 9.99f);
        GiftGoodsMap.put("specific_orangesuit_gift10", 4.99f);
        GiftGoodsMap.put("guide_adventurer_gift1", 0.99f);
        GiftGoodsMap.put("guide_adventurer_gift2", 0.99f);
        GiftGoodsMap.put("equipment_training_gift_limit", 9.99f);
        GiftGoodsMap.put("adventurer_training_gift_limit", 9.99f);
        GiftGoodsMap.put("specific_adventurer_gift01_limit", 4.99f);
        GiftGoodsMap.put("specific_adventurer_gift02_limit", 4.99f);
        GiftGoodsMap.put("specific_adventurer_gift03_limit", 4.99f);
        GiftGoodsMap.put("specific_adventurer_gift04_limit", 4.99f);
        GiftGoodsMap.put("specific_adventurer_gift05_limit", 4.99f);
        GiftGoodsMap.put("specific_adventurer_gift06_limit", 4.99f);
        GiftGoodsMap.put("specific_adventurer_gift07_limit", 9.99f);
        GiftGoodsMap.put("specific_adventurer_gift08_limit", 9.99f);
        GiftGoodsMap.put("specific_adventurer_gift09_limit", 9.99f);
        GiftGoodsMap.put("specific_adventurer_gift10_limit", 9.99f);
        GiftGoodsMap.put("specific_adventurer_gift11_limit", 9.99f);
        GiftGoodsMap.put("specific_adventurer_gift12_limit", 9.99f);
        GiftGoodsMap.put("equipment_strengthening_gift_limit", 4.99f);
        GiftGoodsMap.put("adventurer_exp_gift_limit", 9.99f);
        GiftGoodsMap.put("adventurer_awaken_gift_limit", 49.99f);
        GiftGoodsMap.put("ad_free_card_limit", 9.99f);
        GiftGoodsMap.put("souling_ring_gift_limit", 0.99f);
        GiftGoodsMap.put("adventurer_remake_gift_limit", 9.99f);
        // 动态礼包
        ActivityGoodsMap = new HashMap<>();
        ActivityGoodsMap.put("privilege_01", 0.99f);
        ActivityGoodsMap.put("privilege_02", 4.99f);
        ActivityGoodsMap.put("battle_license", 9.99f);
        ActivityGoodsMap.put("lucky_draw", 0.99f);
    }

    /**
     * The first rewarded ad is requested as soon as the Mobile Ads SDK reports that initialization
     * is complete.
     */
    public void InitAdmob() {
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                ASLog(ADTAG, "InitAdmob onInitializationComplete");
                LoadAdmobRewardAD();
            }
        });
    }

    /**
     * The flag allows one load at a time; a call while loading returns and relies on the load
     * already running, including for a show request waiting on ADState.
     */
    public void LoadAdmobRewardAD() {
        if (IsLoadingAdmob) {
            return;
        }
        IsLoadingAdmob = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(
                this, AD_RewardID,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        IsLoadingAdmob = false;
                        LoadingAdmobTimes = 1000;
                        ASLog(ADTAG, "Ad was loaded.");
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(final AdValue adValue) {
                                // Records the paid value in micro-units with the current
                                // RewardType, so a paid value of 0.0015 is stored as 1500.
                                ADMaidian = "{\"type\":\"" + RewardType + "\",\"value\":" + adValue.getValueMicros() + "}";
                            }
                        });
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                ASLog(ADTAG, "Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                ASLog(ADTAG, "Ad dismissed fullscreen content.");
                                // After a dismissal the ad is dropped and a fresh one is loaded at
                                // once with the delay reset.
                                mRewardedAd = null;
                                LoadingAdmobTimes = 1000;
                                LoadAdmobRewardAD();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                ASLog(ADTAG, "Ad failed to show fullscreen content.");
                                // Failure details go to analytics as one reason string built from
                                // code, message and domain.
                                String Param = "{\"reason\":\"" + adError.getCode() + "-" + adError.getMessage() + "-" + adError.getDomain() + "\"}";
                                HaiwaiMaidian("ad_rewardVedioError", Param);
                                mRewardedAd = null;
                                LoadingAdmobTimes = 1000;
                                LoadAdmobRewardAD();
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                ASLog(ADTAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                ASLog(ADTAG, "Ad showed fullscreen content.");
                            }
                        });
                        // A show requested while nothing was loaded is served here; if the
                        // three-second timeout already set ADState back to 0, the ad is kept for
                        // the next request.
                        if (ADState == 1) {
                            ADState = 0;
                            mRewardedAd.show(my, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    // A user who closes the ad before earning the reward triggers
                                    // neither Unity callback from this class.
                                    RewardADSucCallBack();
                                    HaiwaiMaidian("ad_rewardVedioSuccess", ADMaidian);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // The retry waits the current delay, then adds 1000 ms before loading
                        // again, so the gap grows with each consecutive failure.
                        IsLoadingAdmob = false;
                        mRewardedAd = null;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry runs on the UI thread regardless of where the delayed
                                // runnable fires.
                                my.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingAdmobTimes += 1000;
                                        LoadAdmobRewardAD();
                                    }
                                });
                            }
                        }, LoadingAdmobTimes);
                        ASLog(ADTAG, "onAdFailedToLoad Code:" + adError.getCode() + "-Msg:" + adError.getMessage() + "-Domain:" + adError.getDomain());
                        String Param = "{\"reason\":\"" + adError.getCode() + "-" + adError.getMessage() + "-" + adError.getDomain() + "\"}";
                        HaiwaiMaidian("ad_rewardVedioError", Param);
                    }
                }
        );
    }

    /**
     * RewardType is stored first so the paid-event listener tags the value with this request's
     * type.
     */
    public void ShowAdmobRewardAD(final String Type) {
        RewardType = Type;
        if (mRewardedAd != null) {
            mRewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    RewardADSucCallBack();
                    HaiwaiMaidian("ad_rewardVedioSuccess", ADMaidian);
                }
            });
        } else {
            // With no ad ready, the first request marks itself pending, starts a three-second
            // timeout and forces a load with the delay reset; further calls while one is pending
            // do nothing and share its outcome.
            if (ADState == 0) {
                ADState = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        my.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the load has not served the request within three seconds, the
                                // request fails to Unity; a load failure does not touch ADState,
                                // so this timeout still reports it.
                                if (ADState == 1) {
                                    ADState = 0;
                                    ASLog(ADTAG, "The rewarded ad wasn't ready yet.");
                                    HaiwaiMaidian("ad_rewardVedioError", "{\"reason\":\"The rewarded ad wasn't ready yet.\"}");
                                    RewardADFailCallBack();
                                }
                            }
                        });
                    }
                }, 3000);
                LoadingAdmobTimes = 1000;
                LoadAdmobRewardAD();
            }
        }
    }

    public void AppsfyerSDK(String name,String data)
    {
        // The listener only logs send failures; success is ignored.
        final AppsFlyerRequestListener listener = new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {

            }
            @Override
            public void onError(int code, String description) {
                MainActivity.ASLog("AppsfyerSDK", "Event failed to be sent:\n" + "Error code: " + code + "\n" + "Error description: " + description);
            }
        };
        // With null data nothing is sent to AppsFlyer; invalid JSON is caught and logged.
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Map<String, Object> map = toMapObject(jsonObject);
                AppsFlyerLib.getInstance().logEvent(MainActivity.this, name, map,listener);
            } catch (Exception e) {
                ASLog("AppsfyerSDK", e.toString());
            }
        }
    }

    public void Flurry(String name,String data)
    {
        try {
            // Null data logs a bare event with no parameters, unlike AppsfyerSDK; invalid JSON is
            // caught and logged.
            if(data == null)
            {
                FlurryAgent.logEvent(name);
            }else{
                JSONObject jsonObject = new JSONObject(data);
                Map<String, String> map = toMapString(jsonObject);
                FlurryAgent.logEvent(name,map);
            }
        }catch (Exception e){
            ASLog("Flurry", e.toString());
        }
    }

}
