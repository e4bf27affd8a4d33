/*
 * Shows a vertically paged feed of short videos, one per screen, with a single player bound to
 * whichever item has settled fully into view. loadNextPage fetches pages from the server, and
 * showVideoList either creates the adapter and starts item 0 or appends to the list. When
 * scrolling stops, the scroll listener picks the fully visible item and playVideoAt stops the
 * previous player, takes that item's views by the position tag set in OnBindViewHolder, configures
 * the player and starts it. The activity's pause, resume and destroy callbacks act on whichever
 * player is current, and the player views stay null until the first item plays.
 */
package com.melnodex.video.ui.activity;

import androidx.annotation.Nullable;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.video.bean.ShortVideo;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.model.PagedList;
import com.melnodex.video.json.DefaultArrayFieldParser;
import com.melnodex.video.json.ShortVideoSerializer;
import com.melnodex.video.storage.ConfigStrings;
import common.lib.base.util.ToastUtil;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.umeng.analytics.MobclickAgent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.json.JSONObject;

import shoujiduoduo.duovideolib.R;

public class ShortVideoActivity extends FragmentActivity {

    /**
     * Index of the next page to request; it advances only on success, so a failed request is
     * retried with the same page.
     */
    private int page = 0;
    private int pageSize = 30;
    /**
     * Position of the item that owns the player; -1 until the first item is played.
     */
    private int currentPosition = -1;
    /**
     * Guards against overlapping requests from the end-of-list prefetch, the "more" footer and the
     * error tap; both callbacks clear it.
     */
    private boolean loadingInProgress = false;

    private VideoAdapter adapter;
    /**
     * These four views belong to the item currently playing; playVideoAt replaces them on each
     * switch and they are null before that.
     */
    private ImageView coverImage;
    private ImageView pauseIcon;
    private LinearLayout loadingLayout;
    private PLVideoTextureView videoView;
    private FrameLayout container;
    private TextView errorText;
    private ProgressBar loadingBar;


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_short_video);
        // setStatusBarColor exists only from API 21, so the transparent bar is skipped on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 透明状态栏，内容延伸到状态栏下方
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        container= (FrameLayout) findViewById(R.id.container);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorText = (TextView) findViewById(R.id.tv_error);
        // The field is declared further down; scrollListener is created when the activity is
        // constructed, so it can be attached below.
        recyclerView = (EasyRecyclerView) findViewById(R.id.rv_video_list);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        // snaps to one video per page
        pagerSnapHelper.attachToRecyclerView(recyclerView.getRecyclerView());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addOnScrollListener(scrollListener);
        // First load; on success showVideoList creates the adapter and posts playback of item 0.
        loadNextPage();
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The full-screen error text is shown only when the first page failed (adapter
                // still null), so tapping retries only in that state, resetting the UI before
                // reloading.
                if(errorText.getVisibility()==View.VISIBLE){
                    errorText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadNextPage();
                }

            }
        });



    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        AudioManager audioManager= (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Both volume keys adjust the music stream with the system volume UI and return true to
        // consume the event; other keys go to the default handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
                //上音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //下音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Restarts the current player and hides its pause icon even if the user had paused it by
     * tapping before leaving.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            if (pauseIcon != null) {
                pauseIcon.setVisibility(View.GONE);
            }
            videoView.start();
        }
    }

    /**
     * Called by setupPlayer on every switch, so each switch builds a new AVOptions; all values are
     * fixed except the cache directory read from ConfigStrings.
     */
    public static AVOptions createPlayerOptions() {
        AVOptions options = new AVOptions();

        // 解码方式
        options.setInteger("mediacodec", 2);

        //设置直播模式还是点播模式
        // 0 -> 点播模式
        options.setInteger("live-streaming", 0);

        // 日志级别
        options.setInteger("log-level", 5);

        // 重连次数
        options.setInteger("open-retry-times", 5);

        // the unit of timeout is ms
        // 5s
        options.setInteger("timeout", 5 * 1000);

        // 缓存方式
        String dir = ConfigStrings.getDir(ConfigStrings.SVIDEO_CACHE);
        options.setString("cache-dir", dir);

        return options;

    }

    /**
     * Returns at once while a request is in flight, so repeated triggers produce one request.
     */
    private void loadNextPage() {
        if (loadingInProgress){
            return;
        }
        loadingInProgress = true;
        RequestFactory.createJsonRequest().load(ApiUrls.getDsVideo(page, pageSize), new RequestCallbacks.DataListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                loadingBar.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                page++;
                DefaultArrayFieldParser<ShortVideo> listParser = new DefaultArrayFieldParser<>();
                // Items are read from the "list" array of the response using ShortVideoSerializer.
                PagedList<ShortVideo> videos = listParser.parseList(result, "list", new ShortVideoSerializer(), null, null);
                showVideoList(videos);
                // Cleared only after the items are shown, so any load request raised while they
                // are being added is ignored.
                loadingInProgress = false;
            }

            @Override
            public void onStart() {

            }
        }, new RequestCallbacks.ErrorListener() {

            @Override
            public void onError(HttpResult error) {
                loadingInProgress = false;
                // No adapter means no page has loaded yet: show the full-screen error that the
                // container tap retries; otherwise toast and pause the "more" footer, whose error
                // view calls resumeMore when clicked.
                if (adapter == null) {
                    loadingBar.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.show("加载失败，请重试");
                    adapter.pauseMore();
                }
            }
        });

    }

    /**
     * Needs adapter and currentPosition already set; playVideoAt assigns videoView and the cover
     * and loading views before calling this.
     */
    private void setupPlayer() {
        if (videoView != null) {
            videoView.setAVOptions(createPlayerOptions());
            ShortVideo video = adapter.getItem(currentPosition);
            // Ratio 1 on large screens or for landscape snapshots, 2 otherwise: a 1280x720
            // snapshot gives 1, 720x1280 gives 2, and a zero width or height gives 2. setData uses
            // the same rule to pick fitCenter or centerCrop for the cover.
            if (isTabletLayout()) {
                videoView.setDisplayAspectRatio(1);
            } else {
                if (video != null && video.snapheight != 0 && video.snapwidth != 0 && video.snapwidth > video.snapheight) {
                    videoView.setDisplayAspectRatio(1);
                } else {
                    videoView.setDisplayAspectRatio(2);
                }
            }
            videoView.setKeepScreenOn(true);
            // Looping is off, but the completion listener below restarts playback, so each
            // finished pass is logged as a completion event and playback continues.
            videoView.setLooping(false);
            videoView.setCoverView(coverImage);
            videoView.setBufferingIndicator(loadingLayout);
            videoView.setOnPreparedListener(new PLOnPreparedListener() {

                @Override
                public void onPrepared(int i) {
                    Log.i("videoView", "onPrepared");
                    MobclickAgent.onEvent(ShortVideoActivity.this, "play_short_video","start");
                }
            });
            videoView.setOnCompletionListener(new PLOnCompletionListener() {

                @Override
                public void onCompletion() {
                    MobclickAgent.onEvent(ShortVideoActivity.this, "play_short_video","completion");
                    videoView.start();

                }
            });
        }
    }

    /**
     * Masks the size bits of screenLayout; large and xlarge configurations count as tablets.
     */
    private boolean isTabletLayout() {
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void pausePlayback() {
        // Hides the buffering indicator so it does not sit over the pause icon while paused.
        loadingLayout.setVisibility(View.GONE);
        pauseIcon.setVisibility(View.VISIBLE);
        videoView.pause();
    }

    private void resumePlayback() {
        pauseIcon.setVisibility(View.GONE);
        videoView.start();
    }

    /**
     * Stops the old player first, so two items never play at once.
     */
    private void playVideoAt(int changeTo) {
        currentPosition = changeTo;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Finds the item by the position string set in OnBindViewHolder; if that view is not
        // attached, nothing plays, and since currentPosition is already updated, the scroll
        // listener will not call again for the same position.
        ViewGroup viewGroup = (ViewGroup) recyclerView.findViewWithTag("" + changeTo);
        if (viewGroup == null)
            return;
        viewGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoView.getPlayerState();
                // Tapping the item toggles between paused (pause icon shown) and playing.
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        });
        // The player views are re-fetched from the new item, replacing the references to the
        // previous item's views.
        pauseIcon = (ImageView) viewGroup.findViewById(R.id.iv_video_paused);
        loadingLayout = (LinearLayout) viewGroup.findViewById(R.id.ll_loading);
        coverImage = (ImageView) viewGroup.findViewById(R.id.cover_image);
        videoView = (PLVideoTextureView) viewGroup.findViewById(R.id.videoView);
        setupPlayer();
        loadingLayout.setVisibility(View.VISIBLE);
        pauseIcon.setVisibility(View.GONE);
        videoView.setVideoPath(adapter.getItem(changeTo).downurl);
        videoView.start();
        // Reaching the last loaded item prefetches the next page; with 30 items per page that
        // happens at position 29.
        if (changeTo == adapter.getCount() - 1) {
            loadNextPage();
        }
    }


    /**
     * The first page creates the adapter with its footers and starts playback; later pages are
     * only appended.
     */
    private void showVideoList(PagedList<ShortVideo> videos) {
        if (adapter == null) {
            adapter = new VideoAdapter(this, videos);
            recyclerView.setAdapter(adapter);
            adapter.setNoMore(R.layout.view_nomore);
            // The "more" footer coming into view loads the next page; loadNextPage ignores it
            // while a request is already running.
            adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {

                @Override
                public void onMoreShow() {
                    Log.i("onMoreShow", "onMoreShow");
                    loadNextPage();
                }

                @Override
                public void onMoreClick() {

                }
            });
            adapter.setError(R.layout.view_more_error, new RecyclerArrayAdapter.OnErrorListener() {

                @Override
                public void onErrorClick() {
                    adapter.resumeMore();
                }

                @Override
                public void onErrorShow() {

                }
            });
            // Posted so that item 0 has been laid out and tagged before playVideoAt looks it up
            // with findViewWithTag.
            recyclerView.post(new Runnable() {

                @Override
                public void run() {
                    playVideoAt(0);
                }
            });
        } else {
            // Appending leaves the current player and currentPosition untouched.
            adapter.addAll(videos);
        }
    }

    private EasyRecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only settled scrolls switch videos; intermediate scroll positions are ignored.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) ShortVideoActivity.this.recyclerView.getRecyclerView().getLayoutManager();
                // With one item per page this is the item filling the screen; -1 when no item is
                // fully visible, which skips the switch.
                int cvp = layoutManager.findLastCompletelyVisibleItemPosition();
                if (cvp >= 0) {
                    if (currentPosition != cvp) {
                        // Resets the outgoing item to show its cover and no pause icon, so it
                        // looks unplayed if scrolled back to.
                        if (coverImage != null) {
                            coverImage.setVisibility(View.VISIBLE);
                        }
                        if (pauseIcon != null) {
                            pauseIcon.setVisibility(View.GONE);
                        }
                        currentPosition = cvp;
                        playVideoAt(currentPosition);
                    }
                }
            }
        }
    };

    /**
     * Uses the library's list handling and footers; it only adds the item layout and the position
     * tag.
     */
    private class VideoAdapter extends RecyclerArrayAdapter<ShortVideo> {

        public VideoAdapter(Context context, List<ShortVideo> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(v);
        }

        @Override
        public void OnBindViewHolder(BaseViewHolder holder, int position) {
            super.OnBindViewHolder(holder, position);
            // playVideoAt finds the item's view by this tag, so it must stay the position as a
            // string.
            holder.itemView.setTag("" + position);
        }

    }

    /**
     * Binds name, description and cover snapshot; the player views in the same layout are looked
     * up by playVideoAt instead.
     */
    private class VideoViewHolder extends BaseViewHolder<ShortVideo> {

        private ImageView coverImageView;
        private TextView unameText;
        private TextView descText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            coverImageView = (ImageView) itemView.findViewById(R.id.cover_image);
            unameText = (TextView) itemView.findViewById(R.id.tv_uname);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
        }

        @Override
        public void setData(ShortVideo shortVideo) {
            unameText.setText(shortVideo.uname);
            descText.setText(shortVideo.desc);
            // The snapshot is fit inside the cover on tablets and for landscape snapshots, and
            // cropped to fill it otherwise, matching the aspect-ratio choice in setupPlayer.
            if (isTabletLayout()) {
                Glide.with(ShortVideoActivity.this).load(shortVideo.snapshot).apply(new RequestOptions().fitCenter()).into(coverImageView);
            } else {
                if (shortVideo != null && shortVideo.snapheight != 0 && shortVideo.snapwidth != 0 && shortVideo.snapwidth > shortVideo.snapheight) {
                    Glide.with(ShortVideoActivity.this).load(shortVideo.snapshot).apply(new RequestOptions().fitCenter()).into(coverImageView);
                } else {
                    Glide.with(ShortVideoActivity.this).load(shortVideo.snapshot).apply(new RequestOptions().centerCrop()).into(coverImageView);
                }
            }

        }
    }
}
