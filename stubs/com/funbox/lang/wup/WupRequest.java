// Replacement for the funbox WUP client, written from its callers: one call of a servant's function.
package com.funbox.lang.wup;

import com.duowan.jce.wup.UniPacket;

public abstract class WupRequest<T> {

    /** Names the servant and function and puts the arguments (usually "tReq"). */
    public abstract void buildArguments(WupArguments arguments);

    /**
     * Turns the answer into the result. packet is null when there is none (nothing cached, no
     * packet with this request's id); resultCode is the packet's value under "" or -1000000.
     */
    protected abstract T parseResponse(DataFrom from, int resultCode, UniPacket packet);
}
