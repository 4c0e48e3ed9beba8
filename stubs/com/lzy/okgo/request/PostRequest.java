// Stand-in for OkGo's PostRequest (com.lzy.net:okgo, not served by any registry the build uses).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }
}
