/*
 * Fetches the advertising ID by binding to the Google Play services identifier service and talking
 * to it over raw Binder transactions. fetchAdvertisingInfo binds an IdServiceConnection and then
 * blocks on its queue until onServiceConnected delivers the binder. It wraps that binder in a Stub
 * proxy, reads the ID into an atomic reference and sends a limit-ad-tracking call. It then
 * unbinds. Any failure is logged and leaves the previously stored ID in place.
 */
package com.unity3d.mediation.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.unity3d.mediation.logger.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class AdvertisingIdClient2 implements AdvertisingInfoSource {
  /**
   * Set only after a successful remote call; it stays null until then. The atomic reference lets
   * other threads read the value written by the fetching thread.
   */
  public AtomicReference<String> advertisingId = new AtomicReference<>();
  /**
   * Returns the advertising ID stored by the last fetch.
   *
   * @return The advertising ID, or null if it
   *     could not be determined.
   */
  @Override
  @Nullable
  public String getAdvertisingId() {
    return advertisingId.get();
  }

  /**
   * Blocks until the service connects. ServiceConnection callbacks arrive on the main thread, so
   * calling this from the main thread would wait forever.
   */
  @Override
  public void fetchAdvertisingInfo(Context context) {
    IdServiceConnection connection = new IdServiceConnection();
    Intent intent = new Intent(
        "com.google.android.gms.ads.identifier.service.START");
    // Pinning the package makes the intent explicit, which bindService requires on current Android
    // versions.
    intent.setPackage("com.google.android.gms");
    boolean bound = context.bindService(intent, connection,
        Context.BIND_AUTO_CREATE);
    try {
      if (bound) {
        // awaitBinder waits with no timeout. asInterface turns a null binder into null, which
        // skips both remote calls.
        IAdvertisingIdService adInterface =
            IAdvertisingIdService.Stub.asInterface(
                connection.awaitBinder());
        if (adInterface != null) {
          advertisingId.set(adInterface.getAdvertisingId());
          adInterface.setLimitAdTracking(true);
        }
      } else {
        Logger.finer("Could not bind to identifier service intent.");
      }
    } catch (RemoteException | IllegalStateException | InterruptedException exception) {
      // Remote errors, a repeated await and interruption are all swallowed here, so callers only
      // notice a failure through a null or unchanged ID.
      Logger.finer("Couldn't get advertising info: " + exception);
      if (exception instanceof InterruptedException) {
        // Restores the interrupt flag that take() cleared, so code further up can still see the
        // interruption.
        Thread.currentThread().interrupt();
      }
    } finally {
      // Unbinding a connection that was never bound throws, so this runs only when bindService
      // returned true.
      if (bound) {
        context.unbindService(connection);
      }
    }
  }

  /**
   * Spec for the Advertising Identifier service.
   */
  public interface IAdvertisingIdService extends IInterface {
    String getAdvertisingId() throws RemoteException;

    boolean setLimitAdTracking(boolean limitAdTracking)
        throws RemoteException;

    abstract class Stub extends Binder implements IAdvertisingIdService {
      /**
       * Returns the object directly when the service lives in this process; otherwise it wraps the
       * binder in a Proxy that marshals calls.
       */
      public static IAdvertisingIdService asInterface(IBinder binder) {
        if (binder == null) {
          return null;
        }
        IInterface iface = binder.queryLocalInterface(
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return iface instanceof IAdvertisingIdService ? (IAdvertisingIdService) iface : new Proxy(binder);
      }

      public static class Proxy implements IAdvertisingIdService {
        public final IBinder remote;

        public Proxy(IBinder remote) {
          this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
          return remote;
        }

        @Override
        public String getAdvertisingId() throws RemoteException {
          // Parcels come from a shared pool and must go back via recycle, which the finally block
          // does even when transact throws.
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken(
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Flag 0 makes this a blocking two-way call, so reply is filled in when transact
            // returns.
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote before the result is read.
            reply.readException();
            return reply.readString();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }

        @Override
        public boolean setLimitAdTracking(boolean limitAdTracking) throws RemoteException {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken(
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // The boolean is sent as an int: true becomes 1 and false becomes 0.
            data.writeInt(limitAdTracking ? 1 : 0);
            remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
      }
    }
  }

  /**
   * Service connection used to receive an advertising ID from the advertising ID service
   * once it's bound.
   */
  public class IdServiceConnection implements ServiceConnection {
    /**
     * Allows one await per connection; a second call throws IllegalStateException, which
     * fetchAdvertisingInfo catches.
     */
    public boolean started = false;
    /**
     * Hands the binder from the callback thread to the fetching thread.
     */
    public final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();

    /**
     * Gets the connected service binder.
     *
     * @return the connected service binder.
     */
    public IBinder awaitBinder() throws InterruptedException, IllegalStateException {
      if (started) {
        throw new IllegalStateException();
      }
      started = true;
      return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        // The queue is unbounded, so put does not block. A reconnect would queue a second binder
        // that nothing takes.
        binderQueue.put(service);
      } catch (InterruptedException e) {
        Logger.finer("Couldn't put service to binder queue");
        Thread.currentThread().interrupt();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {}
  }
}
