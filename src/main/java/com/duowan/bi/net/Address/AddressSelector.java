/*
 * Keeps server addresses in a queue, primary first and then backups, whose head is the current
 * address; the synchronized methods let one shared selector be rotated from several threads.
 */
package com.duowan.bi.net.Address;

import java.util.LinkedList;
import java.util.List;

public abstract class AddressSelector {

    private LinkedList<ServerAddress> addresses;

    public AddressSelector(){
        addresses = new LinkedList<>();
        addresses.add(createPrimary());
        addresses.addAll(createBackups());
    }

    public abstract ServerAddress createPrimary();

    public abstract List<ServerAddress> createBackups();

    // Moves a known address to the back of the queue.
    public synchronized boolean markUsed(ServerAddress address){
        boolean ret = addresses.remove(address);
        if(ret){
            addresses.add(address);
        }
        return ret;

    }

    public synchronized ServerAddress currentAddress(){
        return addresses.peek();
    }

}
