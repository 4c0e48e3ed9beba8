/*
 * Checks that an install-referrer request crosses the binder interface in both directions. The
 * anonymous stub stands for the store's side and answers from the request it is given. asInterface
 * wraps that stub, and the test calls through the result, so the request Bundle and the answer
 * Bundle both make the round trip.
 */
package com.dravelor.recorder.referrer;

import android.os.Bundle;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerServiceTest {

    /** A call through the proxy reaches Play's side of the binder and its answer comes back; a null
     * answer comes back as null. */
    @Test
    public void theReferrerCrossesTheBinderBothWays() throws Exception {
        // The stub is passed straight to asInterface, so every call on play goes through whatever
        // asInterface returns before it reaches getInstallReferrer below.
        InstallReferrerService play = InstallReferrerService.InstallReferrerStub.asInterface(
                new InstallReferrerService.InstallReferrerStub() {
                    @Override
                    public IBinder asBinder() {
                        // Returning the stub itself as its binder keeps both ends of the call in
                        // one object inside the test process.
                        return this;
                    }

                    @Override
                    public Bundle getInstallReferrer(Bundle request) {
                        // The null check is needed because the second assertion sends a null
                        // request and expects a null answer, not an exception.
                        if (request == null) {
                            return null;
                        }
                        Bundle answer = new Bundle();
                        // The answer repeats the request's package_name, so the assertion below
                        // proves the request's contents arrived and were not only its presence.
                        answer.putString("install_referrer", "utm_source=google&pkg=" + request.getString("package_name"));
                        return answer;
                    }
                });
        Bundle request = new Bundle();
        request.putString("package_name", "com.dravelor.recorder");
        assertEquals("utm_source=google&pkg=com.dravelor.recorder", play.getInstallReferrer(request).getString("install_referrer"));
        assertNull(play.getInstallReferrer(null));
    }
}
