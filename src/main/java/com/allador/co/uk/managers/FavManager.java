package com.allador.co.uk.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Fav;
import com.allador.co.uk.interfaces.FavListener;

import java.util.ArrayList;

/**
 * Runs favourite database work on short-lived threads and hands each result back through the
 * handler, so FavListener callbacks never run on a worker thread.
 */
public class FavManager {

    private final String TAG = "FavManager";

    /**
     * These codes are used only as msg.what inside this class; the four values must stay distinct
     * so handleMessage can tell the results apart.
     */
    private final int MSG_FAV_ADDED = 0;
    private final int MSG_ALL_FAVS_LOADED = 1;
    private final int MSG_FAV_REMOVED = 2;
    private final int MSG_ALL_FAVS_REMOVED = 3;

    private Context context;
    private DatabaseManager dbMan;
    private FavListener favListener;

    private Handler handler;

    public FavManager(Context ctx){

        context = ctx;
        dbMan = DatabaseManager.getInstance(context);
        // The no-argument Handler binds to the Looper of the thread that builds it, so this
        // constructor must run on a thread with a Looper, usually the main thread; every listener
        // callback is delivered there.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // The listener is read when the message arrives, not when the work started, so a
                // result goes to whichever listener is set at that moment, or is dropped if none
                // is.
                switch (msg.what){
                    case MSG_FAV_ADDED:
                        if(favListener != null){
                            // A null result from the database is passed on to the listener as null
                            // rather than skipped.
                            if(msg.obj == null){
                                favListener.onFavAdded(null);
                            }else{
                                favListener.onFavAdded((Fav)msg.obj);
                            }
                        }
                        break;
                    case MSG_ALL_FAVS_LOADED:
                        if(favListener != null){
                            if(msg.obj == null){
                                favListener.onAllFavsLoaded(null);
                            }else{
                                favListener.onAllFavsLoaded((ArrayList<Fav>)msg.obj);
                            }
                        }
                        break;
                    case MSG_FAV_REMOVED:
                        if(favListener != null){
                            // obj always holds the Boolean boxed from the database result, so this
                            // cast cannot fail.
                            favListener.onFavRemoved((Boolean)msg.obj);
                        }
                        break;
                    case MSG_ALL_FAVS_REMOVED:
                        if(favListener != null){
                            favListener.onAllFavsRemoved();
                        }
                        break;
                }
            }
        };
    }

    public void setFavListener(FavListener listener){
        this.favListener = listener;
    }

    /**
     *
     * <p>Start a thread wich will fetch all favorites</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setFavListener(com.allador.co.uk.interfaces.FavListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.FavListener FavListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void getAllFavDomains(){
        // Each call starts its own thread and calls are not queued, so results of overlapping
        // calls can arrive in any order.
        Thread tGetFavs = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Fav> fav = dbMan.getAllFavDomains();
                // Notify handleMessage the loading result
                Message msg = new Message();
                msg.what = MSG_ALL_FAVS_LOADED;
                msg.obj = fav;
                handler.sendMessage(msg);
            }
        });
        tGetFavs.start();
    }

    /**
     *
     * <p>Start a thread to add a new favorite to database</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setFavListener(com.allador.co.uk.interfaces.FavListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.FavListener FavListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void addToFav(final String domainName){
        Thread tAddFav = new Thread(new Runnable() {
            @Override
            public void run() {
                Fav fav = dbMan.addToFav(domainName);
                // Notify handleMessage the operation result
                Message msg = new Message();
                msg.what = MSG_FAV_ADDED;
                msg.obj = fav;
                handler.sendMessage(msg);
            }
        });
        tAddFav.start();
    }

    /**
     *
     * <p>Start a thread which will remove a fav from database</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setFavListener(com.allador.co.uk.interfaces.FavListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.FavListener FavListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void removeFav(final long favId){
        Thread tRemFav = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = dbMan.removeFav(favId);
                // Notify handleMessage the result of the operation
                Message msg = new Message();
                msg.what = MSG_FAV_REMOVED;
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        });
        tRemFav.start();
    }

    /**
     *
     * <p>Start a thread which will remove a fav from database</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setFavListener(com.allador.co.uk.interfaces.FavListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.FavListener FavListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void removeFav(final String favName){
        Thread tRemFav = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = dbMan.removeFav(favName);
                // Notify handleMessage the result of the operation
                Message msg = new Message();
                msg.what = MSG_FAV_REMOVED;
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        });
        tRemFav.start();
    }

    /**
     * @return <strong><i>true</i></strong><br/>
     *     if the provided domain is already in favorites<br/>
     *     OR<br/>
     *     <strong><i>false</i></strong>
     */
    public boolean isFavorite(Domain domain){
        // Unlike the other methods, this blocks the calling thread on the database.
        return dbMan.isFavorite(domain);
    }

    /**
     *
     * <p>Start a thread which will remove all favorites from the database</p>
     * <strong>NOTE: </strong>
     * this method runs asyncronous and you need to set the {@link #setFavListener(com.allador.co.uk.interfaces.FavListener)}
     * to either <i>null</i> or some {@link com.allador.co.uk.interfaces.FavListener FavListener}
     * if you want to get the result, otherwise it will run and "die" silently
     * */
    public void removeAllFavs(){
        Thread tRemove = new Thread(new Runnable() {
            @Override
            public void run() {
                dbMan.removeAllFavs();
                // This message has no payload: the listener learns only that the call returned,
                // not what was removed.
                handler.sendEmptyMessage(MSG_ALL_FAVS_REMOVED);
            }
        });
        tRemove.start();
    }

}
