/*
 * Builds analytics events as JSON objects of key–value pairs and hands them to the GsManager SDK.
 * Each public log method pairs a fixed event id with two parallel arrays: keys from AnalyticsKeys,
 * and values drawn from app string resources and the caller's arguments. It passes them to
 * logEvent, logEventWithResIds or logTimedEvent, which build the object and send it. Timed events
 * come in pairs: a begin method starts timing an id through beginEvent, and the matching log
 * method ends it through logTimedEvent with the same id, for APS0007, APS0010 and APS0021.
 * logNavClickEvent also drives the APS0021 timing itself.
 */
package app.util;

import com.getui.gs.sdk.GsManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.analytics.AnalyticsKeys;

import net.prinelin.www.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

  /**
   * This is the only event here whose value is a resource id rather than a string;
   * logEventWithResIds resolves 2131820622 to its text when the event is sent.
   */
  public static void logStartupEvent() {
    logEventWithResIds("AS0000", new String[]{AnalyticsKeys.eventName}, new int[]
        {2131820622});
  }

  /**
   * Carries no caller data: eventName and pageType both come from string resources, and the call
   * closes the SDK timing rather than logging a standalone event.
   */
  public static void logServiceDurationEvent() {
    // Ends the timing begun by beginServiceDurationEvent; both must use "APS0007".
    logTimedEvent("APS0007"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType}
        , new String[]{App.getInstance().getString(2131820604), App.getInstance().getString(2131820702)}
    );
  }

  public static void beginServiceDurationEvent() {
    beginEvent("APS0007");
  }

  /**
   * Each nav click first closes one channel timing or opens a new one, then records the click as
   * event 10001, with action sent as both eventAction and pageType.
   */
  public static void logNavClickEvent(String action) {
    // Any action other than the one equal to this string resource ends APS0021 with the channel
    // from AppPrefs.getCurrentChannel(); the matching action begins APS0021 instead. A null action
    // throws NullPointerException here, before anything is sent.
    if (!(action.equals(App.getInstance().getString(2131820666)))) {
      logChannelDurationEvent(AppPrefs.getCurrentChannel());
    } else {
      AnalyticsTracker.beginChannelDurationEvent();
    }
    logEvent("10001"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.eventAction, AnalyticsKeys.pageType}
        , new String[]{App.getInstance().getString(2131820671),
        action, action}
    );
  }

  /**
   * Values line up with keys by position: the two resource strings fill eventName and pageType,
   * and the seven arguments fill the rest in the order declared. percent is the only field sent as
   * a number, e.g. "42.5" goes out as 42.5.
   */
  public static void logReadDurationEvent(String selfObjectId,
                            String channelClassId,
                            String channelClassName,
                            String objName,
                            String eventLinkUrl,
                            String objectType,
                            String percent) {
    // Ends the timing begun by beginReadDurationEvent. percent must parse as a double, or nothing is sent.
    logTimedEvent("APS0010"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType, AnalyticsKeys.selfObjectId,
            AnalyticsKeys.eventChannelClassId, AnalyticsKeys.eventChannelClassName,
            AnalyticsKeys.eventObjectName, AnalyticsKeys.eventLinkUrl, AnalyticsKeys.eventObjectType,
            AnalyticsKeys.eventPagePercent}
        , new String[]{App.getInstance().getString(2131820603),
            App.getInstance().getString(2131820668),
            selfObjectId, channelClassId, channelClassName, objName, eventLinkUrl, objectType, percent}
    );
  }

  public static void beginReadDurationEvent() {
    beginEvent("APS0010");
  }

  /**
   * Uses the same id, A0021, as logContentEvent; the two differ only in the eventName resource,
   * and this one carries no object fields.
   */
  public static void logCommentLikeEvent() {
    logEvent("A0021"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType}
        , new String[]{App.getInstance().getString(2131820681), App.getInstance().getString(2131820593)}
    );
  }

  /**
   * Seven keys and seven values, with no eventLinkUrl, unlike the detail, search, share and
   * content events.
   */
  public static void logNewsClickEvent(String selfObjectId,
                              String channelClassId,
                              String channelClassName,
                              String objName,
                              String objectType) {
    logEvent("20002"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType, AnalyticsKeys.selfObjectId,
            AnalyticsKeys.eventChannelClassId, AnalyticsKeys.eventChannelClassName,
            AnalyticsKeys.eventObjectName, AnalyticsKeys.eventObjectType}
        , new String[]{App.getInstance().getString(2131820667),
            App.getInstance().getString(2131820666),
            selfObjectId, channelClassId, channelClassName, objName, objectType}
    );

  }

  /**
   * logDetailEvent, logSearchEvent, logShareEvent and logContentEvent share this eight-field
   * layout and differ only in event id and eventName resource.
   */
  public static void logDetailEvent(String selfObjectId,
                               String channelClassId,
                               String channelClassName,
                               String objName,
                               String eventLinkUrl,
                               String objectType) {
    logEvent("A0124"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType, AnalyticsKeys.selfObjectId,
            AnalyticsKeys.eventChannelClassId, AnalyticsKeys.eventChannelClassName,
            AnalyticsKeys.eventObjectName, AnalyticsKeys.eventLinkUrl, AnalyticsKeys.eventObjectType}
        , new String[]{App.getInstance().getString(2131820582),
            App.getInstance().getString(2131820668),
            selfObjectId, channelClassId, channelClassName, objName, eventLinkUrl, objectType}
    );
  }

  /**
   * topicId is sent under eventObjectId and content under eventObjectName; eventName, eventAction
   * and pageType all come from string resources.
   */
  public static void logMessageEvent(String topicId,
                                String selfObjectId,
                                String content,    // 消息的内容
                                String objectType) {   // 内容的类型
    logEvent("40001"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.eventAction, AnalyticsKeys.pageType,
            AnalyticsKeys.eventObjectId, AnalyticsKeys.selfObjectId, AnalyticsKeys.eventObjectName, AnalyticsKeys.eventObjectType}
        , new String[]{App.getInstance().getString(2131820687),
            App.getInstance().getString(2131820688),
            App.getInstance().getString(2131820670),
            topicId,
            selfObjectId,
            content,
            objectType
        }
    );

  }

  public static void logSearchEvent(String selfObjectId,
                               String channelClassId,
                               String channelClassName,
                               String objName,
                               String eventLinkUrl,
                               String objectType) {
    logEvent("A0024"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType, AnalyticsKeys.selfObjectId,
            AnalyticsKeys.eventChannelClassId, AnalyticsKeys.eventChannelClassName,
            AnalyticsKeys.eventObjectName, AnalyticsKeys.eventLinkUrl, AnalyticsKeys.eventObjectType}
        , new String[]{App.getInstance().getString(2131820592),
            App.getInstance().getString(2131820668),
            selfObjectId,
            channelClassId,
            channelClassName,
            objName,
            eventLinkUrl,
            objectType
        }
    );

  }

  public static void logShareEvent(String selfObjectId,
                              String channelClassId,
                              String channelClassName,
                              String objName,
                              String eventLinkUrl,
                              String objectType) {
    logEvent("A0023"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType, AnalyticsKeys.selfObjectId,
            AnalyticsKeys.eventChannelClassId, AnalyticsKeys.eventChannelClassName,
            AnalyticsKeys.eventObjectName, AnalyticsKeys.eventLinkUrl, AnalyticsKeys.eventObjectType}
        , new String[]{App.getInstance().getString(2131820571),
            App.getInstance().getString(2131820668),
            selfObjectId, channelClassId, channelClassName, objName, eventLinkUrl, objectType}
    );
  }

  /**
   * platform selects the eventName and eventAction strings; apart from the added eventAction, the
   * event matches the share layout.
   */
  public static void logShareMediaEvent(SHARE_MEDIA platform,
                                        String selfObjectId,
                                        String channelClassId,
                                        String channelClassName,
                                        String objName,
                                        String eventLinkUrl,
                                        String objectType) {
    // The WEIXIN strings are set first as defaults, so a null platform, or any SHARE_MEDIA value
    // other than the four checked, is logged with the WEIXIN strings.
    String action = App.getInstance().getString(2131820737);
    String platName = App.getInstance().getString(2131820706);
    if (platform == SHARE_MEDIA.WEIXIN) {
      action = App.getInstance().getString(2131820737);
      platName = App.getInstance().getString(2131820706);
    } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
      action = App.getInstance().getString(2131820738);
      platName = App.getInstance().getString(2131820707);
    } else if (platform == SHARE_MEDIA.QQ) {
      action = App.getInstance().getString(2131820689);
      platName = App.getInstance().getString(2131820705);
    } else if (platform == SHARE_MEDIA.DINGTALK){
      action = App.getInstance().getString(2131820598);
      platName = App.getInstance().getString(2131820704);
    }
    // platName fills eventName, so the name varies by platform while the id stays A0022.
    logEvent("A0022"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.eventAction, AnalyticsKeys.pageType, AnalyticsKeys.selfObjectId,
            AnalyticsKeys.eventChannelClassId, AnalyticsKeys.eventChannelClassName,
            AnalyticsKeys.eventObjectName, AnalyticsKeys.eventLinkUrl, AnalyticsKeys.eventObjectType}
        , new String[]{platName, action, App.getInstance().getString(2131820668),
            selfObjectId, channelClassId, channelClassName, objName, eventLinkUrl, objectType}
    );
  }

  /**
   * logNavClickEvent calls this with the current channel from AppPrefs as action, closing the
   * timing for the channel being left.
   */
  public static void logChannelDurationEvent(String action) {
    // Ends the timing begun by beginChannelDurationEvent; eventObjectType is always "C90".
    logTimedEvent("APS0021"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.eventAction, AnalyticsKeys.pageType,
            AnalyticsKeys.eventObjectType}
        , new String[]{App.getInstance().getString(2131820602), action,
            App.getInstance().getString(2131820666), "C90"}
    );
  }

  public static void beginChannelDurationEvent() {
    beginEvent("APS0021");
  }

  public static void logSearchClickEvent(String searchWord) {
    // searchWord goes under the eventSearchWord key.
    logEvent("A0013", new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType, AnalyticsKeys.eventSearchWord}, new String[]{App.getInstance().getString(2131820589), App.getInstance().getString(2131820666), searchWord});
  }

  /**
   * serviceId is sent as its decimal string, e.g. 12 becomes "12", whereas the percent in
   * logTimedEvent is sent as a number.
   */
  public static void logServiceClickEvent(int serviceId, String serviceName) {
    logEvent("30001"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType, AnalyticsKeys.serviceId, AnalyticsKeys.serviceName}
        , new String[]{App.getInstance().getString(2131820590), App.getInstance().getString(2131820703), serviceId + "", serviceName}
    );
  }

  /**
   * 事件值为字符串资源
   */
  public static void logEventWithResIds(String eventId,
                                        String[] keys,
                                        int[] resIds) {
    // keys and resIds must have equal length; on a mismatch nothing is built or sent, and no error
    // is raised.
    if (keys.length == resIds.length) {
      final JSONObject object = new JSONObject();
      for(int i = 0;i<keys.length;i++){
        try {
          // A pair whose put throws JSONException is printed and skipped, and the event is still
          // sent with the remaining pairs.
          object.put(keys[i],App.getInstance().getString(resIds[i]));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      GsManager.getInstance().onEvent(eventId,object);
    }
  }

  /**
   * Follows the same build-and-send steps as logEventWithResIds, but with ready string values. In
   * Android's org.json a null value removes the key, so a null argument leaves that field out of
   * the event.
   */
  public static void logEvent(String eventId,
                              String[] keys,
                              String[] values) {
    if (keys.length == values.length) {
      final JSONObject object = new JSONObject();
      for(int i = 0;i<keys.length;i++){
        try {
          object.put(keys[i],values[i]);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      GsManager.getInstance().onEvent(eventId,object);
    }
  }

  /**
   * 结束计时事件, 百分比字段按数值上报
   */
  public static void logTimedEvent(String eventId,
                                   String[] keys,
                                   String[] values) {
    // Ends the timing that beginEvent started for the same eventId, through onEndEvent, instead of
    // logging a plain event.
    if (keys.length == values.length) {
      final JSONObject object = new JSONObject();
      for(int i = 0;i<keys.length;i++){
        try {
          // Only eventPagePercent is parsed. "NaN" parses, but put rejects a NaN double with
          // JSONException, so that one field is dropped and the event still goes out.
          if(!keys[i].equals(AnalyticsKeys.eventPagePercent))
            object.put(keys[i],values[i]);
          else
            object.put(keys[i],Double.parseDouble(values[i]));
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
      GsManager.getInstance().onEndEvent(eventId,object);
    }
  }

  /**
   * Starts SDK timing for eventId; the duration is closed when logTimedEvent is called with the
   * same id.
   */
  public static void beginEvent(final String eventId) {
    GsManager.getInstance().onBeginEvent(eventId);
  }

  /**
   * Sends A0021 like logCommentLikeEvent, but with a different eventName resource and the full set
   * of article fields.
   */
  public static void logContentEvent(String selfObjectId,
                                     String channelClassId,
                                     String channelClassName,
                                     String objName,
                                     String eventLinkUrl,
                                     String objectType) {
    logEvent("A0021"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.pageType, AnalyticsKeys.selfObjectId,
            AnalyticsKeys.eventChannelClassId, AnalyticsKeys.eventChannelClassName,
            AnalyticsKeys.eventObjectName, AnalyticsKeys.eventLinkUrl, AnalyticsKeys.eventObjectType}
        , new String[]{App.getInstance().getString(2131820682),
            App.getInstance().getString(2131820668),
            selfObjectId, channelClassId, channelClassName, objName, eventLinkUrl, objectType}
    );
  }

  /**
   * Event 20001 records a channel switch; its pageType uses the same resource as the channel
   * timing and the nav-click comparison.
   */
  public static void logChannelChangeEvent(String channel) {
    // channel is sent as eventAction.
    logEvent("20001"
        , new String[]{AnalyticsKeys.eventName, AnalyticsKeys.eventAction, AnalyticsKeys.pageType}
        , new String[]{App.getInstance().getString(2131820583), channel, App.getInstance().getString(2131820666)}
    );
  }

}
