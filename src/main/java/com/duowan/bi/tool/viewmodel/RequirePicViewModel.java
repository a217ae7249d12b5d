package com.duowan.bi.tool.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.ContributeRequest;
import com.funbox.lang.wup.CachePolicy;

import java.util.List;

/**
 * 求图 (asking for a picture): what the user wants, and a sample picture already uploaded, go to
 * the team through the contribution (投稿) request, marked "求图". The outcome is posted to getSubmitResult
 * (true sent, false failed).
 */
public class RequirePicViewModel extends ViewModel {
    private final MutableLiveData<Boolean> submitResult = new MutableLiveData<>();

    public LiveData<Boolean> getSubmitResult() {
        return submitResult;
    }

    /**
     * @param text    what picture is wanted
     * @param picUrls addresses of uploaded sample pictures (the first is sent), may be empty
     */
    public void submit(String text, List<String> picUrls) {
        String picUrl = picUrls != null && !picUrls.isEmpty() ? picUrls.get(0) : "";
        ContributeRequest request = new ContributeRequest(picUrl, "", "【求图】" + (text == null ? "" : text));
        ProtoRequest.create(hashCode(), request).execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                submitResult.postValue(response != null && response.resultCode == ResponseCode2.SUCCESS);
            }
        });
    }

    @Override
    protected void onCleared() {
        ProtoRequest.cancel(hashCode());
        super.onCleared();
    }
}
