/*
 * Static helpers that turn millisecond timestamps, Date objects and date strings into one another,
 * and that render past times as relative Chinese labels. Each call builds its own SimpleDateFormat
 * or Calendar, so nothing is shared between calls except the second-based constants. Formatting
 * and parsing use the device's default locale and time zone.
 */
package com.elrovel.www.cf.help;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**获得当前时间*/
public class DateUtils {

    /**
     * Expects minute precision, for example "… 13:34". If parsing fails, the message is printed
     * and null is returned.
     */
    public static Date stringToDate(String dateString) {
        SimpleDateFormat sdf = null;
        Date dateValue = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");//1.先指定String的格式

            dateValue = sdf.parse(dateString);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return dateValue;
    }

    /**
     * Current time down to the second, in the same pattern that getTime and getFormatString parse.
     */
    public static String getLocalDate() {
        Date now = new Date(System.currentTimeMillis());// 时间戳转换成时间

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 转换成字符串

        String nowTime = dateFormat.format(now);

        return nowTime;
    }

    /** 获得每条动态的时间 */
    public static String getLongDate(long time) {
        // Formats a millisecond timestamp to minute precision.
        Date now = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 转换成字符串（将Date转换成字符串）
        String nowTime = dateFormat.format(now);
        return nowTime;
    }

    /** 获取时间戳 */
    public static String getLocalTime(){
        // Milliseconds since the epoch, as a decimal string.
        long time=System.currentTimeMillis();
        return time+"";
    }

    /**
     * Takes the text after the first space and keeps its first two colon-separated parts: "…
     * 13:34:56" gives "13:34". Input without a space or a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDate(String date) {
        String[] date1 = date.split(" ");
        String[] date2 = date1[1].split(":");
        String finalDate = date2[0] + ":" + date2[1];
        return finalDate;
    }

    /** 规则化时间 */
    public static String getTime(String dateStr){
        // The input must be in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            //获取时间
            date = format1.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String todySDF = "今天 HH:mm" ;
        String yesterDaySDF = "昨天 HH:mm" ;
        String otherSDF = "M月d日 HH:mm" ;
        SimpleDateFormat sfd = null ;

        Calendar dateCalendar = Calendar. getInstance();
        dateCalendar.setTime(date);
        Date now = new Date();
        Calendar targetCalendar = Calendar. getInstance();
        targetCalendar.setTime(now);
        //设置日历时间参数
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        //返回
        String time = "";
        //在当天以内，返回小时显示（今天13:34，昨天13:34，更早为M月d日 13:34）
        if (dateCalendar.after(targetCalendar)) {
            sfd = new SimpleDateFormat(todySDF);
            time = sfd.format(date);
        } else {
            //如果不是今天，判断下是否是昨天
            targetCalendar.add(Calendar.DATE , -1); //将当前日期减去一天
            if(dateCalendar.after(targetCalendar)){
                sfd = new SimpleDateFormat(yesterDaySDF);
                time = sfd.format(date);
            } else {
                sfd = new SimpleDateFormat(otherSDF);
                time = sfd.format(date);
            }
        }
        return time;
    }

    public static String getFormatString(String tdate) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        String str = "";
        try {
            date = format1.parse(tdate);
            // Only this month-and-day text is returned; an unparsable input leaves the initial ""
            // in place.
            SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日");
            str = format2.format(date);
            Date nowDate = new Date(System.currentTimeMillis());
            long temp = nowDate.getTime() - date.getTime();
            long days = temp / 1000 / 86400;
            long hours = temp / 1000 / 3600;
            long mins = temp % 3600000 / 1000 / 60;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }



    /**
     * Returns only the minutes part of the gap, not the total minutes. For example, 5,400,000 ms
     * gives hours 1 and mins 30, and the result is "30". The result is negative when dateTwo is
     * earlier.
     */
    public static String getMinSpace(long dateOne, long dateTwo) {
        Date date = null;
        Date date2 = null;
        //将毫秒时间戳转化成Date
        date = new Date(dateOne);
        date2 = new Date(dateTwo);
        long temp = date2.getTime() - date.getTime();
        long hours = temp / 1000 / 3600;
        long mins = temp % 3600000 / 1000 / 60;
        System.out.println("date2 与 date 相差" + hours + "小时" + mins + "分钟");
        return mins + "";
    }



    /**
     * Durations in seconds; a month is 30 days and ONE_YEAR is 360 days (360 × 86400 = 31104000).
     */
    private static final long ONE_MINUTE = 60;
    private static final long ONE_HOUR = 3600;
    private static final long ONE_DAY = 86400;
    private static final long ONE_MONTH = 2592000;
    private static final long ONE_YEAR = 31104000;

    /**
     * 根据时间戳显示时间
     */
    public static String getTimeIntervalSinceNow(long time) {
        String timeIntervalString = null;
        long nowTime = System.currentTimeMillis() ;
        // Elapsed seconds; a future time gives a negative value, which falls into "刚刚".
        long timeIntervalSinceNow = (nowTime - time)/1000;
        if(timeIntervalSinceNow < ONE_MINUTE) {
            timeIntervalString = "刚刚";
        } else if(timeIntervalSinceNow < ONE_HOUR) {
            timeIntervalString = timeIntervalSinceNow/ONE_MINUTE+"分钟前";
        } else if(timeIntervalSinceNow < ONE_DAY) {
            timeIntervalString = timeIntervalSinceNow / ONE_HOUR  +"小时前";
        } else if(timeIntervalSinceNow-ONE_DAY < ONE_DAY) {
            timeIntervalString = "昨天";
        } else if(timeIntervalSinceNow < ONE_MONTH) {
            timeIntervalString = timeIntervalSinceNow/ONE_DAY +"天前";
        } else if(timeIntervalSinceNow < 31536000L) {
            timeIntervalString = timeIntervalSinceNow/ONE_MONTH +"个月前";
        } else {
            timeIntervalString = timeIntervalSinceNow/31536000L + "年前";
        }
        return  timeIntervalString;
    }


    /**
     * 从今天开始
     *
     * @param date 创建日期
     * @return string
     */

    public static String fromToday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Works in whole seconds; each branch's upper bound is inclusive.
        long injectTime = date.getTime() / 1000;
        long todayTime = new Date().getTime() / 1000;
        long between = todayTime - injectTime;
        StringBuffer sBuffer = new StringBuffer();
        if (between <= ONE_HOUR) {
            sBuffer.append((between / ONE_MINUTE) + "分钟前");
        } else if (between <= ONE_DAY) {
            // Hours, then the leftover minutes: 5000 s gives 1小时 and (5000 % 3600) / 60 = 23分钟前.
            sBuffer.append((between / ONE_HOUR) + "小时")
                    .append(between % ONE_HOUR / ONE_MINUTE + "分钟前");
        } else if (between <= 2 * ONE_DAY) {
            // The second and third day show the clock time of the date itself, taken from cal, not
            // the elapsed time.
            sBuffer.append("昨天").append(cal.get(Calendar.HOUR_OF_DAY))
                    .append("点").append(cal.get(Calendar.MINUTE)).append("分");
        } else if (between <= 3 * ONE_DAY) {
            sBuffer.append("前天").append(cal.get(Calendar.HOUR_OF_DAY))
                    .append("点").append(cal.get(Calendar.MINUTE)).append("分");
        } else if (between <= 30 * ONE_DAY) {
            sBuffer.append(between / ONE_DAY).append("天前")
                    .append(cal.get(Calendar.HOUR_OF_DAY)).append("点")
                    .append(cal.get(Calendar.MINUTE)).append("分");
        } else if (between <= 12 * 30 * ONE_DAY) {
            sBuffer.append(between / ONE_MONTH).append("个月")
                    .append(between % ONE_MONTH / ONE_DAY).append("天前")
                    .append(cal.get(Calendar.HOUR_OF_DAY)).append("点")
                    .append(cal.get(Calendar.MINUTE)).append("分");
        } else {
            // Calendar.MONTH counts from 0, hence +1. Years here are 360-day ONE_YEAR units.
            sBuffer.append(between / ONE_YEAR).append("年前").append(cal.get(Calendar.MONTH) +1)
                    .append("月").append(cal.get(Calendar.DATE)).append("日");
        }
        return sBuffer.toString();
    }



}
