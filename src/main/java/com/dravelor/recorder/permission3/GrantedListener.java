package com.dravelor.recorder.permission3;

import com.yanzhenjie.permission.Options;

/**
 * An Options.OverlayRequestFactory with no state of its own: create hands over to the library.
 */
public class GrantedListener implements Options.OverlayRequestFactory {
    @Override
    public com.yanzhenjie.permission.overlay.OverlayRequest create(com.yanzhenjie.permission.source.Source source) {
        // The library's own factory for this Android version, as Options picks it.
        return (android.os.Build.VERSION.SDK_INT >= 23
                ? new com.yanzhenjie.permission.overlay.MRequestFactory()
                : new com.yanzhenjie.permission.overlay.LRequestFactory()).create(source);
    }
}
