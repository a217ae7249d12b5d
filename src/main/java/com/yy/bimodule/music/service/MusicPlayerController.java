package com.yy.bimodule.music.service;

import android.os.RemoteException;

import com.yy.bimodule.music.IMusicPlayerService;

/**
 * A screen's hold on the chooser's player service: asks it to play, pause and resume, and what plays. Until the
 * service is bound (and after it goes), nothing plays.
 */
public class MusicPlayerController {
    private IMusicPlayerService service;

    public MusicPlayerController(IMusicPlayerService service) {
        this.service = service;
    }

    public void setService(IMusicPlayerService service) {
        this.service = service;
    }

    /** Plays url; the url that plays already is paused or resumed. */
    public void play(String url) {
        try {
            if (service != null) {
                service.requestPlay(url);
            }
        } catch (RemoteException e) {
            service = null;
        }
    }

    public void pause() {
        try {
            if (service != null) {
                service.pausePlayback();
            }
        } catch (RemoteException e) {
            service = null;
        }
    }

    public void resume() {
        try {
            if (service != null) {
                service.resumePlayback();
            }
        } catch (RemoteException e) {
            service = null;
        }
    }

    public boolean isPlaying() {
        try {
            return service != null && service.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    public String getPlayingUrl() {
        try {
            return service == null ? null : service.getCurrentUrl();
        } catch (RemoteException e) {
            return null;
        }
    }
}
