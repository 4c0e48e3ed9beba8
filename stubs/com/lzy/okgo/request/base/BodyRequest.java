// Stand-in for OkGo's BodyRequest (com.lzy.net:okgo, not served by any registry the build uses):
// the body is the JSON or string set with upJson/upString, else the parameters as a form.
package com.lzy.okgo.request.base;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    protected String content;
    protected MediaType mediaType;

    public BodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        this.content = json;
        this.mediaType = MEDIA_TYPE_JSON;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R upString(String string) {
        this.content = string;
        this.mediaType = MEDIA_TYPE_PLAIN;
        return (R) this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (content != null && mediaType != null) {
            return RequestBody.create(mediaType, content);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) {
                form.add(e.getKey(), v);
            }
        }
        return form.build();
    }

    @Override
    protected okhttp3.Request generateRequest(okhttp3.Request.Builder builder, RequestBody body) {
        return builder.url(url).post(body).build();
    }
}
