/*
 * Hosts a two-page tabbed music picker for video editing: on-device tracks are on page 0 and
 * online tracks on page 1, and the activity owns the single MediaPlayer both pages use for
 * previews. Pages call playMusic to start, pause or switch a preview. The activity then pushes the
 * playing path, or an empty string for none, back to the page currently shown through
 * updatePlayState. A page ends the picker by calling returnSelectedMusic, which hands the chosen
 * MusicBean to the caller as the activity result. The player is stopped in onStop and released in
 * onDestroy.
 */
package com.dravelor.recorder.video.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.TypefaceHelper;
import android.support.design.widget.TabLayout;

import java.io.IOException;
import java.util.ArrayList;

public class MusicListActivity extends XActivity implements MediaPlayer.OnCompletionListener {

    @BindView(R.id.iv_back)
    RippleImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tablayout_music_list)
    TabLayout mTablayoutMusicList;
    @BindView(R.id.viewpager_music_list)
    ViewPager mViewpagerMusicList;
    private MediaPlayer mediaPlayer;
    /**
     * Path of the track loaded into the player. It is null after stop or completion, so the next
     * playMusic call, even with the same path, goes through reset and prepare.
     */
    public String currentUrl;
    /**
     * Set for the span of playMusic; a call that finds it set returns without doing anything.
     */
    private boolean busy;

    /**
     * Page fragments in tab order. updatePlayState relies on index 0 being LocalMusicFragment and
     * index 1 being OnLineMusicFragment.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        ButterKnife.bind(this);

        setupViews();
    }

    private void setupViews() {
        mTvTitle.setText(getString(R.string.all_music));
        TypefaceHelper.applyDefault(mTvTitle);
        // Hides the save button in the title bar; a choice is confirmed from a page through
        // returnSelectedMusic instead.
        findViewById(R.id.tv_save).setVisibility(View.GONE);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.on_device));
        titles.add(getString(R.string.online_music));
        fragments = new ArrayList<>();
        fragments.add(new LocalMusicFragment());
        fragments.add(new OnLineMusicFragment());
        // The titles and fragments lists must line up: getCount uses the title count, and getItem
        // indexes the fragment list with the same position.
        MusicPagerAdapter adapter = new MusicPagerAdapter(getSupportFragmentManager(), titles, fragments);
        mViewpagerMusicList.setAdapter(adapter);
        mTablayoutMusicList.setupWithViewPager(mViewpagerMusicList);
        mTablayoutMusicList.setTabsFromPagerAdapter(adapter);
        StatisticsReporter.reportVideoEdit("video_edit", "video_edit_music_list",
                "musicadd_in");
    }

    /**
     * Puts the bean under the extra key KEY_SELECT_ITEM_INFO with RESULT_OK and closes the picker.
     * For putExtra to accept it, MusicBean has to be Parcelable or Serializable.
     */
    public void returnSelectedMusic(MusicBean bean) {
        StatisticsReporter.reportVideoEdit("video_edit", "video_edit_music_list",
                "musicadd_save");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("KEY_SELECT_ITEM_INFO", bean);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * With the same path as currentUrl, it pauses if playing and reports an empty string,
     * otherwise resumes and reports the path. With a different path, it resets the player and
     * prepares it synchronously on the calling thread before starting. currentUrl and the page are
     * updated only once start succeeds, so nothing is reported on IOException.
     */
    public synchronized void playMusic(String path) {
        if (!busy) {
            busy = true;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
            }
            if (path.equals(currentUrl)) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        updatePlayState("");
                    } else {
                        mediaPlayer.start();
                        updatePlayState(currentUrl);
                    }
                }
            } else {
                // reset returns the player to its idle state, which setDataSource requires
                // whatever state the previous track left it in.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    currentUrl = path;
                    updatePlayState(currentUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            busy = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // a stopped player has to be prepared again before it can play
            currentUrl = null;
            updatePlayState("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing currentUrl makes the next tap on the finished track go through the
        // reset-and-prepare branch of playMusic.
        currentUrl = null;
        updatePlayState("");
    }

    /**
     * Returns the prebuilt page fragments by position and uses the titles list both for the page
     * count and for the tab labels.
     */
    public class MusicPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles;
        private ArrayList<Fragment> fragments;

        public MusicPagerAdapter(FragmentManager fm, ArrayList<String> stringArrayList,
                                 ArrayList<Fragment> list) {
            super(fm);
            titles = stringArrayList;
            fragments = list;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Sends the path only to the page currently shown: page 0 gets updateSelectedPath, and any
     * other index gets updateProgress on the online page. The page that is not visible is not told
     * about the change.
     */
    private void updatePlayState(String currentUrl) {
        int index = mViewpagerMusicList.getCurrentItem();
        if (index == 0) {
            ((LocalMusicFragment) fragments.get(index)).updateSelectedPath(currentUrl);
        } else {
            ((OnLineMusicFragment) fragments.get(index)).updateProgress(currentUrl);
        }
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        StatisticsReporter.reportVideoEdit("video_edit", "video_edit_music_list", " musicadd_back");
        finish();
    }
}
