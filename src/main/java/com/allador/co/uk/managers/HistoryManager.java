package com.allador.co.uk.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.allador.co.uk.data.HistoryItem;
import com.allador.co.uk.interfaces.HistoryListener;

import java.util.ArrayList;

/**
 * Runs history database work on short-lived threads and hands each result back through the
 * handler, so HistoryListener callbacks never run on a worker thread.
 */
public class HistoryManager {

    private final String TAG = "HistoryManager";

    /**
     * These codes are used only as msg.what inside this class; the four values must stay distinct
     * so handleMessage can tell the results apart.
     */
    private final int MSG_HIS_ADDED = 0;
    private final int MSG_ALL_HIS_LOADED = 1;
    private final int MSG_HIS_REMOVED = 2;
    private final int MSG_ALL_HIS_REMOVED = 3;

    private Context context;
    private DatabaseManager dbMan;
    private HistoryListener historyListener;

    private Handler handler;

    public HistoryManager(Context ctx){

        context = ctx;
        dbMan = DatabaseManager.getInstance(context);
        // The no-argument Handler binds to the Looper of the constructing thread, so this
        // constructor must run on a thread with a Looper; every listener callback is delivered
        // there.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // The listener is read when the message arrives, so a result reaches whichever
                // listener is set at that moment, or is dropped if none is.
                switch (msg.what){
                    case MSG_HIS_ADDED:
                        if(historyListener != null){
                            // A null result from the database is passed on to the listener as null
                            // rather than skipped.
                            if(msg.obj == null){
                                historyListener.onHistoryItemAdded(null);
                            }else{
                                historyListener.onHistoryItemAdded((HistoryItem)msg.obj);
                            }
                        }
                        break;
                    case MSG_ALL_HIS_LOADED:
                        if(historyListener != null){
                            if(msg.obj == null){
                                historyListener.onAllHistoryItemsLoaded(null);
                            }else{
                                historyListener.onAllHistoryItemsLoaded((ArrayList<HistoryItem>)msg.obj);
                            }
                        }
                        break;
                    case MSG_HIS_REMOVED:
                        if(historyListener != null){
                            // obj always holds the Boolean boxed from the database result, so this
                            // cast cannot fail.
                            historyListener.onHistoryItemRemoved((Boolean)msg.obj);
                        }
                        break;
                    case MSG_ALL_HIS_REMOVED:
                        if(historyListener != null){
                            historyListener.onAllHistoryRemoved();
                        }
                        break;
                }
            }
        };
    }

    public void setHistoryListener(HistoryListener listener){
        this.historyListener = listener;
    }

    /**
     *
     * <p>Start a thread wich will fetch all history items</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setHistoryListener(HistoryListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.HistoryListener HistoryListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void getAllHistoryItems(){
        // Each call starts its own thread and calls are not queued, so results of overlapping
        // calls can arrive in any order.
        Thread tGetHistoryItems = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HistoryItem> historyItems = dbMan.getAllHistory();
                // Notify handleMessage the loading result
                Message msg = new Message();
                msg.what = MSG_ALL_HIS_LOADED;
                msg.obj = historyItems;
                handler.sendMessage(msg);
            }
        });
        tGetHistoryItems.start();
    }

    /**
     *
     * <p>Start a thread to add a new history item to database</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setHistoryListener(HistoryListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.HistoryListener HistoryListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void addToHistory(final String domainName){
        Thread tAddHistory = new Thread(new Runnable() {
            @Override
            public void run() {
                HistoryItem hist = dbMan.addToHistory(domainName);
                // Notify handleMessage the operation result
                Message msg = new Message();
                msg.what = MSG_HIS_ADDED;
                msg.obj = hist;
                handler.sendMessage(msg);
            }
        });
        tAddHistory.start();
    }

    /**
     *
     * <p>Start a thread which will remove a history item from database</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setHistoryListener(HistoryListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.HistoryListener HistoryListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void removeHistoryItem(final long historyItemId){
        Thread tRemhistoryItem = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = dbMan.removeHistoryItem(historyItemId);
                // Notify handleMessage the result of the operation
                Message msg = new Message();
                msg.what = MSG_HIS_REMOVED;
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        });
        tRemhistoryItem.start();
    }

    /**
     *
     * <p>Start a thread which will remove a history item by its name from database</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setHistoryListener(HistoryListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.HistoryListener HistoryListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void removeHistoryItem(final String historyItemName){
        Thread tRemHistoryItem = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = dbMan.removeHistoryItem(historyItemName);
                // Notify handleMessage the result of the operation
                Message msg = new Message();
                msg.what = MSG_HIS_REMOVED;
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        });
        tRemHistoryItem.start();
    }


    /**
     *
     * <p>Start a thread which will remove all history items from the database</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setHistoryListener(HistoryListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.HistoryListener HistoryListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void removeAllHistory(){
        Thread tRemove = new Thread(new Runnable() {
            @Override
            public void run() {
                dbMan.removeAllHistory();
                // This message has no payload: the listener learns only that the call returned.
                handler.sendEmptyMessage(MSG_ALL_HIS_REMOVED);
            }
        });
        tRemove.start();
    }

}
