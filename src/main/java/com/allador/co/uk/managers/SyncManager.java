/*
 * Keeps the local extension price table and banners in step with a remote API, doing network and
 * database work on new threads and handing results back through the Handler built in the
 * constructor. Worker threads post message codes, and handleMessage turns each into a call on the
 * OnPriceSyncronized listener. After a finished price or banner sync it clears the should-update
 * flag and stores the current time as the last update. checkShouldUpdate sends that stored time to
 * the API and reports whether extensions, banners, both or neither need syncing. Set the listener
 * before starting any work, because a message that arrives while no listener is set gets no
 * callback, though preferences are still written.
 */
package com.allador.co.uk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.allador.co.uk.api.APIClient;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.data.Price;
import com.allador.co.uk.interfaces.OnPriceSyncronized;
import com.allador.co.uk.util.Flags;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    private final String TAG = "SyncManager";

    /**
     * Values 5 to 8 are the sync choices passed to shouldSync, while 4, 9 and 1 to 3 are message
     * codes on the same Handler, so every value here must stay distinct.
     */
    public static final int MSG_SYNC_ALL = 7;
    public static final int MSG_SYNC_BANNERS = 6;
    public static final int MSG_SYNC_EXTENSIONS = 5;
    public static final int MSG_SYNC_NONE = 8;
    private static final int MSG_EXTENSIONS_UPDATED = 4;
    public static final int MSG_SYNC_BANNERS_DONE = 9;
    private final int MSG_SYNC_PRICES_COMPLETE = 1;
    private final int MSG_SYNC_PRICES_FAILED = 2;
    private final int MSG_CHECK_UPDATES = 3;

    public static final String PREFS_NAME = "prefs";
    /**
     * Holds the time in seconds as a string, and checkShouldUpdate parses it back with
     * Long.parseLong.
     */
    public static final String KEY_LAST_UPDATE = "last_update";
    public static final String KEY_SHOULD_UPDATE = "key_should_update";

    private final String SYNC_PROMO_URL = "u";

    private Context context;
    private DatabaseManager dbMan;

    private APIClient api;
    SharedPreferences pref;

    private Thread syncThread;

    private Handler handler;
    private OnPriceSyncronized onPriceSyncronizedCallbak;


    public SyncManager(Context context_){
        this.context = context_;
        dbMan = DatabaseManager.getInstance(context);
        api = APIClient.getInstance();
        pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A Handler made without a Looper argument binds to the Looper of the constructing thread,
        // so this constructor must run on a thread that has one, and all listener calls run on
        // that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Marks no update pending and stamps the time, so the next checkShouldUpdate
                    // asks the API only about changes made after this sync.
                    case MSG_SYNC_PRICES_COMPLETE:
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(KEY_SHOULD_UPDATE, false);
                        editor.putString(KEY_LAST_UPDATE, Util.nowInSeconds());
                        editor.commit();
                        if(onPriceSyncronizedCallbak != null)
                            onPriceSyncronizedCallbak.onSyncFinished((ArrayList<Extension>) msg.obj);
                        break;
                    case MSG_SYNC_PRICES_FAILED:
                        if(onPriceSyncronizedCallbak != null)
                            onPriceSyncronizedCallbak.onSyncFailed();
                        break;

                    case MSG_EXTENSIONS_UPDATED:
                        if(onPriceSyncronizedCallbak != null){
                            onPriceSyncronizedCallbak.onLocalExtensionsUpdated();
                        }
                        break;

                    // msg.obj is null when checkShouldUpdate could not parse the response, and
                    // then shouldSync is not called at all.
                    case MSG_CHECK_UPDATES:
                        if(msg.obj != null){
                            int syncWhat = ((Integer)msg.obj).intValue();
                            if(onPriceSyncronizedCallbak != null){
                                onPriceSyncronizedCallbak.shouldSync(syncWhat);
                            }
                        }
                        break;
                    case MSG_SYNC_BANNERS_DONE:
                        if(onPriceSyncronizedCallbak != null){
                            onPriceSyncronizedCallbak.onBannersUpdated();
                        }
                        // The preferences are written even when no listener is set.
                        SharedPreferences.Editor ed = pref.edit();
                        ed.putBoolean(KEY_SHOULD_UPDATE, false);
                        ed.putString(KEY_LAST_UPDATE, Util.nowInSeconds());
                        ed.commit();
                        break;
                }
            }
        };
    }

    public void setOnPriceSyncronizeListener(OnPriceSyncronized listener){
        onPriceSyncronizedCallbak = listener;
    }

    /**
     * Call the PROMO api for getting updated prices and update database accordingly<br/>
     * <strong><u>NOTE:</u></strong> Call {@link #setOnPriceSyncronizeListener(OnPriceSyncronized)} first with the callBacks
     * */
    public synchronized void syncExtensions(){

        // Each call starts a fresh thread and overwrites syncThread, and the method lock covers
        // only this setup, not the work inside run.
        syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_LOADING;
                String result = api.getAllExtensionsPrices();
                // A null result from the API is treated as a failed request, so the state flag
                // goes back to not loaded.
                if (result == null) {
                    Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_NOT_LOADED;
                    handler.sendEmptyMessage(MSG_SYNC_PRICES_FAILED);
                } else {
                    try {
                        // A new list each run, handed on with its message, so onSyncFinished
                        // receives only extensions from this response.
                        ArrayList<Extension> updatedExtesions = new ArrayList<Extension>();
                        Extension extension;
                        // The response must contain json.extensions as an array, and each item
                        // needs extension, is_transferable, display_order and prices, or the whole
                        // sync falls to the catch below.
                        JSONArray ext = new JSONObject(result).getJSONObject("json").getJSONArray("extensions");
                        for (int i = 0; i < ext.length(); i++) {
                            JSONObject jsonItem = ext.getJSONObject(i);
                            extension = new Extension();
                            extension.setName(jsonItem.getString("extension"))
                                    .setPreselectedYear(-1)
                                    .setTransferableStatus(jsonItem.getInt("is_transferable") == 1)
                                    .setOrderPosition(jsonItem.getInt("display_order"));
                            JSONArray prices = jsonItem.getJSONArray("prices");
                            for (int p = 0; p < prices.length(); p++) {
                                // A malformed price entry is logged and skipped, and the remaining
                                // prices of the same extension are still read.
                                try {
                                    JSONObject pJson = prices.getJSONObject(p);
                                    // The first entry whose year parses becomes the preselected
                                    // year, so for prices for years 1 and then 2 the preselected
                                    // year is 1. The year is set before the price is read, so an
                                    // entry with a bad price can still set it.
                                    if(extension.getPreselectedYear() == -1){
                                        extension.setPreselectedYear(pJson.getInt("year"));
                                    }
                                    extension.addPrice(new Price(pJson.getInt("year"), pJson.getDouble("price")));
                                }catch (JSONException ex){
                                    ex.printStackTrace();
                                }
                            }

                            // Each extension is written as soon as it is parsed, so if a later
                            // item fails to parse, the earlier ones stay stored even though
                            // failure is reported.
                            dbMan.updateOrAddExtension(extension);
                            updatedExtesions.add(extension);
                        }
                        handler.sendMessage(handler.obtainMessage(MSG_SYNC_PRICES_COMPLETE, updatedExtesions));
                        Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_LOADED;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_SYNC_PRICES_FAILED);
                        Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_NOT_LOADED;
                    }
                }
            }
        });
        syncThread.start();
    }

    /** Retrieves all extensions available in database */
    public ArrayList<Extension> getAllExtensions(){
        // This runs on the caller's thread; the flag is loading during the read, loaded after it.
        Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_LOADING;
        ArrayList<Extension> exts = dbMan.getAllExtensions();
        Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_LOADED;
        return exts;
    }

    /** @return the extensions order defined in the database, keyed by extension name */
    public HashMap<String, Pair<Integer, Boolean>> getExtensionsOrder(){
        return dbMan.getExtensionsOrder();
    }

    public void checkShouldUpdate(){
        // The default "-1" means no sync has been recorded, and the API is then skipped with
        // MSG_SYNC_NONE sent straight away.
        String dateStr = pref.getString(KEY_LAST_UPDATE, "-1");
        final long timeStamp = Long.parseLong(dateStr);
        // The message is created here on the caller's thread and filled in on the worker thread
        // before it is sent.
        final Message msg = new Message();
        msg.what = MSG_CHECK_UPDATES;
        if(timeStamp == -1){
            msg.obj = MSG_SYNC_NONE;
            handler.sendMessage(msg);
        }else {
            Thread tCheckUpdate = new Thread(new Runnable() {
                @Override
                public void run() {
                    String apiResponse = api.checkUpdates(timeStamp);
                    // If the response is null, no message is sent, so the listener hears nothing.
                    if (apiResponse != null) {
                        try {
                            JSONObject json = new JSONObject(apiResponse).getJSONObject("json");
                            boolean statusExtensions = false;
                            boolean statusBanners = false;
                            try{
                                // A missing or non-integer field counts as false, and any nonzero
                                // value counts as true, so 2 also means new data.
                                statusExtensions = json.getInt("new_data") == 0 ? false : true;
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            try{
                                statusBanners = json.getInt("new_banners") == 0 ? false : true;
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            // Both flags give ALL, banners alone give BANNERS, extensions alone
                            // give EXTENSIONS, and neither gives NONE.
                            int syncWhat = MSG_SYNC_NONE;
                            if(statusExtensions && statusBanners){
                                syncWhat = MSG_SYNC_ALL;
                            }else if(statusBanners && !statusExtensions){
                                syncWhat = MSG_SYNC_BANNERS;
                            }else if(!statusBanners && statusExtensions){
                                syncWhat = MSG_SYNC_EXTENSIONS;
                            }

                            msg.obj = syncWhat;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }
                }
            });
            tCheckUpdate.start();
        }
    }

    /** Update all extensions with the pre-checking {@link Map} given */
    public void updateExtensionPreCheck(final Map<String, Boolean> tempMap){
        // tempMap is read on the worker thread after this method returns, so the caller should not
        // change it until onLocalExtensionsUpdated fires.
        Thread tUpdateExtensions = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String key : tempMap.keySet()){
                    dbMan.updateExtensionPreCheck(key, tempMap.get(key));
                }
                Message msg = new Message();
                msg.what = MSG_EXTENSIONS_UPDATED;
                handler.sendMessage(msg);
            }
        });
        tUpdateExtensions.start();
    }

    /** Retrieve a single extension given it's name */
    public Extension getExtensionByName(String extName){
        return dbMan.getExtensionByName(extName);
    }

    /**
     *
     * @return <i>true</i> if the operation was successful
     * */
    public boolean updateExtensionPrice(String extensionName, double newPrice, int years){
        boolean status = dbMan.updateExtensionPrice(extensionName, newPrice, years);
        return status;
    }

    public void syncBanners(){
        Thread tSyncBanners = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any result of the download is ignored. The done message is posted once the call
                // returns, and the handler then stamps the last update time.
                api.downloadBanners();
                Message msg = new Message();
                msg.what = MSG_SYNC_BANNERS_DONE;
                handler.sendMessage(msg);
            }
        });
        tSyncBanners.start();
    }

}
