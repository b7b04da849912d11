/*
 * Remote callback that gets one onDelay call per result and a final onComplete call.
 */
package com.github.kr328.clash.service.remote;

import android.os.RemoteException;

public interface IProxyDelayObserver {
    void onComplete(String str) throws RemoteException;

    void onDelay(int i, String str, String str2, String str3) throws RemoteException;
}
