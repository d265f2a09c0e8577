/*
 * Holds the app's endpoint addresses and page links as public static strings, grouped by feature:
 * accounts and login, favourites, uploads, community posts and reports, topics, comments,
 * invitations, sharing, legal pages, injected scripts and the points mall. Most API entries are
 * built by appending a path to baseUrl when the class is initialised. A few pages and scripts live
 * on other hosts and are written out in full. The share link also appends App.appType at
 * initialisation, and the two comment entries end with a trailing slash. None of the fields are
 * final, so any of them can be reassigned.
 */
package net.prinelin.www.utils;

import android.os.Environment;

import net.prinelin.www.app.App;

public class Contast {
    /**
     * Computed once at class load from the external storage root plus the app folder; later
     * changes to storage are not picked up.
     */
    public static String tempPath=Environment.getExternalStorageDirectory()+"/NewsApp/";

    /**
     * Fields built from baseUrl copy its value during static initialisation, so assigning a new
     * baseUrl at runtime leaves them pointing at the old host.
     */
    public static String baseUrl = "https://api.news-portal.example";
    /**
     * Not derived from baseUrl: a separate host over plain http.
     */
    public static String messageUrl= "http://channel.news-portal.example/source/portal/app_msg.aspx";

    //分类列表
    public static String articleClasses = baseUrl + "/api/articles/classes";

    //文章列表
    public static String articleList = baseUrl + "/api/articles";

    /**
     *登录相关
     */
    public static String sendCode = baseUrl + "/api/Users/SendCode";
    public static String login = baseUrl + "/api/Users/RegisterOrLogin";
    //微信登录
    public static String loginWithWechat=baseUrl + "/api/Users/LoginFromWeixin";

    //微信登录
    public static String loginWithWechat2=baseUrl + "/api/Users/LoginFromWeixinV2";
    public static String bindhWechat=baseUrl + "/api/Users/BindWeixin";
    public static String getUserInfo = baseUrl + "/api/Users/Info";
    public static String getActivities=baseUrl + "/api/Users/Activities";

    /**
     * Same address as getCollectionOrPrise; both point to the favourites path.
     */
    public static String collectionOrPrise = baseUrl + "/api/Users/FavArticles";
    public static String refreshToken = baseUrl + "/api/Users/RefreshToken";


    //投稿 收藏 点赞
    public static String getCollectionOrPrise=baseUrl + "/api/Users/FavArticles";

    //上传文件
    public static String uploadImage=baseUrl+"/api/Users/Imgs";
    //  意见反馈
    public static String commitAdvices=baseUrl+"/api/Users/Advices";


    //圈子
    //发布帖子
    public static String postPublish=baseUrl+"/api/user-blogs";

    //举报帖子
    public static String reportDynamic=baseUrl+"/api/user-blog-complaints";
    //发布帖子媒体资源
    public static String postPublishMedia=baseUrl+"/api/user-blog-mediae";
    //获取话题
       public static String dynamicTopic="https://img.news-portal.example/appsetting.2.json";

    //点赞圈子
    public static String likeDynamic=baseUrl+"/api/users/liked-user-blogs";

    //获取头条话题标签
    public static String getTopics=baseUrl+"/api/Articles/Topics";
    //修改喜好
    public static String editFavClasses=baseUrl+"/api/Users/FavClasses";

    //发现
    public static String find=baseUrl+"/api/Articles/Discovery";

    //地区列表
    public static String lcoationList=baseUrl+"/api/articles/Areas";


    //获取网站配置
    public static String config=baseUrl+"/api/config";

    //添加评论 PostComment
    public static String addComment=baseUrl+"/api/articles/";
    //为评论点赞 PriseComment
    public static String priseComment=baseUrl+"/api/articles/";
    //查询每个评论
    public static String getCommentList=baseUrl+"/api/Users/comments";

    //获取邀请码
    public static String getInviteCode = baseUrl + "/api/Users/PromoteInfo";

    //"分享出去的文章地址
    public static String shareUrl = "https://cms.news-portal.example/source/portal/app_share.aspx?app="+App.appType+"&blog=";
    //邀请码
    public static String inviteCode = "https://cms.news-portal.example/source/portal/app_myshare.aspx?cid=566&uid=";
    //提交邀请码
    public static String postIds = baseUrl + "/api/Users/Promotion";
    //分享图片
    public static String downloadUrlImage = "https://cms.news-portal.example/images/lw_microqr.png";
    //分享链接
    public static String downloadUrl = "https://www.news-app.example/app/app-release.apk";
    //上传推送ID
    public static String uploadRegID = baseUrl + "/api/users/client-info";
    //修改电话
    public static String changeMobile = baseUrl + "/api/Users/Info/Mobile";
    //注销账号
    public static String deleteUser = baseUrl + "/api/Users";

    //"用户协议"
    public static String user_pro = "https://cms.news-portal.example/source/portal/app_ashow.aspx?id=169524";
    //"隐私政策"
    public static String private_url ="https://cms.news-portal.example/source/portal/app_ashow.aspx?id=169523";

    //js_link1
    public static String js_link1 = "https://cms.news-portal.example/AppBridge/AppBridge.js";
    //js_link2
    public static String js_link2 = "https://cms.news-portal.example/AppBridge/TianMuCloudPlatform.js";
    //js_link3
    public static String js_link3 = "https://unpkg.com/vconsole/dist/vconsole.min.js";
    //数字分金融
    public static String digitalLink = "http://finance.news-app.example";
    //联系我们
    public static String connectUs = "https://cms.news-portal.example/source/portal/app_ashow.aspx?id=169522";
    //积分商城链接
    public static String scordMallLink = "http://points.mall-portal.example/score.html?appId=2";
    //连跳积分任务
    public static String scordPost = baseUrl + "/api/users/completed-quests";
}
