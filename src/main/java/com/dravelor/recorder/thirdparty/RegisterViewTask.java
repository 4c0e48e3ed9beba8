/*
 * Carries registerView's arguments to the main thread and passes them unchanged to the owner's
 * registerViewInternal, which subclasses override; the view list is held as a raw List.
 */
package com.dravelor.recorder.thirdparty;

import android.view.View;

import java.util.List;

class RegisterViewTask implements Runnable {
    final AbstractThirdParty owner;
    final View view;
    final View clickView;
    final List views;

    RegisterViewTask(AbstractThirdParty owner, View view, View clickView, List views) {
        this.owner = owner;
        this.view = view;
        this.clickView = clickView;
        this.views = views;
    }

    @Override
    public void run() {
        owner.registerViewInternal(view, clickView, views);
    }
}
