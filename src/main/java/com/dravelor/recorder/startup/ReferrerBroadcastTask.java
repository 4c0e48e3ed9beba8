/*
 * Simulates an install-referrer broadcast to the app's own package, using a fixed set of UTM
 * parameters around the given source. It then shows the sent value in a Toast that is also passed
 * to VdsAgent.
 */
package com.dravelor.recorder.startup;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

final class ReferrerBroadcastTask implements Runnable {
    final String referrer;
    final Context context;

    ReferrerBroadcastTask(String referrer, Context context) {
        this.referrer = referrer;
        this.context = context;
    }

    @Override
    public void run() {
        // Already URL-encoded: "%3D" is "=" and "%26" is "&", and "%252B" is an encoded "+" that
        // was encoded a second time. For example, referrer "x" gives a value that starts with
        // "utm_source%3Dx%26utm_medium%3Dcpc".
        String ref = "utm_source%3D"+referrer+"%26"+"utm_medium%3Dcpc%26"+"utm_term%3Drunning%252Bshoes%26"+"utm_content%3Dlogolink%26"+"utm_campaign%3Dspring_sale";
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // Restricts delivery to receivers in this same package.
        intent.setPackage(context.getPackageName());
        // Allows delivery even to a package that is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("referrer",ref);
        context.sendBroadcast(intent);

        Toast toast = Toast.makeText(context,"send ok:"+ref, Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
    }
}
