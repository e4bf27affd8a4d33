/*
 * Pull-to-refresh list. A header is inflated and measured, then hidden by a negative top padding
 * equal to its height and added as a non-selectable list header. When the first visible item is 0,
 * move events drive a state machine from DONE to PULLING to PULL_RELEASE. The header padding
 * follows a third of the finger travel, and updateHeaderView sets the arrow and tip text for each
 * state. Releasing in PULL_RELEASE runs finishRefresh, which shows the whole header and calls
 * OnRefreshListener. The caller then reports back through setRefreshResult, which hides the header
 * and leaves the state at DONE. startRefresh drives the same path from code, and scroll callbacks
 * go on to extScrollListener.
 */
package com.melnodex.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.base.core.AppContext;
import common.lib.base.log.Logger;
import core.base.ui.util.ListScrollListener;
import core.base.ui.util.RefreshThrottle;

import com.melnodex.lib.R;

/**
 * 下拉刷新列表
 */
public class LatestListView extends DuoListView implements AbsListView.OnScrollListener {
    private static final String TAG = "LatestListView";
	private LinearLayout headerView; // 顶部视图
    private TextView tipsText; // 提示文字
    private ImageView arrowImage; // 顶部箭头

    /**
     * The state codes used by onTouchEvent and updateHeaderView; BUSY, like REFRESHING, makes move
     * and up handling ignore the gesture.
     */
    private static final int STATE_PULL_RELEASE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_BUSY = 4;
    private static final int STATE_ERROR = 5;
    private int state;

    /**
     * Finger travel is divided by this, so the header is fully shown once the travel reaches three
     * times headerHeight.
     */
    private static final int DRAG_RATIO = 3; // 拖动阻力

    private boolean refreshable = true;
    private LayoutInflater inflater;
    /**
     * Y where pull tracking began; every pull distance is y minus this.
     */
    private int touchStartY; // 按下时头距离顶部距离
    /**
     * Measured once in initView; -headerHeight is the top padding that hides the header.
     */
    private int headerHeight; // 头视图高度
    /**
     * Last first-visible index given to onScroll; 0 means the list is at its top and a pull may
     * start.
     */
    private int firstVisibleItem;
    private boolean pullTracking;
    /**
     * Set on entering PULL_RELEASE so that a later return to PULLING plays rotateDownAnimation
     * once; cleared on up.
     */
    private boolean needRotateBack;

    /**
     * rotateUpAnimation turns the arrow from 0 to -180 degrees when PULL_RELEASE is entered, and
     * rotateDownAnimation turns it back.
     */
    private RotateAnimation rotateUpAnimation; // 顶部箭头转可以向下的动画
    private RotateAnimation rotateDownAnimation; // 顶部箭头转可以向上的动画

    // 下拉多头的相关事件
    private OnRefreshListener refreshListener;
    private OnScrollListener extScrollListener;

    public LatestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LatestListView(Context context) {
        super(context);
        initView(context);
    }
    

    @SuppressLint("NewApi")
    public void hideHeaderDelayed(int delayedTime) {
        // 如果正好在刷新，需要改变状态
        if (state == STATE_PULLING) {
            updateHeaderView();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator animator = ValueAnimator.ofInt(-1 * headerHeight, 0);
            animator.setStartDelay(delayedTime);
            animator.setTarget(headerView);
            animator.setDuration(400).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    headerView.setPadding(0, value, 0, 0);
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finishRefresh();
                }
            });
        } else {
            AppContext.getInstance().getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	finishRefresh();
                        }
                    }, delayedTime);
        }

    }
    
    /**
     * Shows the header and starts a refresh after 500 ms, as if the user had pulled.
     */
    public void startRefresh(){
    	hideHeaderDelayed(500);
    }

    /**
     * Records success as DONE and failure as ERROR. When RefreshThrottle.checkInterval returns
     * true for the "refresh_list" key with 800, the header updates at once; otherwise the update
     * is posted 700 ms later.
     */
    public void setRefreshResult(boolean isSuccess) {
        if (isSuccess) {
            state = STATE_DONE;
        } else {
            state = STATE_ERROR;
        }
        if (RefreshThrottle.checkInterval("refresh_list", 800)) {
            updateHeaderView();
        } else {
            AppContext.getInstance().getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateHeaderView();
                        }
                    }, 700);
        }
    }

    /**
     * Sets the header for the current state. Only REFRESHING, DONE and ERROR change the padding,
     * since onTouchEvent sets it during PULLING and PULL_RELEASE, and a state with no case here
     * changes nothing.
     */
    private void updateHeaderView() {
        switch (state) {
            case STATE_PULL_RELEASE:
                arrowImage.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                // clearAnimation first, so a rotation still running does not hold the arrow at a
                // stale angle.
                arrowImage.startAnimation(rotateUpAnimation);
                tipsText.setText("松开刷新");
                Log.v(TAG, "当前状态，松开刷新");
                break;
            case STATE_PULLING:
                tipsText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                if (needRotateBack) {
                    needRotateBack = false;
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                tipsText.setText("下拉刷新");
                Log.v(TAG, "当前状态，下拉刷新");
                // The edge effect is off during a pull; DONE and ERROR turn it back on.
                setOverScrollMode(OVER_SCROLL_NEVER);
                break;

            case STATE_REFRESHING:
                // Zero padding shows the whole header while the refresh runs.
                headerView.setPadding(0, 0, 0, 0);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText("正在刷新...");
                Logger.d(TAG, "当前状态,正在刷新...");
                break;
            case STATE_DONE:
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.icon_pushtorefresh);
                Logger.d(TAG, "当前状态，done");
                setOverScrollMode(OVER_SCROLL_ALWAYS);
                break;
            case STATE_ERROR:
            	headerView.setPadding(0, -1 * headerHeight, 0, 0);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.icon_pushtorefresh);
                tipsText.setText("刷新失败");
                Log.v(TAG, "当前状态，error");
                // The error is shown once, then the state falls back to DONE so the next gesture
                // starts from there.
                state = STATE_DONE;
                setOverScrollMode(OVER_SCROLL_ALWAYS);
            	break;
        }
    }

    /**
     * Marks the "refresh_list" key through checkInterval before onRefresh; setRefreshResult checks
     * the same key. Nothing happens when no listener is set.
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
        	RefreshThrottle.checkInterval("refresh_list", 1);
            refreshListener.onRefresh();
        }
    }

    /**
     * Enters REFRESHING, shows the full header, then tells the listener.
     */
    private void finishRefresh() {
        state = STATE_REFRESHING;
        updateHeaderView();
        notifyRefresh();
        Logger.d(TAG, "由松开刷新状态，到done状态");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept so that onTouchEvent can tell whether the list is at its top.
        this.firstVisibleItem = firstVisibleItem;
        if (extScrollListener != null) {
            extScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (extScrollListener != null) {
            extScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking only starts when the list shows its first item.
                if (firstVisibleItem == 0 && !pullTracking) {
                    pullTracking = true;
                    touchStartY = (int) ev.getY();
                    Logger.d(TAG, "在down时候记录当前位置‘");
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int y = (int) ev.getY();

                // Starts tracking mid-gesture once the list reaches its top during a move.
                if (!pullTracking && firstVisibleItem == 0) {
                    Log.v(TAG, "在move时候记录下位置");
                    pullTracking = true;
                    touchStartY = y;
                }
                // Moves are ignored while a refresh is running, while busy, or before tracking
                // starts.
                if (state == STATE_REFRESHING || !pullTracking || state == STATE_BUSY) {
                    break;
                }

                // 向上滚动
                if (state == STATE_PULL_RELEASE) {
                    // setSelection(0) keeps the list pinned at the top while the header is being
                    // pulled.
                    setSelection(0);
                    // Integer division; with headerHeight 60, touchStartY 100 and y 250, 150 / 3 =
                    // 50 is less than 60, so the state goes back to PULLING.
                    if (((y - touchStartY) / DRAG_RATIO) < headerHeight && (y - touchStartY) > 0) {
                        state = STATE_PULLING;
                        updateHeaderView();
                        Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
                    }
                    // 一下子推到顶了
                    else if (y - touchStartY <= 0) {
                        state = STATE_DONE;
                        updateHeaderView();
                        Logger.d(TAG, "由松开刷新状态转变到done状态");
                    }
                }
                // 下拉还没到头
                if (state == STATE_PULLING) {
                    setSelection(0);
                    // 下拉到可以进入刷新状态
                    if ((y - touchStartY) / DRAG_RATIO >= headerHeight) {
                        state = STATE_PULL_RELEASE;
                        needRotateBack = true;
                        updateHeaderView();
                        Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                    }
                    // 上推到顶了
                    else if (y - touchStartY <= 0) {
                        state = STATE_DONE;
                        updateHeaderView();
                        Logger.d(TAG, "由DOne或者下拉刷新状态转变到done状态");
                    }
                }
                // done状态下
                if (state == STATE_DONE) {
                    // The blocks run one after another, so DONE becomes PULLING here and gets its
                    // padding lower down in the same event; PULL_RELEASE can only be reached on a
                    // later move.
                    if (y - touchStartY > 0) {
                        state = STATE_PULLING;
                        updateHeaderView();
                    }
                }

                // 更新headView的size
                if (state == STATE_PULLING) {
                    // With headerHeight 60 and 90 px of travel, the padding is -60 + 30 = -30, so
                    // half the header shows.
                    headerView.setPadding(0, -1 * headerHeight + (y - touchStartY) / DRAG_RATIO, 0, 0);
                }

                // 更新headView的paddingTop
                if (state == STATE_PULL_RELEASE) {
                    // Past the threshold the padding turns positive; 240 px of travel gives 80 -
                    // 60 = 20 px of extra space above the header.
                    headerView.setPadding(0, (y - touchStartY) / DRAG_RATIO - headerHeight, 0, 0);
                }

                break;

            case MotionEvent.ACTION_UP:
                // On release, PULLING hides the header and PULL_RELEASE starts a refresh; a
                // refresh or busy state already running is left alone.
                if (state != STATE_REFRESHING && state != STATE_BUSY) {
                    if (state == STATE_PULLING) {
                        state = STATE_DONE;
                        updateHeaderView();
                        Log.v(TAG, "由下拉刷新状态，到done状态");
                    }
                    if (state == STATE_PULL_RELEASE) {
                        finishRefresh();
                    }
                }

                // The per-gesture flags are reset even during a refresh, so the next down takes a
                // fresh start point.
                pullTracking = false;
                needRotateBack = false;
                break;

            default:
                break;
        }

        // Every event still reaches the list, so normal scrolling works.
        return super.onTouchEvent(ev);
    }

    public void setOnExtScrollListener(OnScrollListener listener) {
        extScrollListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshable(boolean flag) {
        refreshable = flag;
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * The header is measured before its height is read and used as the hiding padding; it is added
     * while the list is being built, before any adapter is set.
     */
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        headerView = createHeaderView();
        measureHeaderView(headerView);

        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

        this.addHeaderView(headerView, null, false);
        this.setOnScrollListener(new ListScrollListener(this));

        // 箭头动画向上
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        // setFillAfter keeps the arrow at its final angle after the rotation ends.
        rotateUpAnimation.setFillAfter(true);

        // 箭头动画向下
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);

        state = STATE_DONE;
    }

    /**
     * Inflates against this list without attaching, so the header gets the list's layout params;
     * it also sets arrowImage and tipsText, which updateHeaderView relies on.
     */
    protected LinearLayout createHeaderView() {
        // 初始化headerView
        headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        arrowImage.setMinimumWidth(70);
        arrowImage.setMinimumHeight(50);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        return headerView;
    }

    /**
     * 测量headerView
     */
    private void measureHeaderView(View view) {
        // Measures by hand because the view is not laid out yet. Width uses an unspecified parent
        // spec; a positive fixed height is measured EXACTLY, and otherwise the height is left
        // UNSPECIFIED so the content decides it.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

}
