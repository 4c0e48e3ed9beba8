// Stand-in for the maker's ad library activity com.adlib...InterstitialDailySentenceActivity (not
// served by any registry). Ads never load in this build, so there is no ad to show: if it is ever
// started, it closes at once.
package com.adlib.interstitial.sentence.activity;

import android.app.Activity;
import android.os.Bundle;

public class InterstitialDailySentenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
