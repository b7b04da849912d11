/*
 * Wraps an IProxyDelayObserver in a Binder so it can take calls from another process. onTransact
 * reads each incoming parcel according to its transaction code, passes the values to the wrapped
 * observer, and writes a no-exception reply.
 */
package com.github.kr328.clash.service.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IProxyDelayObserverDelegate extends Binder implements IProxyDelayObserver {
    /**
     * Every interface call is forwarded to this observer; the wrapper keeps no other state.
     */
    public final IProxyDelayObserver observer;
    private static final String DESCRIPTOR = "com.github.kr328.clash.service.remote.IProxyDelayObserver";
    /**
     * The sending side must use these same codes: onDelay is the first call code and onComplete
     * the next.
     */
    private static final int TRANSACTION_onDelay = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 1;

    @Override // android.os.IBinder
    public final String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    public IProxyDelayObserverDelegate(IProxyDelayObserver observer) {
        this.observer = observer;
    }

    @Override // com.github.kr328.clash.service.remote.IProxyDelayObserver
    public final void onDelay(int delay, String group, String proxy, String error) throws RemoteException {
        this.observer.onDelay(delay, group, proxy, error);
    }

    @Override // com.github.kr328.clash.service.remote.IProxyDelayObserver
    public final void onComplete(String error) throws RemoteException {
        this.observer.onComplete(error);
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i == TRANSACTION_onDelay) {
            // With no reply parcel the call is treated as not handled: false is returned and the
            // incoming parcel is never read.
            if (parcel2 == null) {
                return false;
            }
            parcel.enforceInterface(DESCRIPTOR);
            // The wire order is string, string, int, string. Java evaluates arguments left to
            // right, so readInt runs before the last readString, and the int becomes the first
            // onDelay argument.
            String group = parcel.readString();
            String proxy = parcel.readString();
            onDelay(parcel.readInt(), group, proxy, parcel.readString());
            parcel2.writeNoException();
            return true;
        } else if (i != TRANSACTION_onComplete) {
            // Any other code falls back to Binder's default handling.
            return super.onTransact(i, parcel, parcel2, i2);
        } else {
            if (parcel2 == null) {
                return false;
            }
            parcel.enforceInterface(DESCRIPTOR);
            // A non-zero flag marks a present string
            onComplete(parcel.readInt() != 0 ? parcel.readString() : null);
            parcel2.writeNoException();
            return true;
        }
    }
}
