/*
 * Remote callback that gets one onDelay call per result and a final onComplete call.
 */
package com.github.kr328.clash.service.remote;

import android.os.RemoteException;

public interface IProxyDelayObserver {
    void onComplete(String error) throws RemoteException;

    void onDelay(int delay, String group, String proxy, String error) throws RemoteException;
}
