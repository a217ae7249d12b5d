package com.duowan.bi.ad.spin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.BiuAdRequest;
import com.funbox.lang.wup.CachePolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ads from the app's own ad server ("spin", {@link BiuAdRequest}). {@link #load(int)} asks for one
 * ad of a placement (0 banner, 1 interstitial, 2 splash, 3 feed); the observers of
 * {@link #getSpinAds()} then get a list holding that ad, or an empty list when there is none or
 * the request failed, so they can fall back to another ad source.
 */
public class SpinViewModel extends ViewModel {

    private final MutableLiveData<List<SpinAdRsp>> spinAds = new MutableLiveData<>();

    public LiveData<List<SpinAdRsp>> getSpinAds() {
        return spinAds;
    }

    public LiveData<List<SpinAdRsp>> getAdList() {
        return spinAds;
    }

    public LiveData<List<SpinAdRsp>> getAdListData() {
        return spinAds;
    }

    public void load(int placement) {
        ProtoRequest.create(this, new BiuAdRequest(placement)).execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                SpinAdRsp ad = response != null ? response.getResponse(BiuAdRequest.class) : null;
                List<SpinAdRsp> list;
                if (ad != null && ad.bid != null) {
                    list = new ArrayList<>();
                    list.add(ad);
                } else {
                    list = Collections.emptyList();
                }
                spinAds.postValue(list);
            }
        });
    }

    public void loadAds(int placement) {
        load(placement);
    }

    public void loadSpinAds(int placement) {
        load(placement);
    }

    @Override
    protected void onCleared() {
        ProtoRequest.cancel(this);
    }
}
