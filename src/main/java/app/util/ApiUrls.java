package app.util;

import net.prinelin.www.utils.Contast;

/**
 * The server's addresses. Each keeps the path of the matching Contast field; scheme, host and port
 * all come from one setting, the system property api.base (default: Contast.baseUrl), so that a
 * run can point the app at another server. Names that callers use for the same address share one
 * value.
 */
public class ApiUrls {

    public static String BASE = System.getProperty("api.base", Contast.baseUrl);

    //文章列表 (paged with start/limit; filtered by classId, areaId or keyword)
    public static String ARTICLE_LIST = BASE + "/api/articles";
    public static String ARTICLE_LIST_URL = ARTICLE_LIST;
    public static String articleList = ARTICLE_LIST;
    public static String articleListUrl = ARTICLE_LIST;
    public static String NEWS_LIST = ARTICLE_LIST;
    public static String PAGE_URL = ARTICLE_LIST;
    public static String SEARCH_ARTICLES = ARTICLE_LIST;
    // + articleId, + articleId + "/comments", + articleId + "/comments/" + commentId
    public static String ARTICLES = BASE + "/api/articles/";
    public static String NEWS_DETAIL = ARTICLES;
    public static String ARTICLE_COMMENTS_BASE = ARTICLES;
    public static String COMMENT_LIKE_BASE = ARTICLES;

    //分类列表
    public static String CLASS_LIST_URL = BASE + "/api/articles/classes";
    public static String classListUrl = CLASS_LIST_URL;
    public static String rootClassesUrl = CLASS_LIST_URL;
    public static String ARTICLE_SUB_CLASSES = CLASS_LIST_URL;
    //地区列表
    public static String LOCATION_CLASSES = BASE + "/api/articles/Areas";
    //修改喜好
    public static String selectedClassesUrl = BASE + "/api/Users/FavClasses";
    public static String saveUserClasses = selectedClassesUrl;

    //收藏 点赞
    public static String ARTICLE_ACTION = BASE + "/api/Users/FavArticles";
    //查询每个评论
    public static String COMMENT_LIST = BASE + "/api/Users/comments";
    //发现
    public static String DISCOVER_LIST = BASE + "/api/Articles/Discovery";
    //专题
    public static String topicsUrl = BASE + "/api/Articles/Topics";
    public static String listUrl = topicsUrl;

    //活动
    public static String JOINED_ACTIVITY_LIST = BASE + "/api/Users/Activities";
    public static String ACTIVITY_SIGN_UP = JOINED_ACTIVITY_LIST + "/SignUp";
    public static String JOIN_ACTIVITY = ACTIVITY_SIGN_UP;
    public static String CANCEL_SIGN_UP = JOINED_ACTIVITY_LIST + "/Cancel";

    //圈子: 帖子 (+ "/" + id, + "/" + id + "/comments")
    public static String DYNAMICS = BASE + "/api/user-blogs";
    public static String dynamicUrl = DYNAMICS;
    public static String PUBLISH_POST = DYNAMICS;
    public static String PUBLISH_DYNAMIC = DYNAMICS;
    public static String PUBLISH_BLOG = DYNAMICS;
    //点赞圈子 (+ "/" + id)
    public static String LIKES = BASE + "/api/users/liked-user-blogs";
    public static String DYNAMIC_LIKES = LIKES;
    public static String likeUrl = LIKES;
    //分享出去的帖子地址 (+ id)
    public static String SHARE_DYNAMIC = BASE + "/source/portal/app_share.aspx?app=" + net.prinelin.www.app.App.appType + "&blog=";
    public static String DYNAMIC_SHARE = SHARE_DYNAMIC;
    public static String shareUrl = SHARE_DYNAMIC;
    //发布帖子媒体资源
    public static String MEDIA_UPLOAD = BASE + "/api/user-blog-mediae";
    public static String UPLOAD_MEDIA = MEDIA_UPLOAD;
    //话题, and the welcome ad with the theme (one settings file)
    public static String PRESET_TAGS = BASE + "/appsetting.2.json";
    public static String BLOG_PRESET_TAGS = PRESET_TAGS;
    public static String themeUrl = PRESET_TAGS;
    //举报帖子
    public static String REPORT_BLOG = BASE + "/api/user-blog-complaints";

    //登录相关
    public static String LOGIN_URL = BASE + "/api/Users/RegisterOrLogin";
    public static String MOBILE_LOGIN = LOGIN_URL;
    public static String SEND_CODE = BASE + "/api/Users/SendCode";
    public static String SEND_CODE_URL = SEND_CODE;
    public static String WX_LOGIN_URL = BASE + "/api/Users/LoginFromWeixin";
    public static String WECHAT_LOGIN = BASE + "/api/Users/LoginFromWeixinV2";
    public static String BIND_WECHAT = BASE + "/api/Users/BindWeixin";
    public static String USER_INFO = BASE + "/api/Users/Info";
    public static String userInfoUrl = USER_INFO;
    public static String UPDATE_USER_INFO = USER_INFO;
    //修改电话
    public static String BIND_PHONE = BASE + "/api/Users/Info/Mobile";
    public static String CHECK_MOBILE = BIND_PHONE;
    //注销账号
    public static String LOGOUT = BASE + "/api/Users";
    public static String logoutUrl = LOGOUT;
    //上传文件
    public static String UPLOAD_IMAGE = BASE + "/api/Users/Imgs";
    public static String UPLOAD_IMAGE_URL = UPLOAD_IMAGE;
    //意见反馈
    public static String FEEDBACK_URL = BASE + "/api/Users/Advices";
    //邀请码
    public static String INVITE_CODE = BASE + "/api/Users/PromoteInfo";
    public static String BIND_INVITE_CODE = BASE + "/api/Users/Promotion";
    public static String INVITE_SHARE_PAGE = BASE + "/source/portal/app_myshare.aspx?cid=566&uid=";
    //积分任务
    public static String QUEST_POINTS = BASE + "/api/users/completed-quests";
    //上传推送ID
    public static String REGISTRATION_ID = BASE + "/api/users/client-info";
    public static String DEVICE_REGISTER = REGISTRATION_ID;
    //问政绑定信息
    public static String POLITICAL_BIND_INFO = BASE + "/api/Users/Political";

    //获取网站配置
    public static String configUrl = BASE + "/api/config";
    //版本更新
    public static String UPDATE = BASE + "/api/app/update";
    public static String jsUrl1 = BASE + "/AppBridge/AppBridge.js";
    public static String jsUrl2 = BASE + "/AppBridge/TianMuCloudPlatform.js";
    public static String jsUrl3 = BASE + "/vconsole/dist/vconsole.min.js";
    //积分商城链接
    public static String marketUrl = BASE + "/score.html?appId=2";
    //用户协议
    public static String USER_AGREEMENT = BASE + "/source/portal/app_ashow.aspx?id=169524";
    public static String USER_AGREEMENT_URL = USER_AGREEMENT;
    public static String userAgreementUrl = USER_AGREEMENT;
    public static String serviceAgreementUrl = USER_AGREEMENT;
    //隐私政策
    public static String PRIVACY_POLICY = BASE + "/source/portal/app_ashow.aspx?id=169523";
    public static String PRIVACY_URL = PRIVACY_POLICY;
    public static String privacyUrl = PRIVACY_POLICY;
    public static String privacyPolicyUrl = PRIVACY_POLICY;
    //联系我们
    public static String contactUrl = BASE + "/source/portal/app_ashow.aspx?id=169522";

    // The app's local folders
    public static String IMAGE_DIR = Contast.tempPath;
    public static String PHOTO_DIR = IMAGE_DIR;
    public static String mediaPath = IMAGE_DIR;
    public static String SAVE_PATH = IMAGE_DIR;
    public static String downloadDir = IMAGE_DIR;
    public static String RECEIVE_PHOTO_PATH = IMAGE_DIR;

    /**
     * SHA-1 of the maker's signing certificate, in SignatureVerifier's form (AB:CD:...), which
     * MainActivity checks the installed package against.
     */
    public static String VERIFY = "YOUR_SIGNING_CERT_SHA1";
}
