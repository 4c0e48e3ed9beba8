/*
 * Shows that RecordNotification posts under id 8191 with a custom content view and that cancel
 * removes it, read back through Robolectric's notification manager shadow.
 */
package com.dravelor.recorder.notification;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordNotificationTest {

    @Test
    public void recordingNotificationIsPostedAndCancelled() {
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        RecordNotification.getInstance().show();
        assertNotNull(manager.getNotification(8191));
        // The content view is the RemoteViews that the other tests inflate to click its buttons.
        assertNotNull(manager.getNotification(8191).contentView);
        RecordNotification.getInstance().cancel();
        assertNull(manager.getNotification(8191));
    }
}
