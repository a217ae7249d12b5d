/*
 * Creates a named emoticon for a user through a POST, parsed into a CreateEmoticonRsp. The static
 * create methods trim the name and check it for special characters. A valid name sends the request
 * network-only and posts a CollectChangedEvent. An invalid name is answered locally through the
 * callback with an error message. buildRequest turns the optional data list into an index-keyed
 * JSON-style object.
 */
package com.duowan.bi.proto;

import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.entity.CreateEmoticonRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.duowan.bi.utils.NameValidator;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建表情包名字请求
 */

public class CreateEmoticonRequest extends ProtoRequest2<CreateEmoticonRsp> {

    private long uId;
    private String emoticonName;
    private List<String> data;

    public CreateEmoticonRequest(long uId, String emoticonName, List<String> data) {
        this.uId = uId;
        this.emoticonName = emoticonName;
        this.data = data;
    }


    /**
     * Same as the four-argument form with a null data list, so no data param is sent.
     */
    public static void create(long uId, String emoticonName, ProtoCallback2 callback) {
        create(uId, emoticonName, null, callback);
    }

    public static void create(long uId, String emoticonName, ArrayList<String> data, ProtoCallback2 callback) {
        // Trimming happens before both validation and construction, so the name that is checked
        // and the name that is sent are the same trimmed string.
        if (emoticonName != null) {
            emoticonName = emoticonName.trim();
        }
        CreateEmoticonRequest request = new CreateEmoticonRequest(uId, emoticonName, data);
        if (!NameValidator.containsSpecialChars(emoticonName)) {
            ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(CachePolicy.ONLY_NET, callback);
            // The event is posted as soon as execute is called, not from the callback, so it does
            // not depend on the server's answer.
            EventBus.getDefault().post(new CollectChangedEvent(1));
        } else if (callback != null) {
            //名字包含特殊字符，手动执行错误回调
            ProtoResponse resp = new ProtoResponse(request, DataFrom.Net);
            // The response is built locally with DataFrom.Net and this message. When the callback
            // is null, an invalid name produces no request and no notice.
            resp.message = "名字包含特殊字符，请修改！";
            callback.onResponse(resp);
        }
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "doutu/apiEmoticon.php?funcName=CreateEmoticon";
        reqBuilder.method = RequestMethod.POST;
        reqBuilder.addParam("uId", String.valueOf(uId));
        reqBuilder.addParam("emoticonName", emoticonName);

        // data is sent as an object keyed by index, e.g. ["x","y"] becomes {"0":"x","1":"y"}; a
        // null or empty list leaves the param out.
        if (data != null && data.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for (int i = 0; i < data.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append("\"");
                sb.append(i);
                sb.append("\":");

                sb.append("\"");
                sb.append(data.get(i));
                sb.append("\"");
            }
            sb.append("}");
            reqBuilder.addParam("data", sb.toString());
        }
    }
}
