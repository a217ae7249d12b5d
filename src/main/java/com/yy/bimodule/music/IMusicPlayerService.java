package com.yy.bimodule.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The music chooser's player service as its screens call it: play a url or file, pause, resume, stop, and what plays.
 * The service runs in the app's process, so its binder is this interface itself.
 */
public interface IMusicPlayerService extends IInterface {

    void requestPlay(String playUrl) throws RemoteException;

    void pausePlayback() throws RemoteException;

    void resumePlayback() throws RemoteException;

    void stopPlayback() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    String getCurrentUrl() throws RemoteException;

    void playUrl(String playUrl) throws RemoteException;

    abstract class MusicPlayerStub extends Binder implements IMusicPlayerService {

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The service of a binder the connection hands on; null for none. */
        public static IMusicPlayerService asInterface(IBinder binder) {
            return binder instanceof IMusicPlayerService ? (IMusicPlayerService) binder : null;
        }
    }
}
