package com.google.android.moxie.common;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.google.android.spotlightstories.api.SSPlayerTransaction;
import com.google.android.spotlightstories.api.SpotlightApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Service that manages and performs transactions received from the app/client.
 */
public class MoxieService extends Service {

  static final boolean DEBUG = false;

  private static final String TAG = "MoxieService";
  private static final int MAX_SESSIONS = 1;
  private static final long MIN_TOTAL_MEMORY = 1024L * 1024L * 750L;

  private ArrayList<MoxieSession> mSessions = new ArrayList<MoxieSession>();
  private HashMap<IBinder, Client> mClientMap = new HashMap<IBinder, Client>(8);
  private Messenger mMessenger;
  private Boolean mDeviceCompatible = null;
  private String mNativeLibPath = null;
  private boolean mServiceDestroyed = false;

  @Override
  public IBinder onBind(Intent intent) {
    if (mDeviceCompatible == null) {
      mDeviceCompatible = new Boolean(checkDeviceCompatibility(this));
    }
    return (mDeviceCompatible ? mMessenger.getBinder() : null);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Do nothing
  }

  @Override
  public void onCreate() {
    super.onCreate();

    if (SpotlightApp.getInstance() != null) {
      mNativeLibPath = SpotlightApp.getInstance().getNativeLibDir();
    } else {
      mNativeLibPath = getApplicationInfo().nativeLibraryDir;
    }

    mMessenger = new Messenger(new MsgHandler());
  }

  @Override
  public void onDestroy() {
    // Destroy all sessions
    {
      final int size = mSessions.size();
      for (int i = 0; i < size; i++) {
	mSessions.get(i).destroy();
      }
      mSessions.clear();
    }
    // Clear all clients
    {
      for (Client c : mClientMap.values()) {
	if (c.surface != null) {
	  c.surface.release();
	}
      }
      mClientMap.clear();
    }

    super.onDestroy();
    mServiceDestroyed = true;
  }

  public String getNativeLibPath() {
    return mNativeLibPath;
  }

  private boolean checkDeviceCompatibility(Context ctxt) {
    // Check for enough RAM and essential sensors
    boolean compatible = false;
    SensorManager sm = (SensorManager)ctxt.getSystemService(Context.SENSOR_SERVICE);
    if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
        && sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null
        && sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {

      ActivityManager am = (ActivityManager)ctxt.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(minfo);
      if (minfo.totalMem >= MIN_TOTAL_MEMORY) {
	compatible = true;
      }
    }

    return compatible;
  }

  //
  // Client Management
  //

  /*
   * Simple class that represent the service's clients and the UID/PID that they
   * belong.
   */
  public static class Client implements SSPlayerTransaction.Handler {
    public final UUID uid;
    public final int pid;
    public final Messenger messenger;

    public Surface surface;
    public int w;
    public int h;
    public MoxieSession session = null;

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
      @Override
      public void binderDied() {
      }
    };

    public Client(UUID uid, int pid, Messenger m, Surface s) {
      this.uid = uid;
      this.pid = pid;
      this.messenger = m;

      surface = s;
      w = 0;
      h = 0;
    }

    public void setSurface(Surface s, int w, int h) {
      if (surface != s && surface != null) {
	surface.release();
      }
      surface = s;
      this.w = w;
      this.h = h;
    }

    public boolean hasSameUid(Client c) {
      return uid.equals(c.uid);
    }

    // SSPlayerTransaction.Handler implementation
    public void setSurface(Object client, Surface newSurface, int w, int h) {
      // Just update the surface for the given client
      this.setSurface(newSurface, w, h);
    }
    public void play(Object client, String cmdLine, String libPath) {
    }
    public void pause(Object client) {
    }
    public void resume(Object client) {
    }
    public void stop(Object client) {
    }

    public void endTrailer(Object client) {
    }
    public void startShow(
			  Object client, int fromx, int fromy, int fromw, int fromh,
			  int tox, int toy, int tow, int toh) {
    }

    @Override
    public String toString() {
      return "Client = " + this.messenger + ", Surface = "
          + this.surface + ", Width = " + this.w + ", Height = " + this.h
          + ", Session = " + session + ", UUID = " + uid + ", pid = " + pid;
    }

  } // class Client

  /**
   * Methods for handling all incoming messages.
   */
  private class MsgHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
	case 100: // transaction
	  handleTransaction(msg);
	  break;

	case 101: // register
	  handleRegister(msg);
	  break;

	case 102: // unregister
	  handleUnregister(msg);
	  break;

	case 103: // touch event
	  handleTouchEvent(msg);
	  break;

	default:
	  super.handleMessage(msg);
      }
    }
  }

  /**
   * Find a session for given client. A client already linked to a session will
   * receive the same session again. This method will pick best candidate if no
   * session is available.
   */
  private MoxieSession pickSession(Client client) {
    MoxieSession session = null;
    if (mSessions.isEmpty()) {
      session = new MoxieSession(this);
      mSessions.add(session);
    } else {
      // Pick a session, any session
      MoxieSession samePidSession = null;
      MoxieSession zombieSession = null;
      for (int i = 0, scount = mSessions.size(); i < scount; i++) {
	session = mSessions.get(i);
	Client c = session.getClient();
	if (c == null) {
	  zombieSession = session;
	} else if (client.hasSameUid(c)) {
	  return session;
	}

	if (samePidSession == null && c != null && c.pid == client.pid) {
	  samePidSession = session;
	}
      }

      if (zombieSession != null) {
	session = zombieSession;
      } else {
	if (samePidSession == null) {
	  samePidSession = mSessions.get(0);
	}

	if (mSessions.size() < MAX_SESSIONS) {
	  session = new MoxieSession(this);
	  mSessions.add(session);
	} else {
	  // Reuse the session of the same process, or the first one
	  session = samePidSession;
	}
      }
    }

    return session;
  }

  public void onSessionEmpty(MoxieSession s) {
    mSessions.remove(s);
    s.destroy();
  }

  /**
   * Register the client and keep track of the client.
   */
  private void handleRegister(Message msg) {
    if (!mServiceDestroyed) {
      // ignore registration, if service is already destroyed
      Client c = mClientMap.get(msg.replyTo.getBinder());
      if (c != null) {
	Log.v(TAG, "Duplicate registration of client = " + msg.replyTo);
      } else {
	UUID uid = ((ParcelUuid) msg.obj).getUuid();
	c = new Client(uid, msg.arg1, msg.replyTo, null);
	mClientMap.put(c.messenger.getBinder(), c);
      }
    }
  }

  public boolean isClientValid(Client c) {
    return (mClientMap.get(c.messenger.getBinder()) != null);
  }

  public void unregister(Client c) {
    // Explicitly remove the clients from the internal maps
    mClientMap.remove(c.messenger.getBinder());

    // Don't forget to clear bindings came from dead clients
    if (c.session != null) {
      if (c.session.getClient() == c) {
	mSessions.remove(c.session);
	c.session.destroy();
      }
    }

    // Release the surface explicitly
    if (c.surface != null) {
      c.surface.release();
      c.surface = null;
    }
  }

  private void handleUnregister(Message msg) {
    Client c = mClientMap.get(msg.replyTo.getBinder());
    if (c != null) {
      // Explicitly remove the clients from the internal maps
      unregister(c);
    }
  }

  // Handle transactions received from the client
  public void handleTransaction(Message msg) {
    Client c = mClientMap.get(msg.replyTo.getBinder());
    if (c != null) {
      Bundle bundle = msg.getData();
      bundle.setClassLoader(getClassLoader());

      SSPlayerTransaction transaction = bundle.getParcelable("OBJ_TRANSACTION");
      if (transaction != null) {
	if (c.session != null) {
	  // Reuse existing bindings
	  c.session.transact(c, transaction);
	} else {
	  if (transaction.isSessionRequired()) {
	    // Only create new session for those commands that require one.
	    MoxieSession s = pickSession(c);

	    Client c1 = s.getClient();
	    if (c1 != null) {
	      // A client with the same UID reclaims the session unless the
	      // transaction clears it; otherwise the session is cleared.
	      Message m = null;
	      if (c1.hasSameUid(c) && !transaction.canClearSession()) {
		m = Message.obtain(null, 202);
		m.arg1 = s.getPlayState();

		try {
		  c.messenger.send(m);
		} catch (RemoteException e) {
		  e.printStackTrace();
		  Log.v(TAG, "(1) Client is dead, unregistering = " + c);
		  unregister(c);
		  return;
		}
	      } else {
		s.clear();
	      }

	      // Inform old client of preemption
	      m = Message.obtain(null, 201);
	      try {
		c1.messenger.send(m);
	      } catch (RemoteException e) {
		e.printStackTrace();
		Log.v(TAG, "(2) Client is dead, unregistering = " + c1);

		if (s.getClient() != null) {
		  s.setSurface(null, 0, 0);
		  c1.session = null;
		}
		unregister(c1);
	      }

	      // Detach old client from the session
	      c1.session = null;
	    }

	    // Setup a new binding with the requester
	    s.setClient(c);
	    s.transact(c, transaction);
	  } else {
	    // No session required - apply the transaction directly to the client
	    transaction.apply(c, c);

	    transaction.recycle();
	  }
	}
      }
    }
  }

  public void handleTouchEvent(Message msg) {
    // Pass the touch events to the client's session
    Client c = mClientMap.get(msg.replyTo.getBinder());
    if (c != null) {
      if (c.session != null) {
	c.session.onTouchEvent(c, (MotionEvent) msg.obj);
      }
    }
  }

  private void printSessionsAndClients(String msg) {
    final int size = mSessions.size();

    if (msg != null) {
      Log.v(TAG, "[" + msg + "]");
    }
    Log.v(TAG, "  Total sessions = " + size);
    for (int i = 0; i < size; i++) {
      Log.v(TAG, "    " + (i + 1) + ") " + mSessions.get(i) + ";  Client = "
	  + mSessions.get(i).getClient().messenger);
    }
    int j = 1;
    final int csize = mClientMap.size();
    Log.v(TAG, "  Total clients = " + csize);
    for (Client c : mClientMap.values()) {
      Log.v(TAG, "    " + (j++) + ") " + c);
    }
  }
}
