/*
 * Gathers the app's numeric action and request codes, message and state codes, event-name and key
 * strings, user-facing tip texts and default settings into static fields of one class. Final
 * fields are compile-time constants that other code compares against or passes along. The
 * non-final statics (base address, network flags, buffer sizes, filters, sleep settings, tip
 * texts) act as process-wide shared state that any code may read or reassign, and nothing here
 * synchronizes them. Several code groups reuse the same numbers, so a value only has meaning
 * together with the group or context it came from.
 */
package com.melnodex.video.utils;

import java.util.HashSet;

/**
 * Holds only static members and has no constructor or methods of its own, so it carries no
 * per-instance state.
 */
public class Constants {
    /**
     * ACTION_GET_MORE is -1, below every other ACTION_ value. The remaining action codes run
     * without gaps from 0 to 21, then from 26 to 35.
     */
    public static final int ACTION_GET_MORE = -1;// 获取更多数据

    public static final int ACTION_GET_ROOT_CATES = 0;// 获取一级分类

    public static final int ACTION_GET_SONG_LISTS = 1;// 获取歌曲列表

    public static final int ACTION_KEYWORD_SEARCH = 2;// 关键字搜索

    public static final int ACTION_GET_HOTKEYS = 3;// 获取热门搜索关键字

    public static final int ACTION_PLAY_AUDIO = 4; // 播放音频

    public static final int ACTION_GET_HOTSONG = 5; // 获取热门歌曲

    public static final int ACTION_GET_HOTSTORY = 6;// 获取热门故事

    public static final int ACTION_GET_PLAYINGLIST = 7;// 获取播放列表

    public static final int ACTION_MINE_GROUP = 8;// 我的

    public static final int ACTION_RECENT = 9;// 最近收听

    public static final int ACTION_FAVORITE_SONG = 10;// 收藏歌曲记录

    public static final int ACTION_FAVORITE_STORY = 11;// 收藏故事记录

    public static final int ACTION_GET_CATES = 12;// 获取分类

    public static final int ACTION_GET_COLLECTION = 13;// 获取合辑

    public static final int ACTION_KEYWORDINPUT_SEARCH = 14;// 获取输入时关键字搜索

    public static final int ACTION_GET_VIDEOS = 15;// 获取视频列表

    public static final int ACTION_PLAY_VIDEO = 16;// 播放视频

    public static final int ACTION_FAVORITE_VIDEO = 17;// 收藏视频

    public static final int ACTION_GET_PICTURE = 18;// 美图

    public static final int ACTION_PLAY_PICTURE = 19;// 播放美图详情

    public static final int ACTION_FAVORITE_PICTURE = 20;// 收藏美图

    public static final int ACTION_NAV = 21;// 获取导航数据

    /**
     * ACTION_NOVEL is 26, the same number as ROOT_ID_CARTOON and METHOD_AUDIO_SET, so a switch
     * that mixes these groups cannot tell them apart by value.
     */
    public static final int ACTION_NOVEL = 26;// 获取小说列表

    public static final int ACTION_GET_GAMES = 27;// 获取游戏列表

    public static final int ACTION_COMMUNITY = 28;// 社区

    public static final int ACTION_SEARCH_HOTKEY = 29;// 获取搜索界面热门关键字

    public static final int ACTION_SEARCH_PUSH = 30;// 搜索界面 - 推送

    public static final int ACTION_SEARCH_HISTORY = 31;// 搜索界面 - 历史记录点击

    public static final int ACTION_SEARCH_INPUT = 32;// 搜索界面 - 输入时关键字点击

    public static final int ACTION_SEARCH_DEFAULT = 33; // 搜索界面 - 默认首页点击

    public static final int ACTION_MUSIC_ALBUM = 34;// 音乐专辑

    public static final int ACTION_FLOW_PACKAGE = 35;// 流量套餐

    /**
     * Request IDs 23 to 25 fill the gap the action codes leave between 21 and 26.
     * REQUEST_ID_MINE_ROOT is 8, equal to ACTION_MINE_GROUP.
     */
    public static final int REQUEST_ID_VIDEO_ROOT = 23;// 视频主页请求ID

    public static final int REQUEST_ID_LISTEN_ROOT = 24;// 听主页请求ID

    public static final int REQUEST_ID_STUDY_ROOT = 25;// 学习主页请求ID

    public static final int REQUEST_ID_MINE_ROOT = 8; // 我的主页请求ID

    public static final int ROOT_ID_CARTOON = 26;// 动漫请求ID

    /**
     * Non-final, so the base address can be replaced at runtime, and any read sees whichever value
     * was assigned last.
     */
    public static String URL_PREFIX = "https://media-host.example";

    public static final long ONE_SECOND_MS = 1000;
    /**
     * ONE_SECOND_MS is a long, so these products are computed in long arithmetic: 6*60*60*1000 =
     * 21,600,000 ms and 3*60*60*1000 = 10,800,000 ms.
     */
    public static final long SIX_HOURS_MILLS = 6 * 60 * 60 * ONE_SECOND_MS;
    public static final long THREE_HOURS_MILLS = 3 * 60 * 60 * ONE_SECOND_MS;

    /**
     * Mutable network state: IP_AUTHORIZED starts true, and the two strings start empty until some
     * code assigns them.
     */
    public static boolean IP_AUTHORIZED = true;
    public static String IP_CLIENT_IP = "";
    public static String IP_DOMAIN = "";

    //用户行为
    public static final String CATEGORY_EVENTID = "CategorySrc";//分类
    /**
     * For these event names the string text is the identifier itself, so editing the text changes
     * the name recorded for that event.
     */
    public static final String DOWNLOAD_EVENTID = "DownloadSrc";//下载
    public static final String PLAY_EVENTID = "PlaySrc";//播放
    public static final String PLAYALL_ENENTID = "PlayAllSrc";//全部播放

    //播放过程中的用户行为
    public static final String PLAY_PAUSE = "ActPlayPause";//暂停或继续播放
    public static final String PLAY_Lyric = "ActPlayLrcic";//查看歌词
    public static final String PLAY_NOWPLAY = "ActPlayNowplay";//现在正在播放
    public static final String PLAY_ACT = "ActPlayOperate"; //播放界面操作

    //banner广告
    public static final String HEADER_AD_SHOW = "HeaderAdShow";//头部广告展示
    public static final String HEADER_AD_CLICK = "HeaderAdClick";//头部广告点击
    public static final String GAME_CLICK = "GameClick";//游戏点击
    public static final String VIDEO_AD = "VideoAD";//视频广告
    public static final String CLICK_GOODS = "ClickGoods1";//商品点击
    public static final String CLICK_GRADE = "ClickGrade";//评分点击

    //其他事件
    public static final String UMENGEVENT_PLAY_LOCAL_COUNT = "PlayLocalCount";//本地播放
    public static final String UMENGEVENT_PLAY_COUNT = "PlayCount";//播放计数
    public static final String UMENGEVENT_PLAY_ANTI_COUNT = "AntiRetryCount";//反盗链重试次数
    public static final String UMENGEVENT_ANTI_FAIL = "Request_Anti";//反盗链失败
    public static final String UMENGEVENT_LIST_FAIL = "Request_List";//列表获取失败
    public static final String UMENGEVENT_BAIDU_SUCCESS = "Network_BaiduSuccess";//百度网络访问成功
    public static final String UMENGEVENT_BAIDU_FAIL = "Network_BaiduFail";//百度网络访问失败
    public static final String UMENGEVENT_KUWO_SUCCESS = "Network_KuwoSuccess";//酷我网络访问成功
    public static final String UMENGEVENT_KUWO_FAIL = "Network_KuwoFail";//酷我网络访问失败
    public static final String UMENGEVENT_PLAY_FAIL = "PlayFail";//播放过程中出错
    public static final String UMENGEVENT_BACK_SOFT = "Back_SoftBack";//返回软键
    public static final String UMENGEVENT_BACK_HEAD = "Back_HardBack";//返回硬件

    // ----------------------------------------------------
    // 播放模式
    // ----------------------------------------------------
    public static final int PLAY_MODE_CIRCLE = 0;// 列表顺序循环播放

    /**
     * The two play modes are 0 and 1, and any other int matches neither.
     */
    public static final int PLAY_MODE_SINGLE = 1; // 单曲循环播放

    // ----------------------------------------------------
    // 播放下载消息
    // ----------------------------------------------------
    public static final int PLAY_DOWNLOAD_FILELENGTH = 0x08000001;
    /**
     * Download message codes build on the 0x08000001 base. FINISH jumps to 0x08000009, and the
     * values in between are used by the other groups below.
     */
    public static final int PLAY_DOWNLOAD_LOADLENGTH = 0x08000002;
    public static final int PLAY_DOWNLOAD_ERROR = 0x08000003;
    public static final int PLAY_DOWNLOAD_FINISH = 0x08000009;
    // ----------------------------------------------------
    // 播放质量选择
    // ----------------------------------------------------
    public static final int SUPPORT_AAC = 0x08000001;
    /**
     * Format codes reuse the download message numbers: SUPPORT_AAC equals
     * PLAY_DOWNLOAD_FILELENGTH. MP3 (0x08000002) sits numerically before WMA (0x08000003), even
     * though WMA is declared first.
     */
    public static final int SUPPORT_WMA = 0x08000003;
    public static final int SUPPORT_MP3 = 0x08000002;
    public static final int SUPPORT_NONE = 0x08000004;
    // ----------------------------------------------------
    // http数据包返回常量定义
    // ----------------------------------------------------
    /** 返回接口数据列表为空 */
    public static final int LIST_NULL = PLAY_DOWNLOAD_FILELENGTH;// 0x08000001
    /** 接口没返回数据 */
    public static final int LIST_NONE = PLAY_DOWNLOAD_LOADLENGTH;
    /** 接口返回新数据 */
    public static final int LIST_NEW = PLAY_DOWNLOAD_ERROR;
    /** 数据改变 */
    public static final int LIST_DATACHANGE = 0x08000004;
    // ----------------------------------------------------
    // 推送及下载消息
    // ----------------------------------------------------
    public static final int PUSH_MESSAGE = PLAY_DOWNLOAD_FINISH - 4;
    /**
     * PUSH_MESSAGE above works out to 0x08000009 - 4 = 0x08000005, the same value as
     * DOWNLOAD_LOADLENGTH. DOWNLOAD_FILELENGTH at 0x08000004 likewise equals LIST_DATACHANGE and
     * SUPPORT_NONE.
     */
    public static final int DOWNLOAD_STOP = 0x08000007;
    public static final int DOWNLOAD_ERROR = 0x08000006;
    public static final int DOWNLOAD_FILELENGTH = 0x08000004;
    public static final int DOWNLOAD_LOADLENGTH = 0x08000005;
    // ----------------------------------------------------
    // 网络列表状态
    // ----------------------------------------------------
    /** 网络列表状态ACTION -- 展示专辑状态 */
    public static final int NETLIST_ALBUM = 0x08000003;
    /** 网络列表状态ACTION -- 展示歌手状态 */
    public static final int NETLIST_ARTIST = 0x08000002;
    /** 网络列表状态ACTION -- 展示分类状态 */
    public static final int NETLIST_CATEGORY = 0x08000001;
    /** 网络列表状态ACTION -- 歌单 */
    public static final int NETLIST_SONGLIST = 0x08000004;
    /** 安装快捷方式的广播Action */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /** 快捷方式是否允许重复 */
    public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    /** 是否创建了快捷方式 */
    public static final String CREATED_SHORCUT = "created_shortcut";
    /** 用户收藏的音乐分类名称 */
    public static final String BOOK_MUSIC = "book_music";
    /** 交叉推荐的专辑分类名称 */
    public static final String CROSS_MUSIC = "cross_music";
    /**
     * Both start at -1 and are non-final, so any code can overwrite them at runtime.
     */
    public static int global_grade = -1;
    public static int global_sex = -1;
    /**
     * Several METHOD_ codes share values with action codes: 1, 15, 18, 19 and 27 equal
     * ACTION_GET_SONG_LISTS, ACTION_GET_VIDEOS, ACTION_GET_PICTURE, ACTION_PLAY_PICTURE and
     * ACTION_GET_GAMES. The values 100, 101 and 1001 lie above every action code.
     */
    public static final int METHOD_USER_AUDIO = 1001;// 用户喜欢的
    public static final int METHOD_USER_AUDIO_LIST = 101;// 用户收藏的列表
    public static final int METHOD_AUDIO_LIST = 1;
    public static final int METHOD_VEDIO_LIST = 15;
    public static final int METHOD_PICTURE_LIST = 18;
    public static final int METHOD_PICTURE = 19;
    public static final int METHOD_AUDIO_SET = 26;
    public static final int METHOD_GAME_LIST = 27;
    public static final int METHOD_GAME_COLLECTION = 29;
    public static final int METHOD_CATEGORY = 100;
    public static final int METHOD_ALBUM_LIST = 21;
    /**
     * SLEEP_CUSTOM_MINS starts at -1 and VIEW_MENU_SHOWED at false. Both are mutable shared
     * values.
     */
    public static int SLEEP_CUSTOM_MINS = -1;
    public static boolean VIEW_MENU_SHOWED = false;
    /** 本地书籍类型 */
    public static final int BOOKTYPE_LOCAL = 3;
    // ----------------------------------------------------
    // 章节状态
    // ----------------------------------------------------
    /** 正常 */
    public static final int CHAPTER_NOR = 0;

    /** 加载中 */
    public static final int CHAPTER_LOAD = 1;

    /** 完成 */
    public static final int CHAPTER_FINISH = 2;
    // ----------------------------------------------------
    // 加载状态
    // ----------------------------------------------------
    public static final int LOAD_ERROR = -2;
    /**
     * Load states rise from LOAD_ERROR at -2 to LOAD_FINISH at 2 in declared order, and only ERROR
     * and PAUSE are negative.
     */
    public static final int LOAD_PAUSE = -1;
    public static final int LOAD_WAIT = 0;
    public static final int LOAD_START = 1;
    public static final int LOAD_FINISH = 2;
    /** 夜间模式 */
    public static final String SP_NIGHT_MODEL = "sp_night_model";
    /** 是否删除下载文件 */
    public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";
    // ----------------------------------------------------
    // 播放时质量模式
    // ----------------------------------------------------
    public static final String SP_SUPPORT_FORMAT = "sp_support_format";
    /**
     * For these keys the text is the lookup key, so changing one makes any lookup miss entries
     * stored under the old text.
     */
    public static final String SP_SUPPORT_BITRATE = "sp_support_bitrate";
    public static final String SP_SUPPORT_MEDIA = "sp_support_media";
    public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause"; //耳机拔出是否暂停
    // ----------------------------------------------------
    // 缓冲设置
    // ----------------------------------------------------
    public static long BUFFER_START_LEN;
    /**
     * The three BUFFER_ longs are never assigned here, so they hold 0 until set.
     * BUFFER_DOWNLOADER_LEN is 1024*128 = 131,072, and TWO_DAYS_MINS is 2*24*60 = 2,880.
     */
    public static long BUFFER_PAUSE_LEN;
    public static long BUFFER_RESUME_LEN;
    public static int BUFFER_DOWNLOADER_LEN = 1024 * 128;
    public static long TWO_DAYS_MINS = 2 * 24 * 60;
    // ----------------------------------------------------
    // 渠道与过滤设置
    // ----------------------------------------------------
    public static String VIDEO_AD_OPEN = "1";
    /**
     * The channel string starts null, so readers must handle null until it is assigned. HAS_FILTER
     * starts false and FILTER_BOOKTEXT is a zero-length array.
     */
    public static String UMENG_CHANNEL_STR = null;
    public static boolean HAS_FILTER = false;
    /**
     * FILTER_BOOKS is one shared mutable HashSet, so an addition from anywhere is seen by every
     * reader, and nothing here guards concurrent access.
     */
    public static HashSet<Integer> FILTER_BOOKS = new HashSet<Integer>();
    public static String[] FILTER_BOOKTEXT =
            {};
    // ----------------------------------------------------
    // 默认播放格式
    // ----------------------------------------------------
    public static String SUPPORT_FORMAT = "aac";
    /**
     * The default format and bitrate are non-final strings, so they can be replaced at runtime.
     */
    public static String SUPPORT_BITRATE = "24k";
    // ----------------------------------------------------
    // 提示文字
    // ----------------------------------------------------

    public static String TIP_NO_SDCARD_PLAY = "抱歉，星星童谣无法正常播放，请检查您的SD卡。";
    /**
     * The tip texts are non-final, so any code may swap the wording shown.
     */
    public static String TIP_NO_SDCARD_DOWNLOAD = "抱歉，星星童谣无法正常下载，请检查您的SD卡。";
    public static String TIP_NO_SDCARD_INIT = "抱歉，星星童谣无法正常启动，请检查您的SD卡。";
    public static String TIP_NO_NETWORD = "还没有联网呢，先听听下载作品吧";
    public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";
    public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
    public static String TIP_NOT_SUPPORT = "非常抱歉, 星星童谣暂不支持在您的设备上播放";
    public static String TIP_TIMEOUT = "网络不通, 请稍后再试";
    public static String TIP_START_DOWNLOAD = " 开始下载";
    public static String TIP_FINISH_DOWNLOAD = " 下载完成";
    public static String TIP_NO_LOAD_FILE = "下载文件已被删除, 重新开始下载";
    public static String TIP_PLAYED_CHAPTER = "播放到";
    public static String TIP_INIT_TIME = "00:00";
    public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";
    public static String TIP_PLAYING_END = "当前歌曲已是列表最后一首";
    public static String TIP_PLAYING_NONE = "这里是显示正在播放的歌曲列表,先听首歌吧。";
    public static String TIP_CLEAR_HISTORY = "清空搜索记录";
    public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";
    public static String TIP_SEARCH_TIP = "请输入作品或艺术家";
    /****************
     * SD卡
     ****************/
    public static String TIP_NO_SDCARD = "未安装SD卡";
    public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";
    public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";
    /**
     * TIP_CANCEL_SLEEP_BEFORE and TIP_CANCEL_SLEEP_END are the two halves of one message and go on
     * either side of a minute count.
     */
    public static String TIP_CANCEL_SLEEP_BEFORE = "彩虹乐园将于";
    public static String TIP_CANCEL_SLEEP_END = "分钟后退出";
    public static String TIP_NIGHT_MODEL = "夜间模式";
    public static String TIP_DAY_MODEL = "日间模式";
    public static String TIP_CANCEL_SLEEP = "您已取消睡眠设定";
    // ----------------------------------------------------
    // 睡眠模式
    // ----------------------------------------------------
    public static final int SLEEP_NONE = -1;
    public static final boolean SLEEP_INIT = false;
    /**
     * SLEEP_MODE starts at -1, the same as SLEEP_NONE. Each preset equals its own number (SLEEP_30
     * is 30). SLEEP_CUSTOM is 0x08000090, far above the presets, so it cannot collide with any of
     * them.
     */
    public static int SLEEP_MODE = -1;
    public static final int SLEEP_10 = 10;
    public static final int SLEEP_20 = 20;
    public static final int SLEEP_30 = 30;
    public static final int SLEEP_60 = 60;
    public static final int SLEEP_CUSTOM = 0x08000090;
    public static final int SLEEP_90 = 90;
    /**
     * SETS_NONE is -1, like SLEEP_NONE, and each other SETS_ value equals its own number.
     */
    public static final int SETS_NONE = -1;
    public static final int SETS_1 = 1;
    public static final int SETS_2 = 2;
    public static final int SETS_3 = 3;
    public static final int SETS_5 = 5;
    public static final int SETS_10 = 10;
    public static final int SETS_15 = 15;
    /**
     * SLEEP_SET, at 0x08000099, is above every other hex code in this class.
     */
    public static final int SLEEP_SET = 0x08000099;// 睡眠设置
    public static final String ENCODING = "UTF-8";
    /**
     * The book types SONGLIST 1, ALBUM 2 and LOCAL 3 are distinct from one another.
     * PLAY_BUFFER_LEN below is 32*1024 = 32,768 and can be reassigned.
     */
    public static final int BOOKTYPE_ALBUM = 2;
    public static final int BOOKTYPE_SONGLIST = 1;
    public static int PLAY_BUFFER_LEN = 32 * 1024;
    /**
     * INIT_SHOWED and RESUME_APP start false and RESTART_APP starts true. All three are mutable
     * flags shared across the process.
     */
    public static boolean INIT_SHOWED = false;
    public static boolean RESUME_APP = false;
    /** 商城地址 */
    public static String SHOP_URL = "";
    public static boolean RESTART_APP = true;

    /**
     * VIDEO_LOCKED starts false and any code may change it.
     */
    public static boolean VIDEO_LOCKED = false;
    public static final String BAIDU_URL = "http://m.baidu.com";
    public static final String FAVORITE = "我收藏的";
    public static final String RECENT = "最近收听";

    public static String DEFAULT_TAO_URL = "http://temai.taobao.com/?pid=YOUR_TAOBAO_PID";
    /**
     * Unlike DEFAULT_TAO_URL, these two hold short identifiers rather than addresses.
     */
    public static String UMENG_TAOBAO_URL = "taoduoduo_url";
    public static String PRESETTING_TAOBAO_URL_KEY = "taobaourl_key";
}
