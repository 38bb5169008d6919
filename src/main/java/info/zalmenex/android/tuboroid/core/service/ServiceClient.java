/*
 * Lets callers hand calls to TuboroidService without waiting for it to bind. connect starts the
 * binding; post runs a call at once when the service is known and queues it otherwise; the
 * connection callback drains the queue once the binder arrives. disconnect drops the service and
 * any queued calls before unbinding. The service reference and the queue are shared between these
 * paths under this object's lock.
 */
package info.zalmenex.android.tuboroid.core.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.input.FileLogger;

import java.util.ArrayList;

/**
 * Binds TuboroidService and runs calls on it. Calls posted before the binding is up wait for it.
 */
public class ServiceClient {

    public interface ServiceCall {
        void call(ITuboroidService s) throws RemoteException;
    }

    private final Context context;
    /**
     * Calls posted while no service is known; they run in posting order once the binding arrives.
     */
    private final ArrayList<ServiceCall> pending = new ArrayList<ServiceCall>();
    private ITuboroidService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only TuboroidService's own binder can serve the calls.
            if (!(binder instanceof TuboroidService.LocalBinder))
                return;
            ITuboroidService s = ((TuboroidService.LocalBinder) binder).getService();
            ArrayList<ServiceCall> calls;
            synchronized (ServiceClient.this) {
                service = s;
                // The queue is copied and cleared under the lock, and the calls run after the lock
                // is released, so a slow call does not hold up post on other threads.
                calls = new ArrayList<ServiceCall>(pending);
                pending.clear();
            }
            for (ServiceCall c : calls) {
                run(s, c);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ServiceClient.this) {
                service = null;
            }
        }
    };

    public ServiceClient(Context c) {
        // The application context outlives any activity, so the binding does not keep an activity
        // alive.
        this.context = c.getApplicationContext();
    }

    public void connect() {
        // Records whether the bind succeeded, so disconnect unbinds only what was bound.
        bound = context.bindService(new Intent(context, TuboroidService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void post(ServiceCall c) {
        ITuboroidService s;
        synchronized (this) {
            s = service;
            if (s == null) {
                pending.add(c);
                return;
            }
        }
        run(s, c);
    }

    public void disconnect() {
        synchronized (this) {
            service = null;
            // Queued calls are dropped; calls posted after this wait for a later connect.
            pending.clear();
        }
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
    }

    private static void run(ITuboroidService s, ServiceCall c) {
        try {
            c.call(s);
        } catch (RemoteException e) {
            // A failing call is logged and skipped, and the remaining queued calls still run.
            FileLogger.errorWithCause(e, "service call failed");
        }
    }
}
