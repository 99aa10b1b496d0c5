/*
 * Binds at most one client at a time to a single MoxiePlayer and routes that client's playback,
 * surface, touch and transaction calls to it. Calls from any other client are ignored, except
 * play, which takes over the session and sends the previous client a message with code 201 before
 * dropping it. Transactions with frame delays are queued in arrival order and replayed on the
 * handler's thread once the player's pre-draw countdown ends. Entries whose client the service no
 * longer accepts are skipped. Story-state callbacks from the player are posted to the same handler
 * and forwarded to the current client as message 203.
 */
package com.google.android.moxie.common;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.Surface;

import com.google.android.moxie.common.MoxieService.Client;
import com.google.android.spotlightstories.api.SSPlayer;
import com.google.android.spotlightstories.api.SSPlayerTransaction;

import java.util.ArrayList;

public class MoxieSession implements SSPlayerTransaction.Handler {
    private MoxieService mService;
    private MoxiePlayer mPlayer;
    /**
     * The one client currently driving the player, package-visible; setClient, play and clear
     * update it together with the client's session back-link.
     */
    MoxieService.Client mClient;
    /**
     * Holds transactions waiting on a frame delay, plus any that arrived behind them; the head
     * entry is the one whose countdown mFrameCounter is waiting on.
     */
    private ArrayList<SSPlayerTransaction> mPendingTransactions;
    private Handler mHandler;
    private MoxiePlayer.PreDrawRunnable mFrameCounter;
    private Runnable mExecutePendingTransactions;
    private Runnable mWaitForTransactionToFinish;
    private MoxiePlayer.SimpleListener mPlayerListener;

    private static final String TAG = "MoxieSession";
    private static final boolean DEBUG = false;

    public MoxieSession(MoxieService service) {

        mService = null;
        mPlayer = null;
        mClient = null;
        mPendingTransactions = new ArrayList<SSPlayerTransaction>();

        // The no-argument Handler binds to the looper of the constructing thread, so the executor
        // and story-state forwarding run there.
        mHandler = new Handler();
        mFrameCounter = new MoxiePlayer.PreDrawRunnable() {
            public void run() {
                // Runs when the player's pre-draw countdown ends; zeroing the head's delay lets
                // the executor apply it instead of waiting again.
                mPendingTransactions.get(0).setDelayFrames(0);
                mHandler.post(mExecutePendingTransactions);
            }
        };
        mExecutePendingTransactions = new Runnable() {
            public void run() {
                final int size = mPendingTransactions.size();
                // Walks the queue in order; a transaction whose client the service no longer
                // accepts is skipped, but it is still dropped with the rest.
                for (int i = 0; i < size; i++) {
                    SSPlayerTransaction transaction = mPendingTransactions.get(i);
                    Client c = (Client)transaction.getUserData();
                    if (mService.isClientValid(c)) {
                        if (transaction.getDelayFrames() > 0) {
                            // Drops the i entries already handled so the delayed one becomes the
                            // head for mFrameCounter. Example: [A(0), B(3), C(0)] applies A,
                            // removes it and waits three frames on B; C runs after B on the next
                            // pass.
                            for (int j = 0; j < i; j++) {
                                mPendingTransactions.remove(0);
                            }
                            mFrameCounter.setDelayFrames(transaction.getDelayFrames());
                            mPlayer.queuePreDrawEvent(mFrameCounter);
                            return;
                        }
                        transactUncond(c, transaction);
                    }
                }
                mPendingTransactions.clear();
                // After a full pass, a current client the service has dropped is released and the
                // service is told the session is empty.
                if (!mService.isClientValid(mClient)) {
                    mClient = null;
                    mService.onSessionEmpty(MoxieSession.this);
                }
            }
        };
        mWaitForTransactionToFinish = new Runnable() {
            public void run() {
            }
        };
        mPlayerListener = new MoxiePlayer.SimpleListener() {

        // Posts to the handler so the send happens on its thread; the null check covers a session
        // destroyed or cleared before the post runs. A failed send unregisters the client.
        @Override
        public void onStoryState(final int what, final String extra) {
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                if (mService == null || mClient == null) {
                  return;
                }
                Message m = Message.obtain(null, 203);
                m.arg1 = what;
                m.obj = extra;
                try {
                  mClient.messenger.send(m);
                } catch (RemoteException e) {
                  // Try to repair the broken pipe by clearing the registration
                  mService.unregister(mClient);
                }
              }
            });
          }
        };
        // mService is assigned last; the runnables above read it only when they run, not here.
        mService = service;
    }

    /**
     * destroy clears mService, so a session that was already destroyed is not destroyed again
     * here.
     */
    protected void finalize() throws Throwable {
        if (mService != null) {
            destroy();
        }
        super.finalize();
    }

    /**
     * Detaches the client and empties the queue first, then releases the player; afterwards the
     * session has no service, player or client.
     */
    public void destroy() {
        clear();
        mService = null;

        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
        mClient = null;
    }

    /**
     * Reuses the current player when it reports it can play this command line and library path;
     * otherwise it replaces it.
     */
    private void createCompatiblePlayer(String cmdLine, String nativeLibPath) {
        if (mPlayer != null) {
            if (mPlayer.canPlay(cmdLine, nativeLibPath)) {
                return;
            }
            mPlayer.destroy();
            mPlayer = null;
        }
        mPlayer = new MoxiePlayer(mService, mPlayerListener, cmdLine, nativeLibPath);
    }

    /**
     * A null client is ignored and the current one stays in place.
     */
    public void setClient(Client c) {
        if (c != null) {
            mClient = c;
            mClient.session = this;
        }
    }

    public Client getClient() {
        return mClient;
    }

    public boolean isEmpty() {
        return mClient == null;
    }

    public boolean isTransactionPending() {
        return mPendingTransactions.size() > 0;
    }

    /**
     * Reports stopped when no player has been created yet.
     */
    public int getPlayState() {
      if (mPlayer != null) {
        return mPlayer.getPlayState();
      }
      return SSPlayer.PSTATE_STOPPED;

    }
    /**
     * Applies a transaction at once only when nothing is queued and it has no frame delay.
     * Otherwise it is queued with its client stored as user data, which the executor later reads
     * back. Only a delayed transaction arriving at an empty queue starts a countdown, because a
     * non-empty queue already has one running.
     */
    public void transact(Client c, SSPlayerTransaction transaction) {
        if (mPendingTransactions.size() > 0) {
            // Even if there might not be a delay for this transaction, we need
            // all transactions to be executed in order.
            transaction.setUserData(c);
            mPendingTransactions.add(transaction);
        } else if (transaction.getDelayFrames() > 0) {
            transaction.setUserData(c);
            mPendingTransactions.add(transaction);
            mFrameCounter.setDelayFrames(transaction.getDelayFrames());
            mPlayer.queuePreDrawEvent(mFrameCounter);
        } else {
            transactUncond(c, transaction);
        }
    }

    /**
     * Applies the transaction at once with this session as handler and recycles it afterwards, so
     * the transaction must not be used once this returns.
     */
    public void transactUncond(Client c, SSPlayerTransaction transaction) {
        if (transaction.getCmdCount() > 1) {
            /*
             * If a transaction includes multiple calls, e.g. setting the size
             * and then changing to follows, then we want rendering to be paused
             * while all changes are made. Resuming rendering has to wait until
             * after all calls have been made, so keeping rendering pause to be
             * simpler. At worst only a couple of frames will be missed, but
             * it'll be worth keeping things simpler.
             */
            mPlayer.pauseRendering();
            transaction.apply(this, c);
            mPlayer.executeEvent(mWaitForTransactionToFinish);
            mPlayer.resumeRendering();
        } else {
            transaction.apply(this, c);
        }
        transaction.recycle();
    }

    /**
     * Takes the session for the given client: it stops current playback, evicts a different
     * previous client and starts cmdLine on a player that can run it. The client must be non-null,
     * since its session back-link is written unconditionally.
     */
    public void play(Object obj, String cmdLine, String nativeLibPath) {
        Client c = (Client)obj;
        if (mPlayer != null) {
            // Playback stops from either active state; a paused player is resumed first and then
            // stopped.
            if (mPlayer.isPaused()) {
                mPlayer.resume();
                mPlayer.stop();
            } else if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
        }
        if (c != mClient && mClient != null) {
            mClient.session = null;
            Message m = Message.obtain(null, 201);
            try {
                mClient.messenger.send(m);
            } catch (RemoteException e) {
                // Try to repair the broken pipe by clearing the registration
                mService.unregister(mClient);
            }
            mClient = null;
        }
        mClient = c;
        mClient.session = this;
        // A null or empty library path falls back to the service's path.
        if (nativeLibPath == null || nativeLibPath.isEmpty()) {
            nativeLibPath = mService.getNativeLibPath();
        }
        createCompatiblePlayer(cmdLine, nativeLibPath);
        // The render target comes from the client's stored surface and size, which setSurface
        // keeps up to date.
        mPlayer.setRenderTarget(mClient.surface, mClient.w, mClient.h);
        mPlayer.play(cmdLine);
    }

    /**
     * Only the current client can pause. mPlayer is dereferenced without a check, so a player must
     * already exist; resume, endTrailer and startShow share this precondition.
     */
    public void pause(Object obj) {
        Client c = (Client)obj;
        if (c != mClient) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume(Object obj) {
        Client c = (Client)obj;
        if (c != mClient) {
            return;
        }

        if (mPlayer.isPaused()) {
            mPlayer.resume();
        }
    }

    /**
     * Only the current client's stop counts. If the player is already stopped nothing changes and
     * the client stays attached; otherwise the session is cleared and the service is told it is
     * empty.
     */
    public void stop(Object obj) {

        Client c = (Client) obj;
        if (c != mClient) {
            return;
        }

        if (!mPlayer.isStopped()) {
            clear();
            mService.onSessionEmpty(this);
        }
    }

    /**
     * Stops playback, releases the client's surface from the player and breaks both links between
     * client and session. It also discards queued transactions along with any posted executor run.
     * The player itself is kept for reuse.
     */
    void clear() {
        if (mPlayer != null) {
            if (mPlayer.isPaused()) {
                mPlayer.resume();
                mPlayer.stop();
            } else if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
        }
        if (mClient != null) {
            if (mPlayer != null) {
                mPlayer.unsetRenderTarget(mClient.surface);
            }
            mClient.session = null;
            mClient = null;
        }
        mPendingTransactions.clear();
        mHandler.removeCallbacks(mExecutePendingTransactions);
    }

    /**
     * Forwarded only for the current client and only while playing.
     */
    public void endTrailer(Object obj) {
        Client c = (Client) obj;
        if (c != mClient) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.endTrailerWrapper();
        }
    }

    /**
     * Passes the source and destination rectangles to the player while it is playing; calls from
     * other clients or in other states are dropped.
     */
    public void startShow(Object obj, int xSrc, int ySrc,
                          int wSrc, int hSrc, int xDst, int yDst, int wDst, int hDst) {
        Client c = (Client) obj;
        if (c != mClient) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.startShowWrapper(xSrc, ySrc, wSrc, hSrc, xDst, yDst, wDst, hDst);
        }
    }

    /**
     * Any client's stored surface is updated, but only the current client's change reaches the
     * player now; a later play uses the stored values.
     */
    public void setSurface(Object obj, Surface s, int w, int h) {
        Client c = (Client)obj;
        c.setSurface(s, w, h);
        if (c == mClient) {
            mPlayer.setRenderTarget(mClient.surface, mClient.w, mClient.h);
        }
    }

    /**
     * Sets the player's render target directly, without going through any client.
     */
    void setSurface(Surface s, int w, int h) {
        mPlayer.setRenderTarget(s, w, h);
    }

    /**
     * Touch events from other clients are dropped.
     */
    public void onTouchEvent(Client c, MotionEvent ev) {
        if (c != mClient) {
            return;
        }
        mPlayer.onTouchEvent(ev);
    }
}
