/*
 * Maps an AddressType to one shared AddressSelector for that kind of endpoint.
 */
package com.duowan.bi.net.Address;

public class AddressRegistry {

    /**
     * All six selectors are built once, when the class initializes, so every caller asking for the
     * same type shares one selector and its rotation state.
     */
    private  static AddressSelector defaultSelector  =  new BiAddressSelector();
    private  static AddressSelector slowSelector  =  new BiGifAddressSelector();
    private  static AddressSelector videoSelector  =  new VideoAddressSelector();
    private  static AddressSelector videoShareSelector  =  new VideoUploadAddressSelector();
    private  static AddressSelector materialH5Selector  =  new WpAddressSelector();
    private  static AddressSelector payVideoSelector  =  new VideoVipAddressSelector();

    /**
     * SLOW, VIDEO, VIDEO_SHARE, MATERIAL_H5 and PAY_VIDEO have their own selectors; any other
     * type, null included, gets the default one.
     */
    public static AddressSelector selectorFor(AddressType type){

        if(type == AddressType.SLOW){
            return slowSelector;
        }else if(type == AddressType.VIDEO){
            return videoSelector;
        }else if(type == AddressType.VIDEO_SHARE){
            return videoShareSelector;
        }else if(type == AddressType.MATERIAL_H5){
            return materialH5Selector;
        }else if(type == AddressType.PAY_VIDEO){
            return payVideoSelector;
        }

        return defaultSelector;

    }

}
