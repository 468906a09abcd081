package com.xiaomi.gamecenter.sdk;

import android.os.IInterface;
import android.os.RemoteException;

import milink.MilinkProps;
import model.AppInfo;

/**
 * What the service app answers on its binder (found through queryLocalInterface(DESCRIPTOR)).
 */
public interface IGameCenterSDK extends IInterface {
    String DESCRIPTOR = "com.xiaomi.gamecenter.sdk.IGameCenterSDK";

    void disableAnti(String packageName, boolean disable) throws RemoteException;

    void disableHeartBeatReport(String packageName, boolean disable) throws RemoteException;

    void openAppReportForInit(AppInfo info, String packageName) throws RemoteException;

    String getFuid(String appId) throws RemoteException;

    MilinkProps getMilinkProps(String appId) throws RemoteException;

    int appExit() throws RemoteException;

    /**
     * The service pushes its anti-addiction messages (JSON) to startAntiByService.
     */
    void setAntiListener(PlatformHooks.Callback listener) throws RemoteException;
}
