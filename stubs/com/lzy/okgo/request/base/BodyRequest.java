// Stand-in for OkGo's BodyRequest (com.lzy.net:okgo, not served by any registry the build uses):
// the body is the JSON set with upJson, else an empty form.
package com.lzy.okgo.request.base;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    protected String content;

    public BodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        this.content = json;
        return (R) this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (content != null) {
            return RequestBody.create(MEDIA_TYPE_JSON, content);
        }
        return new FormBody.Builder().build();
    }

    @Override
    protected okhttp3.Request generateRequest(okhttp3.Request.Builder builder, RequestBody body) {
        return builder.url(url).post(body).build();
    }
}
