/*
 * Coordinates show listings, owned shows, purchases and gifts for the app by tying a backend
 * client, a billing client and two disk-backed caches together in one shared instance. initialize
 * must run first because it sets the preferences, the backend and both caches that the other
 * methods use. It restores the user and inventory caches from private files through Java
 * serialization, or creates empty ones, and then asks the backend for a fresh listing. Purchase,
 * free redemption and gift flows go through billing and then the backend, and record owned shows
 * in the user cache, which rewrites its file on each change. The billing client is only created in
 * displayAccountPicker, so purchase and gift calls depend on that having run first with an
 * Activity.
 */
package com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.spotlightstories.R;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.spotlightbilling.BillingEnums;
import com.google.android.spotlightstories.spotlightbilling.SpotlightBackend;
import com.google.android.spotlightstories.spotlightbilling.SpotlightBilling;
import com.google.api.client.util.DateTime;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.FullShowListing;
import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.ModelSpotlightShowV4;
import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.SPAsset;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.FullInventoryResponse;

/**
 * Singleton scope. Keeps track of various show related info and cache.
 * Access cache and Performs on-demand updates.
 * Data cached on disk for offline use.
 *
 */
public class CSpotlightShowManager implements  ISpotlightShowManager {

    /**
     * Created by the first getInstance call and never reset by this class.
     */
    private static CSpotlightShowManager mInstance = null;
    static private String TAG = "CSpotlightShowManager";

    /**
     * Combined with the installed versionCode by getApkVersionUpdatePrefName; versionCode 12 gives
     * the key "CSpotlightShowManager_LastKnownApk12", so each installed build reads and writes its
     * own stored value.
     */
    private static final String PREF_LAST_KNOWN_APK_PREFIX = "CSpotlightShowManager_LastKnownApk";
    private static final String PREFS_NAME = "CSpotlightShowManagerPrefs";
    private SharedPreferences prefs;

    /**
     * While true, InventoryCache.updateFromBackend skips the nextCheckBackDate test and always
     * requests the listing from the backend.
     */
    private static boolean FORCE_BACKEND_UPDATE_ALWAYS = true;

    public static CSpotlightShowManager getInstance(){
        if (null==mInstance){
            mInstance = new CSpotlightShowManager();
        }
        return mInstance;
    }
    private CSpotlightShowManager(){
    }

    private SpotlightBackend backend;
    /**
     * Stays null until displayAccountPicker creates it, because creating it needs an Activity.
     */
    private SpotlightBilling billing;
    /**
     * Both caches stay null until initialize runs, which is why the getters below check them for
     * null.
     */
    volatile InventoryCache cachedInventory;
    volatile UserInfoCache cachedUserInfo;

    Context hostCtx;

    /**
     * Must be called before every other member, since they use prefs, backend or the caches
     * without checking them. The callback gets true only when a new listing was fetched and saved
     * to disk.
     */
    public void initialize(Context hostContext, IAsynchCompleteCallback<Boolean> showsSyncedCallback){
        //Add a reference to the host context; we'll be tethered to it pretty much for life
        hostCtx = hostContext;
        //Restore some preferences
        prefs = hostContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // init the backend singleton ; it gets refered to by the manager only
        backend = SpotlightBackend.getInstance(hostContext);
        //Init User and Show Info from Disk cache, or blank out and make new if none exists
        cachedUserInfo =  UserInfoCache.getInstance(hostContext);
        // The restored listing is usable at once, so getLatestShowListings returns the stored
        // stories before the backend answers.
        cachedInventory = InventoryCache.getInstance(hostContext);
        //Go out and talk to backend to make sure we have right info from server
        cachedInventory.updateFromBackend(backend, showsSyncedCallback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every result goes to the backend first, and to billing as well only once billing exists.
        backend.handleActivityResult(requestCode,resultCode,data);
        if (billing != null) {
            billing.handleActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Billing is created only on the first call and is bound to that Activity; later calls reuse
     * it even when they pass another Activity. The stored account name is passed to the picker.
     */
    public void displayAccountPicker(final IAsynchCompleteCallback<Boolean> callback, Activity context){
        if (billing == null) {
            // Billing needs an Activity, and every purchase is preceded by this call with one.
            billing = SpotlightBilling.getInstance(context);
            billing.initialize(null);
        }
        backend.displayAccountPicker(new IAsynchCompleteCallback<Boolean>() {
            @Override
            public void onComplete(Boolean wasSuccessful) {
                if (wasSuccessful){
                    // If the chosen account differs from the stored one, updateUserCredential
                    // clears the owned shows before saving.
                    cachedUserInfo.updateUserCredential(backend.getUserAccount());
                }
                callback.onComplete(wasSuccessful);
            }
        },cachedUserInfo.accountName, context);
    }

    public boolean userIsAuthenticated() {
        return backend.getUserAuthenticated();
    }
    public void refreshInventoryAsynch(final IAsynchCompleteCallback<Boolean> callback){
    }

    /**
     * Trigger a Full Purchase Workflow
     */
    public void triggerShowPurchaseWorkflow(final String showName, final IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum> callback){
        // Depends on billing having been created by displayAccountPicker. Only a success code
        // records the show locally and reports it to the backend; the callback gets the code in
        // every case.
        billing.purchaseShow(showName, new IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum>() {
            @Override
            public void onComplete(BillingEnums.ShowPurchaseEnum responseCode) {
                if (responseCode == BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_SUCCESS) {
                    cachedUserInfo.addOwnedShow(showName);
                    backend.reportShowPurchased(showName);
                }
                callback.onComplete(responseCode);
            }
        });
    }

    /**
     * Needs no billing step: the show is reported to the backend and then added to the owned list,
     * which is written to disk.
     */
    public void redeemFreeShow(String showName){
        backend.reportShowPurchased(showName);
        cachedUserInfo.addOwnedShow(showName);
    }

    public void redeemFreeShowRetroactive(List<Story> retroOwnedShows, final IAsynchCompleteCallback<Boolean> callback){
        // Only the backend is told; the local owned list is left unchanged here.
        backend.reportShowPurchasedRetroactive(retroOwnedShows, callback);
    }
    public List<String> getOwnedShows(){
        // Returns the cache's live list rather than a copy, or an immutable empty list before
        // initialize.
        return (cachedUserInfo != null) ? cachedUserInfo.getOwnedShows() : Collections.<String>emptyList();
    }

    public List<Story> getLatestShowListings(){
        // Null before initialize; otherwise the current listing's stories, which are empty when no
        // listing was ever fetched or loaded.
        return (cachedInventory != null) ? cachedInventory.fullShowListing.stories : null;
    }

    /**
     * Plain data record describing one gift between two accounts.
     */
    public static class SpotlightGift{
        public enum GiftAcceptanceEnum{
            GIFT_PENDING_ACCEPTANCE, GIFT_ACCEPTED, GIFT_NOT_ACCEPTED
        }
        public String senderAccountName;
        public String recipientAccountName;
        public String showName;
        public Date dateSent;
        public Date dateRedeemed;
        public GiftAcceptanceEnum acceptanceState;
    }

    public int getNumGiftsPending(){
        return 0;
    }

    public List<SpotlightGift> getGiftsReceived(){
        return new ArrayList<SpotlightGift>();

    }

    /**
     * Runs in three steps: the backend checks whether the gift is allowed, billing then buys the
     * gift product, and finally the backend records the gift. A refusal at the first step reports
     * GIFT_SEND_FAILED_GIFT_ALREADY_PENDING, and any purchase result other than success reports
     * GIFT_SENT_FAILED_USER_ABORTED_PURCHASE. With showName "abc", the product bought is
     * "abc_gift".
     */
    public void sendGift(final String showName, final String recipientAccount, final IAsynchCompleteCallback<BillingEnums.GiftShowRequestResponseCode> callback){

        //Play billing uses expanded names for gift product IDs
        final String giftShowName = showName+"_gift";
        final IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum> onShowCanBeGifted = new IAsynchCompleteCallback<BillingEnums.ShowPurchaseEnum>() {
            @Override
            public void onComplete(BillingEnums.ShowPurchaseEnum result) {
                if (result != BillingEnums.ShowPurchaseEnum.SHOW_PURCHASE_SUCCESS) {
                    //TODO handle this callback case explictly
                    callback.onComplete(BillingEnums.GiftShowRequestResponseCode.GIFT_SENT_FAILED_USER_ABORTED_PURCHASE);
                    return;
                }
                // The caller's callback is handed to the backend, so it receives the final gift
                // outcome. Afterwards billing is asked to purge the managed purchase of the gift
                // product.
                backend.giftShow(showName, recipientAccount, callback);
                billing.purgeManagedPurchase(giftShowName);
            }
        };

        backend.canGiftShow(showName, recipientAccount, new IAsynchCompleteCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (!result){
                    //TODO handle this callback case explictly
                    callback.onComplete(BillingEnums.GiftShowRequestResponseCode.GIFT_SEND_FAILED_GIFT_ALREADY_PENDING);
                }
                else {
                    billing.purchaseShow(giftShowName, onShowCanBeGifted);
                }
            }
        });

    }

    /**
     * If the package lookup throws, vCode stays 0 and the key becomes the prefix followed by "0".
     */
    private  String getApkVersionUpdatePrefName() {
        int vCode = 0;
        try {
            vCode = hostCtx.getPackageManager().getPackageInfo(hostCtx.getPackageName(), 0).versionCode;
        } catch (Exception e){}
        return PREF_LAST_KNOWN_APK_PREFIX+Integer.toString(vCode);
    }

    public String getLastKnownAPKVersion(){
        // Null when nothing has been stored for the installed versionCode.
        return prefs.getString(getApkVersionUpdatePrefName(), null);
    }

    public void setLastKnownAPKVersion(String newVersion){
        prefs.edit().putString(getApkVersionUpdatePrefName(), newVersion).apply();
    }

    /**
     * When forced, the value is fetched from the backend and stored only if it is not null; the
     * callback then gets the stored value, which can still be null. When not forced, the callback
     * runs only if a stored value exists and is never invoked otherwise.
     */
    public void getLastKnownApkVersion(final boolean forceUpdate, final IAsynchCompleteCallback<String> callback){
        if (forceUpdate){
            backend.getLastKnownAPK(new IAsynchCompleteCallback<String>() {
                @Override
                public void onComplete(String result) {
                    if (result!=null) {
                        setLastKnownAPKVersion(result);
                    }
                    getLastKnownAPKVersion();
                    callback.onComplete(getLastKnownAPKVersion());
                }
            });
        } else{
                String result = getLastKnownAPKVersion();
            if (result != null) {
                callback.onComplete(result);
            }
        }
        return;
    }

    /**
     * Show listing cache, serialized as a whole into an app-private file. ctx is transient, so
     * every loader reattaches it after reading.
     */
    public static class InventoryCache implements Serializable {
        /**
         * Show listing cache, persisted to disk and refreshed from the backend.
         */
        private transient Context ctx;
        private static final String SPOTLIGHTLISTINGS_CACHE_FILENAME = "InventoryCache.cache";

        /**
         * Written by the FullShowListingCache constructor from the listing's last Android version.
         */
        public String androidVersion; //Set from the backend listing

        /**
         * An inner, non-static class instance, so it is serialized together with this cache.
         */
        private FullShowListingCache fullShowListing;

        /**
         * A missing or unreadable file yields a new empty cache, so the result is never null.
         */
        public static InventoryCache getInstance(Context ctx){
            InventoryCache cache = null;
            cache = getCacheFromDisk(ctx);
            if (cache != null){
                cache.ctx = ctx;
                return cache;
            } else {
                cache = new InventoryCache(ctx);
                cache.ctx = ctx;
                return cache;
            }
        }
        private InventoryCache(Context ctx){
            this.ctx = ctx;
            clear();
        }

        /**
         * Any IOException, including a missing file, gives null; a class mismatch also prints its
         * stack trace and gives null.
         */
        public static InventoryCache getCacheFromDisk(Context ctx) {
            InventoryCache cache = null;
            try (FileInputStream fileIn = ctx.openFileInput(SPOTLIGHTLISTINGS_CACHE_FILENAME);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                cache = (InventoryCache) in.readObject();
            } catch (IOException i) {
                cache = null;
            } catch (ClassNotFoundException c) {
                c.printStackTrace();
                cache = null;
            }
            //If we did read correctly, then refresh the context as well
            if (cache!=null){
                cache.ctx = ctx;
            }
            return cache;
        }

        /**
         * Overwrites the whole file. Errors are only printed, so the in-memory cache stays current
         * while the file may keep older data.
         */
        private void writeToDisk(){
                try (FileOutputStream fileOut = ctx.openFileOutput(SPOTLIGHTLISTINGS_CACHE_FILENAME, Context.MODE_PRIVATE);
                     ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
                    out.writeObject(this);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        private void clear(){
            // A null listing builds an empty placeholder with no stories.
            this.fullShowListing = new FullShowListingCache(null);
        }

        /**
         * When the always-update flag is off and the current time is before nextCheckBackDate, the
         * callback gets false and no request is made. For example, a check-back time one hour
         * ahead skips the fetch.
         */
        public void updateFromBackend(SpotlightBackend backend, final IAsynchCompleteCallback<Boolean> callback){
            // Attempt to save bandwidth by checking the last backend update time
            if (fullShowListing != null) {
                if (!FORCE_BACKEND_UPDATE_ALWAYS){
                    DateTime now = new DateTime(new Date());
                    DateTime future = fullShowListing.nextCheckBackDate;
                    // Both sides are millisecond values since the epoch.
                    if (now.getValue() < future.getValue()) {
                        callback.onComplete(false);
                        return;
                    }
                }
            }
            //Do this using callback mechanism
            backend.getFullShowListing( new IAsynchCompleteCallback<FullShowListing>() {
                @Override
                public void onComplete(FullShowListing result) {
                    // A null result keeps the previous listing and file and reports false.
                    if (result != null) {
                        // Building the new listing also overwrites androidVersion; the file is
                        // saved before the callback runs.
                        InventoryCache.this.fullShowListing = new FullShowListingCache(result);
                        writeToDisk();
                        callback.onComplete(true);
                    } else {
                        callback.onComplete(false);
                    }
                }
            });
        }

    private static String idToTxt(String URI){
        return "TODO idToTxt";
    }

        /**
         * Maps one backend show record to a Story, using the price for the given locale. With
         * priceSet {"en": 1.99}, isFree becomes false and price 1.99. A missing entry or a
         * non-numeric value throws inside the try, which leaves the show free with price 0.
         */
        public static Story convertModelSpotlightShowV4ToStoryInfo(ModelSpotlightShowV4 mss, String locale){
            List<String> showCategory = new ArrayList<String>();
            boolean isFree = true;
            double price = 0;
            try {
                if (((Number) mss.getPriceSet().get(locale)).doubleValue() == 0){
                    isFree = true;
                } else {
                    isFree = false;
                }
                price = ((Number) mss.getPriceSet().get(locale)).doubleValue();
            } catch (Exception e){
               isFree = true;
            }
            // The promotional code text is derived only when a promotion URI is present; otherwise
            // it stays empty.
            boolean hasPromotionCodeURI = mss.getPromotionURI() != null;
            String promotionalCode = "";
            if (hasPromotionCodeURI){
                promotionalCode = idToTxt(mss.getPromotionURI());
            }

            Story.ColorTheme colorTheme = new Story.ColorTheme(
                    mss.getColorScheme().getPrimary(),
                    mss.getColorScheme().getHighlight(),
                    mss.getColorScheme().getAccent(),
                    mss.getColorScheme().getText(),
                    mss.getColorScheme().getCredits());



            // The array is sized to the Android asset list and filled in the same order.
            Story.Asset[] storyAssets = new Story.Asset[mss.getAndroidAssets().size()];
            int i =0;
            for (SPAsset spAsset :  mss.getAndroidAssets()){
                Story.Asset newAsset = new Story.Asset(spAsset.getURI(), spAsset.getSizeInBytes(),spAsset.getLocalPath(),spAsset.getSizeInBytesUnpacked());
                storyAssets[i] = newAsset;
                i++;
            }

            boolean isDeveloperHidden = (mss.getSpecialBitFlags() & 2) == 1 ? true : false;

            // The version is read from the first asset alone; an empty asset list makes get(0)
            // throw IndexOutOfBoundsException.
            String assetVersion = mss.getAndroidAssets().get(0).getAssetVersion(); //TODO ensure all show assets associated are of the same version number!

            // Two fixed drawable resources are passed alongside the backend's poster URI.
            Story newStory = new Story(mss.getShowID(), mss.getShowName(), assetVersion,
                    idToTxt(mss.getTitleLocalizedURI()),  idToTxt(mss.getSubtitleLocalizedURI()),  idToTxt(mss.getDescriptionLocalizedURI()),
                    null,  R.drawable.poster_help, mss.getPosterImageURI(), R.drawable.resumeicon_windyday,
                    colorTheme, mss.getShareURI(), storyAssets, isFree,hasPromotionCodeURI, promotionalCode, price, null, isDeveloperHidden);
            return newStory;
        }

        /**
         * Being a non-static inner class, it writes to its enclosing cache's androidVersion and is
         * serialized as part of that cache.
         */
        private class FullShowListingCache implements Serializable{
            public long lastHash;
            public DateTime nextCheckBackDate;
            public List<Story> stories = new ArrayList<Story>();



            FullShowListingCache(FullShowListing listing){
                if (listing!= null){
                    InventoryCache.this.androidVersion = listing.getLastAndroidVersion().getVersion();

                    this.lastHash = listing.getLastHash().getTheHash();
                    this.nextCheckBackDate = listing.getNextCheckBackDate();
                    List<ModelSpotlightShowV4> appEngineListings = listing.getShowListings();
                    //Map everything to my plain old object data version
                    for (ModelSpotlightShowV4 appEShow : appEngineListings) {
                        // Every show is converted with the "en" locale, so prices come from the
                        // "en" entry.
                        stories.add(convertModelSpotlightShowV4ToStoryInfo(appEShow,"en"));
                    }
                } else {
                    // All bits set, which is -1 as a long. Together with a check-back time of now,
                    // this makes an empty cache count as due for an update.
                    this.lastHash = 0xFFFFFFFFFFFFFFFFL;
                    this.nextCheckBackDate =  new DateTime(new Date());
                }
            }
        }
    }

    /**
     * Holds the signed-in account and its owned show names, serialized to its own private file.
     */
    public static class UserInfoCache implements Serializable{

        private transient Context ctx;
        private static final String USER_CACHE_FILENAME = "tmpUserCache.cache";

        /**
         * Null until a credential is first set.
         */
        private String accountName;

        private List<String> ownedShows;

        public static UserInfoCache getInstance(Context ctx){
            UserInfoCache cache = null;
            // Unlike the inventory loader, getCacheFromDisk does not set ctx, so this method
            // attaches it.
            cache = getCacheFromDisk(ctx);
            if (cache != null){
                cache.ctx = ctx;
                return cache;
            } else {
                cache = new UserInfoCache(ctx);
                cache.ctx = ctx;
                return cache;
            }
        }

        private UserInfoCache(Context ctx){
            this.ctx = ctx;
            clear();
        }

        public static UserInfoCache getCacheFromDisk(Context ctx) {
            UserInfoCache user = null;
            try (FileInputStream fileIn = ctx.openFileInput(USER_CACHE_FILENAME);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                user = (UserInfoCache) in.readObject();
            } catch (IOException i) {
                user = null;
            } catch (ClassNotFoundException c) {
                c.printStackTrace();
                user = null;
            }
            return user;
        }

        /**
         * Errors are printed and not rethrown, so a failed write leaves the memory state ahead of
         * the file.
         */
        private void writeToDisk(){
            try (FileOutputStream fileOut = ctx.openFileOutput(USER_CACHE_FILENAME, Context.MODE_PRIVATE);
                 ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
                out.writeObject(this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void clear(){
            this.accountName = null;
            this.ownedShows = new ArrayList<String>();
        }

        /**
         * Switching accounts wipes the owned shows; a first sign-in or the same account keeps
         * them. For example, "a" to "b" clears the list, while null to "a" keeps it. The cache is
         * saved in every case.
         */
        public void updateUserCredential(String newAccountName){
            if (accountName!=null) {
                if (accountName.compareTo(newAccountName) != 0) {
                    clear();
                }
            }
            this.accountName = newAccountName;
            writeToDisk();
        }

        /**
         * Merges the backend's owned shows without adding duplicates and resets the list when the
         * backend returns none. Only a valid user changes the list, and nothing is written to disk
         * here.
         */
        public void updateFromBackend(SpotlightBackend backend){
            if (backend!=null) {
                FullInventoryResponse invent = backend.getLastInventoryUpdate();
                this.accountName = backend.getUserAccount();
                if (invent.getUserInfo().getUserValid()) {
                    List<String> response = invent.getUserInfo().getOwnedShows();
                    if (response != null) {
                        for (String showFromAppEngine : response) {
                            if (!this.ownedShows.contains(showFromAppEngine)) {
                                ownedShows.add(showFromAppEngine);
                            }
                        }
                    } else {
                        ownedShows = new ArrayList<String>();
                    }
                }
            }
        }

        public List<String> getOwnedShows(){
            // Returns the internal list itself, so callers see later additions.
            return ownedShows;
        }

        public void addOwnedShow(String showName){
            // Appends without checking for duplicates, then rewrites the whole cache file.
            ownedShows.add(showName);
            writeToDisk();
        }

    }
}
