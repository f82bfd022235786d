/*
 * Base Android activity that hosts the libGDX game and carries out its platform requests. onCreate
 * sets up the exit and rate handlers, the ad platform, a store of six in-app items and a
 * background sound thread. Game calls such as purchase, rateGame or showBanner become messages
 * sent to these handlers. A completed purchase flows from HintGoods to the subclass's buyMoney and
 * then to the callback saved by purchase. Subclasses must call setGame before focus changes
 * arrive, and may override adFree to turn ads off.
 */
package com.belvizo.blockBreaker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TapjoyConnect;
import com.belvizo.blockBreaker.billing.Goods;
import com.belvizo.blockBreaker.billing.Store;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.screen.XScreen;
import com.belvizo.blockBreaker.utils.GameStaticInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class DoodleAndroidApp extends AndroidApplication implements
        XGame.PlatFormFunction {

    private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

    private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
    /** a handler that finishes the activity. */
    public static Handler exitHandler;

    /**
     * Product ids in a fixed order; each one's position becomes the index of its HintGoods, and
     * from there it reaches buyMoney and the purchase callback.
     */
    private static final String[] ITEM_ID = {
        "item_199",
        "item_499",
        "item_999",
        "item_1999",
        "item_4999",
        "item_9999"
    };
    
    private XGame game;

    public XGame getGame() {
        return game;
    }

    public void setGame(XGame game) {
        this.game = game;
    }

    private Store store;
    private Handler billHandler;
    private RateHandler rateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // These handlers are created on the activity's main thread, so messages sent to them from
        // the game thread are handled there.
        createExitHandler();
        rateHandler = new RateHandler(this);
        Platform.onCreate(this);
        Platform.getHandler().sendEmptyMessage(4);
        
        // Each goods object keeps its array position, so a successful purchase of item_499 reports
        // index 1.
        store = new Store(base64EncodedPublicKey, new HintGoods(this, ITEM_ID[0], 0), 
                new HintGoods(this, ITEM_ID[1], 1),
                new HintGoods(this, ITEM_ID[2], 2),
                new HintGoods(this, ITEM_ID[3], 3),
                new HintGoods(this, ITEM_ID[4], 4),
                new HintGoods(this, ITEM_ID[5], 5));
        store.onCreate(this);
        // purchase() sends its index to this handler, so the handler has to exist before the game
        // can buy anything.
        billHandler = store.getBillingHandler();
        
        GameStaticInfo.orientation = this.getWindowManager().getDefaultDisplay().getOrientation();
        
        // The consumer thread starts once per activity creation and blocks on the queue until
        // playSound adds a sound.
        new Thread(soundPlayer).start();
        
        
        Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
            @Override
            public void onFullSCreenClosed() {
                // The screen is touched only on the libGDX render thread through postRunnable. The
                // reason passed is the one stored by the last hideSmallScreenAd, so a close with
                // no earlier hide reports -1. When there is no screen, the reason is kept.
                Gdx.app.postRunnable(new Runnable() {                    
                    @Override
                    public void run() {
                        XScreen screen = (XScreen)getGame().getScreen();
                        if (screen != null) {
                            screen.fullScreenSmallClosed(smallScreenHideReason);
                            smallScreenHideReason = -1;
                        }
                    }
                });
            }
        });

        // Server time is passed to GameInfo; the cast requires the hosting game to be a
        // BlockBreaker.
        Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
            @Override
            public void onServerTimeRecived(long serverTime) {
                ((BlockBreaker)getGame()).gameInfo.updateServerTime(serverTime);
            }
        });
        
        MenuScreen.needShowFullScreen = true;
        createTapJoyView();
    }
    
    private void createTapJoyView() {
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Only a RuntimeException from starting the offer service is caught; it is logged and
            // resume carries on.
            SponsorPay.start("YOUR_SPONSORPAY_APP_ID", null, null, this);
        } catch (RuntimeException e) {
            Log.d(this.getClass().getSimpleName(), e.getLocalizedMessage());
        }
    }

    private void createExitHandler() {
        exitHandler = new HandlerExtension(this);
    }

    private static final class HandlerExtension extends Handler {
        final Activity activity;

        public HandlerExtension(Activity activiy) {
            activity = activiy;
        }

        @Override
        public void handleMessage(Message msg) {
                // Every message finishes the activity, whatever it contains.
                activity.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, FLURRY_ID);
    }

    @Override
    protected void onStop() {
        // The analytics session ends before super.onStop, the reverse of onStart, where it begins
        // after super.onStart.
        FlurryAgent.onEndSession(this);
        Platform.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The store is torn down before the activity's own teardown, and the ad platform after it.
        store.onDestroy();
        super.onDestroy();
        Platform.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store sees each result first; only results it does not claim reach the default
        // handling.
        if (!store.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isFocus = true;

    public boolean getIsFocus() {
        return this.isFocus;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // isFocus tracks window focus. Music pauses on focus loss and resumes on focus gain, which
        // needs game to be set already.
        isFocus = focus;
        if (focus) {
            game.resumeMusic();
        } else {
            game.pauseMusic();
        }
    }

    // purchase
    protected abstract void buyMoney(int itemIndex);

    /**
     * Ads stay on by default; when an override returns true, the banner and small-screen show
     * methods below return without sending a message.
     */
    protected boolean adFree() {
        return false;
    }

    @Override
    public void purchase(int index, PurchaseCallBack callBack) {
        // Only one callback is kept: a later purchase replaces a pending one, and HintGoods clears
        // it after its first use.
        billHandler.sendEmptyMessage(index);
        buyCallBack = callBack;
    }
    private PurchaseCallBack buyCallBack;
    public interface PurchaseCallBack {
        public void updateUI(int purchaseIndex);
    }

    public class HintGoods extends Goods {

        private int index;
        public HintGoods(Activity activity, String sku, int index) {
            super(sku);
            this.index = index;            
        }

        @Override
        public final void onPurchaseSuccess() {
            // The item is credited before the UI is updated; the callback runs at most once per
            // purchase call.
            buyMoney(index);
            if (buyCallBack != null) {
                buyCallBack.updateUI(index);
                buyCallBack = null;
            }
        }

    }

    // fullscreen ad
    @Override
    public void showFullScreenAd(long delayTime) {
        if (adFree()) {
            return;
        }
    }

    @Override
    public void hideFullScreenAd(long delayTime) {
        // The message is sent only while no full-screen ad is showing.
        if (!Platform.isFullScreenShowing()) {
            Platform.getHandler().sendEmptyMessage(1);
        }
    }

    @Override
    public void showMoreGames() {
        Platform.getHandler().sendEmptyMessage(2);
    }

    
    @Override
    public void rateGame() {
        rateHandler.sendEmptyMessage(0);
    }
    /**
     * Holds at most 10 pending sounds; offer drops a sound when the queue is full instead of
     * blocking the game thread.
     */
    private final BlockingQueue<Sound> queue = new ArrayBlockingQueue<Sound>(10);
    
    private Runnable soundPlayer = new Runnable() {
        @Override
        public void run() {
            // Plays one sound, then waits 100 ms, so about ten sounds a second at most can be
            // heard. An interrupt while waiting in take ends the loop and the thread.
            for (;;) {
                try {
                    Sound sound = queue.take();
                    consume(sound);
                } catch (InterruptedException ex) {
                    System.out.println(ex.getMessage());
                    break;
                }
            }
        }

        private void consume(Sound sound) {
            try {
                if (sound != null) {
                    sound.play(0.4f);
                }
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    };
    
    
    
    @Override
    public void playSound(final Sound sound, float volume) {
        // The volume argument is not passed on; the consumer plays every sound at 0.4.
        playSound(sound);
    }
    
    private void playSound(final Sound sound) {
        queue.offer(sound);
    }

    private static class RateHandler extends Handler {
        DoodleAndroidApp app;

        public RateHandler(DoodleAndroidApp app) {
            this.app = app;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs rate() on the thread that created this handler, which is the activity's main
            // thread.
            app.rate();
        }
    }

    private void rate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens this app's store page, built from its package name; if the view intent fails with
        // any exception, a toast is shown.
        final String refer = "market://details?id=" + getPackageName();
        intent.setData(Uri.parse(refer));

        try {
            super.startActivity(intent);
        } catch (Exception ex) {
            Toast toast = Toast.makeText(this, "Market Not Work", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private Rect recTop = new Rect(0, 680, 480, 600);
    @Override
    public void showBanner() {
        if (!adFree()) {
            Platform.getHandler().sendEmptyMessage(5);
        }
    }
    
    @Override
    public void showTopBanner() {
        if (!adFree()) {
            // One Rect is reset and reused as the message object on each top-banner request.
            recTop.set(0, 680, 480, 600);
            Message.obtain(Platform.getHandler(), 5, 14, 10, recTop).sendToTarget();
        }
    }
    
    @Override
    public void closeBanner() {
        Platform.getHandler().sendEmptyMessage(6);
    }
    
    @Override
    public boolean isFullScreenSmallShowing() {
        return Platform.isFullScreenSmallShowing();
    }
    @Override
    public void showSmallScreenAd(long delayTime) {
        if (!adFree()) {
            Platform.getHandler().sendEmptyMessage(9);
        }
    }
    @Override
    public void showSmallScreenExist(long delayTime) {
        if (!adFree()) {
            // This message carries Boolean true as its object.
            Message msg = Platform.getHandler().obtainMessage(17, true);
            Platform.getHandler().sendMessage(msg);
        }
    }
    
    @Override
    public void hideSmallScreenAd(int reason) {
        // The reason is stored for the full-screen close listener, which passes it to the screen
        // and then resets it to -1.
        smallScreenHideReason = reason;
        Platform.getHandler().sendEmptyMessage(16);
    }
    private int smallScreenHideReason = -1;
    
}
