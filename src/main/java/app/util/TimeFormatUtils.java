/*
 * Formats dates for display in the device time zone. formatDate applies a SimpleDateFormat
 * pattern. formatRelativeTime compares a date with now and picks a label: "刚刚" within a minute on
 * the same day, the time for the rest of today, then 昨天, 前天, a weekday name within seven days, and
 * month and day otherwise.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeFormatUtils {

  /**
   * An invalid pattern or a null date yields "" instead of an exception.
   */
  public static String formatDate(Date date,String pattern) {
    String formatString = "";
    try {
      SimpleDateFormat fmt = new SimpleDateFormat(pattern);
      fmt.setTimeZone(TimeZone.getDefault());
      formatString = fmt.format(date);
    }catch (Exception e){

    }
    return formatString;
  }

  public static String formatRelativeTime(Date odate,boolean bHhmm) {
    String sTimeString = "";

    try {
      Date ndate = new Date();
      GregorianCalendar nGc = new GregorianCalendar();//获取当前时间
      nGc.setTime(ndate);
      int nYear = nGc.get(Calendar.YEAR);
      int nMonth = nGc.get(Calendar.MONTH) + 1;
      int nDay = nGc.get(Calendar.DAY_OF_MONTH);

      GregorianCalendar oGc = new GregorianCalendar();//获取传入时间
      oGc.setTime(odate);
      int oYear = oGc.get(Calendar.YEAR);
      int oMonth = oGc.get(Calendar.MONTH) + 1;
      int oDay = oGc.get(Calendar.DAY_OF_MONTH);

      String sHHmm = "";
      if (bHhmm) {
        sHHmm = " " + formatDate(odate,"HH:mm");
      }


      if (nYear == oYear) {
        long tempInterval = nGc.getTimeInMillis() - oGc.getTimeInMillis();

        //同一天的时间.
        if ((nMonth == oMonth) && (nDay == oDay)) {
          // 3600 * 1000 / 60 is 60000 ms, so 30 seconds ago gives "刚刚" and 5 minutes ago gives
          // "HH:mm"; bHhmm has no effect on same-day times.
          if (tempInterval < 3600 * 1000 / 60) {
            sTimeString = "刚刚";
          } else {
            sTimeString = formatDate(odate,"HH:mm");
          }

        } else {
            GregorianCalendar yesGC = new GregorianCalendar();//获取当前时间的昨天时间
            yesGC.add(Calendar.DATE, -1);

            GregorianCalendar pyesGC = new GregorianCalendar();//获取当前时间的前天时间
            pyesGC.add(Calendar.DATE, -2);


            if ((oMonth == (yesGC.get(Calendar.MONTH) + 1)) && (oDay == yesGC.get(Calendar.DAY_OF_MONTH))) {
              sTimeString = "昨天" + sHHmm;
            } else if ((oMonth == (pyesGC.get(Calendar.MONTH)+1)) && (oDay == pyesGC.get(Calendar.DAY_OF_MONTH))) {
              sTimeString = "前天" + sHHmm;
            } else if ( (tempInterval / 3600000) < 24*7) {
              String week_day_string_value[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
              sTimeString =  week_day_string_value[oGc.get(Calendar.DAY_OF_WEEK) - 1] + sHHmm;
            }else{
              sTimeString = formatDate(odate,"M月d日") + sHHmm;
            }
        }
      } else {
        // A date from another calendar year always uses the month-and-day form, even when it was
        // yesterday.
        sTimeString = formatDate(odate,"M月d日") + sHHmm;
      }
    } catch (Exception e) {
      sTimeString="";
      System.err.println("【DEBUG-getTimeStringAutoShort】计算出错："+e.getMessage()+" 【NO】");
    }

    return sTimeString;
  }
};
