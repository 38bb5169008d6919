/*
 * Declares the update switches and update requests that a bound client sends to TuboroidService;
 * ServiceClient catches and logs the declared RemoteException.
 */
package info.zalmenex.android.tuboroid.core.service;

import android.os.RemoteException;

/**
 * The calls a bound client makes on TuboroidService. The service runs in the app's own process,
 * so this is a plain interface.
 */
public interface ITuboroidService {
    void setBackgroundUpdate(boolean b) throws RemoteException;

    void setForegroundUpdate(boolean b) throws RemoteException;

    void updateFavorites(boolean force) throws RemoteException;

    void updateFavoritesWithEntries(boolean force) throws RemoteException;
}
