/*
 * Robolectric checks of the main screen: the pager holds four tabs with settings last, and the VIP
 * card at the top of the video list sends its button to billing with the yearly product id. Each
 * test builds MainActivity through setup and idles the main looper so that posted work runs before
 * any view is queried.
 */
package com.dravelor.recorder.ui.main;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import android.support.v7.widget.RecyclerView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.subscribe.ui.view.MainVipItemView;
import com.dravelor.recorder.ui.settings.SettingsFragment;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.vip.VipProducts;
import com.umeng.statistics.StatisticsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainShowsTheFourTabsAndSwitchesBetweenThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Passing false skips the smooth scroll, so the page changes at once and can be checked
        // after one idle.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());
        // Index 3, the last of the four pages, must be the settings tab.
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(3) instanceof SettingsFragment);
    }

    /** An unpaid user's video list starts with the VIP card; its button asks billing for the yearly product,
     * which the billing stand-in refuses, so the user stays without VIP. */
    @Test
    public void vipCardOnTheVideoListAsksBillingForTheYearlyProduct() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.rv);
        // A zero spec measures without bounds; the layout then gives the list real bounds so it
        // binds the card at position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        MainVipItemView card = (MainVipItemView) list.findViewHolderForAdapterPosition(0).itemView;
        card.findViewById(R.id.tv_vip_action).performClick();
        ShadowLooper.idleMainLooper();
        // The yearly id is the last entry returned for this code, and it must appear in a recorded
        // sub_click event.
        String[] yearly = VipProducts.getProductIds(2003);
        assertTrue(StatisticsUtils.getEvents().stream().anyMatch(e -> e.contains("sub_click") && e.contains(yearly[yearly.length - 1])));
        // Billing refused the purchase, so VIP access stays off after the click.
        assertFalse(VipChecker.hasVipAccess());
    }
}
