package com.dravelor.recorder.permission;

/**
 * An Options.InstallRequestFactory with no state of its own: create hands over to the library.
 */
public class PermissionRequest implements com.yanzhenjie.permission.Options.InstallRequestFactory {
    @Override
    public com.yanzhenjie.permission.install.InstallRequest create(com.yanzhenjie.permission.source.Source source) {
        // The library's own factory for this Android version, as Options picks it.
        return (android.os.Build.VERSION.SDK_INT >= 26
                ? new com.yanzhenjie.permission.install.ORequestFactory()
                : new com.yanzhenjie.permission.install.NRequestFactory()).create(source);
    }
}
