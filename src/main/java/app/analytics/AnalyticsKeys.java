/*
 * Holds the string keys that label analytics event fields: event name, action and page type,
 * object and channel-class ids and names, link URL, object type, page percent, search word, and
 * service id and name. Each value spells its own key in upper camel case.
 */
package app.analytics;

public class AnalyticsKeys {
	public static String eventName = "EventName";
	public static String eventAction = "EventAction";
	public static String pageType = "PageType";

	public static String eventObjectId = "EventObjectId";
	public static String selfObjectId = "SelfObjectId";
	public static String eventChannelClassId = "EventChannelClassId";
	public static String eventChannelClassName = "EventChannelClassName";
    public static String eventObjectName = "EventObjectName";

	public static String eventLinkUrl = "EventLinkUrl";
	public static String eventObjectType = "EventObjectType";

	public static String eventPagePercent = "EventPagePercent";
	public static String eventSearchWord = "EventSearchWord";

	public static String serviceId = "ServiceId";
	public static String serviceName = "ServiceName";
}
