/*
 * Shows a two-row horizontal grid of video albums, fetched page by page from the server for
 * category 26, with up to two recently opened albums pinned at the front and marked with a history
 * badge. The first successful page creates the adapter. Later pages come through the adapter's
 * load-more footer and are appended. Tapping an album opens VideoPlayActivity with the album id.
 * It also stamps the album with the current time and stores it through greenDAO, which makes it a
 * history entry. On each later onResume the adapter is rebuilt so the pinned history reflects the
 * latest taps.
 */
package com.melnodex.video.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.bean.BaseListModel;
import com.melnodex.video.bean.VideoAlbum;
import com.melnodex.video.db.greendao.VideoAlbumDao;
import com.melnodex.video.request.ApiRequest;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.utils.JsonUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import org.json.JSONObject;

import shoujiduoduo.duovideolib.R;

/**
 * Acts as its own load-more and error listener for the adapter footer: showing the "more" footer
 * fetches the next page, and tapping the error footer retries.
 */
public class VideoListActivity extends FragmentActivity implements RecyclerArrayAdapter.OnMoreListener, RecyclerArrayAdapter.OnErrorListener {
    private EasyRecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Counts pages loaded successfully; zero means no page has arrived yet, which the error
     * handler uses to choose between the full-screen error view and pausing the footer.
     */
    private int page = 0;
    private int pageSize = 30;

    private View progressView;
    private View errorView;
    /**
     * Adapter position of the last tapped album, -1 until a tap; used to scroll back after
     * onResume replaces the adapter.
     */
    private int selectedPosition = -1;
    /**
     * Remembered here because onResume builds a new adapter, which has to be told again that there
     * are no more pages.
     */
    private boolean noMore = false;

    /**
     * Returns up to two albums, newest timestamp first, as written by the item click handler, or
     * null when no DAO session exists; callers treat null and empty the same way.
     */
    private List<VideoAlbum> loadRecentHistory(){
        if (DuoVideoLib.mDaoSession != null && DuoVideoLib.mDaoSession.getVideoAlbumDao() != null) {
            // greenDAO caches entities in an identity scope, and a tapped album is stored with
            // insertOrReplace, so without detachAll the query could hand back the very instance
            // already in the regular list and setting isHistory would badge that one too.
            DuoVideoLib.mDaoSession.getVideoAlbumDao().detachAll();
            List<VideoAlbum> albums = DuoVideoLib.mDaoSession.getVideoAlbumDao().queryBuilder()
                    .orderDesc(VideoAlbumDao.Properties.Timestamp)
                    .limit(2)
                    .list();
            return albums;
        }else {
            return null;
        }
    }

    @Override
    public void onMoreShow() {
        loadData();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onErrorShow() {

    }

    @Override
    public void onErrorClick() {
        // Only a successful load increments page, so after resumeMore shows the footer again the
        // retry requests the same page that failed.
        adapter.resumeMore();
    }

    private class AlbumAdapter extends RecyclerArrayAdapter<VideoAlbum>{

        public AlbumAdapter(Context context, List<VideoAlbum> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
           View itemView = LayoutInflater.from(VideoListActivity.this).inflate(R.layout.item_album_list, parent, false);
            return new AlbumViewHolder(itemView);
        }
    }

    private class AlbumViewHolder extends BaseViewHolder<VideoAlbum>{

        /**
         * These field initializers run after the BaseViewHolder constructor has stored itemView,
         * so the view lookups find the inflated children.
         */
        ImageView albumCover = $(R.id.iv_video_album);
        ImageView historyBadge = $(R.id.ic_history);
        TextView albumName = $(R.id.tv_album_name);

        public AlbumViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(VideoAlbum data) {
            super.setData(data);
            Glide.with(VideoListActivity.this).load(data.pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_story))
                    .into(albumCover);

            albumName.setText(data.name);

            // Holders are recycled, so the badge has to be set in both directions or a reused
            // holder would keep a stale badge.
            if (data.isHistory){
                historyBadge.setVisibility(View.VISIBLE);
            }else {
                historyBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 28 and later the content may extend into the display cutout; the flags below also
        // draw under a light status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getWindow().getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_video_list);
        recyclerView = (EasyRecyclerView) findViewById(R.id.rv_video_list);

        // Hidden again in appendAlbums when the first page arrives, or replaced by the error view
        // if that first request fails.
        showProgress();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the first page has arrived, so the onResume that follows
        // onCreate does nothing here.
        if (adapter != null){
            // drop the old history entries at the top and put the latest ones there
            List<VideoAlbum> albumList = adapter.getAllData();
            // At most two leading entries are dropped because loadRecentHistory returns at most
            // two; for example [H1, H2, A, B] becomes [A, B], and a new history of [X, H1] then
            // gives [X, H1, A, B].
            if (albumList.size() > 0 && adapter.getItem(0).isHistory){
                albumList.remove(0);
            }

            if (albumList.size() > 0 && albumList.get(0).isHistory){
                albumList.remove(0);
            }

            List<VideoAlbum> recentHistory = loadRecentHistory();

            if (recentHistory != null && recentHistory.size() > 0){
                for (int i=0; i<recentHistory.size(); i++){
                    VideoAlbum album = recentHistory.get(i);
                    album.isHistory = true;
                }
                albumList.addAll(0, recentHistory);
            }

            // A new adapter starts with its footer in the loading state, so the finished state is
            // restored from noMore.
            setupAdapter(albumList);
            if (noMore){
                adapter.stopMore();
            }
            recyclerView.setAdapter(adapter);
            // Scrolls back only when the rebuilt list still has that position; a saved position of
            // 5 with four items is skipped.
            if (selectedPosition != -1){
                if (adapter.getCount() > selectedPosition){
                    recyclerView.scrollToPosition(selectedPosition);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the activity lifecycle to Glide so image requests pause while the activity is
        // stopped.
        Glide.with(this).onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Glide.with(this).onStop();
    }

    /**
     * Requests page number page with pageSize items. Each success path parses the response,
     * appends the albums and then advances page, so the next call fetches the following page.
     */
    public void loadData(){
        final ApiRequest request = ApiUrls.eduAlbumList(26, page, pageSize);
        RequestFactory.createJsonRequest()
                .load(request, new RequestCallbacks.SuccessListener<JSONObject>() {
                    @Override
                    public void onData(JSONObject data) {
                        BaseListModel videoListModel = JsonUtils.parseListModel(data.toString(), VideoAlbum.class);
                        appendAlbums(videoListModel.list, videoListModel.hasmore);
                        page++;
                    }
                }, true, new RequestCallbacks.DataListener<JSONObject>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        BaseListModel videoListModel = JsonUtils.parseListModel(data.toString(), VideoAlbum.class);

                        appendAlbums(videoListModel.list, videoListModel.hasmore);

                        page++;
                    }
                }, new RequestCallbacks.ErrorListener() {
                    @Override
                    public void onError(HttpResult errorResult) {
                        // When nothing has loaded yet the whole screen shows the error view;
                        // otherwise only the footer pauses, and tapping it calls onErrorClick.
                        if (page == 0){
                            hideProgress();
                            showErrorView();
                        }else {
                            adapter.pauseMore();
                        }
                    }
                });
    }

    /**
     * The first page (adapter still null) gets the history prepended and builds the adapter; later
     * pages are appended to it.
     */
    private void appendAlbums(List<VideoAlbum> albumList, boolean hasmore){
        if (adapter == null){
            hideProgress();
            List<VideoAlbum> recentHistory = loadRecentHistory();
            if (recentHistory != null && recentHistory.size() > 0){
                for (int i=0; i<recentHistory.size(); i++){
                    VideoAlbum album = recentHistory.get(i);
                    album.isHistory = true;
                }
                albumList.addAll(0, recentHistory);
            }
            setupAdapter(albumList);
            // The decoration is added only here, once, because onResume reuses the same
            // RecyclerView and a second decoration would add its offsets again.
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            recyclerView.setAdapter(adapter);
        }else {
            adapter.addAll(albumList);
        }

        // Once the server reports no more pages, the footer stops and the flag keeps that state
        // for adapters rebuilt in onResume.
        if (!hasmore){
            noMore = true;
            adapter.stopMore();
        }
    }

    protected void reload(){
        hideErrorView();
        showProgress();
        loadData();
    }

    public void showProgress(){
        // On the first call the spinner is inflated and added centred on the window's decor view;
        // later calls only make it visible again.
        if (progressView == null){
            progressView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            progressView.setLayoutParams(params);
            View decorView = getWindow().getDecorView();
            ViewGroup parent = (ViewGroup) decorView;
            parent.addView(progressView);
        }else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress(){
        if (progressView != null){
            progressView.setVisibility(View.GONE);
        }
    }

    public void showErrorView(){
        // The error view comes from the activity layout and gets its retry listener only once; a
        // click hides it, shows the spinner and requests the current page again.
        if (errorView == null){
            errorView = findViewById(R.id.view_error);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideErrorView(){
        if (errorView != null){
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter with a horizontal grid of two rows; obtainGridSpanSizeLookUp(2) lets
     * the adapter's footer views span both rows.
     */
    private void setupAdapter(List<VideoAlbum> albumList){
        adapter = new AlbumAdapter(this, albumList);
        adapter.setMore(R.layout.view_more, this);
        adapter.setError(R.layout.view_more_error, this);
        adapter.setNoMore(R.layout.view_nomore);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        layoutManager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(2));
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // VideoPlayActivity reads this "cid" extra as its starting category.
                Intent intent = new Intent(VideoListActivity.this, VideoPlayActivity.class);
                intent.putExtra("cid", adapter.getItem(position).id.intValue());
                startActivity(intent);

                // The new timestamp and the stored row make this album one of the two newest
                // history entries the next time onResume runs.
                adapter.getItem(position).timestamp = System.currentTimeMillis();
                if (DuoVideoLib.mDaoSession != null && DuoVideoLib.mDaoSession.getVideoAlbumDao() != null) {
                    DuoVideoLib.mDaoSession.getVideoAlbumDao().insertOrReplace(adapter.getItem(position));
                }
                selectedPosition = position;
            }
        });
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // In a two-row horizontal grid, consecutive positions fill each column top then
            // bottom, so odd positions sit in the lower row and get a 7dp gap above; every item
            // gets 16dp on its right.
            if(parent.getChildAdapterPosition(view) % 2 == 1){
                outRect.top = dp2px(VideoListActivity.this, 7);
            }else {
                outRect.top = dp2px(VideoListActivity.this ,0);
            }

            outRect.right = dp2px(VideoListActivity.this, 16);
        }
    }

    public int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: 7dp at density 3.0 gives 21.5, truncated to 21.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
