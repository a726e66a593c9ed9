/*
 * Formats times for display: a timestamp string becomes its age in days, hours or minutes, and the
 * current date is written with Chinese year, month and day marks.
 */
package com.belvenor.util;

import android.annotation.SuppressLint;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {
	
	@SuppressLint("SimpleDateFormat") 
	public static String getCreateTime(String date) {
		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;
		// Keeps the text before the first dot and replaces T with a space, so a T-separated
		// timestamp with fractional seconds fits the pattern below.
		date = date.split("\\.")[0].replace("T", " ");
		// HH: 24-hour clock
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			java.util.Date createDate = myFmt.parse(date);

			long createtime = createDate.getTime();
			long currentTime = System.currentTimeMillis();
			long diff = currentTime - createtime;
			// Each unit is what is left after the larger ones: a diff of 90,061,000 ms gives day
			// 1, hour 1, min 1 and sec 1, so the result is "1天前".
			day = diff / (60 * 60 * 1000 * 24);
			hour = (diff / (60 * 60 * 1000) - day * 24);
			min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		} catch (ParseException e) {
			// If parsing fails, all units stay 0 and the result is "刚刚".
			e.printStackTrace();
		}
		if(day > 30){
			return day + "天前";
		}else if(day > 0){
			return day + "天前";
		}else if(day == 0 && hour!= 0){
			return hour + "小时前";
		}else if(hour == 0 && min != 0){
			return min + "分钟前";
		}else if(min == 0){
			return "刚刚";
		}else{
			return "30分钟前";
		}
	}
	
	@SuppressLint("SimpleDateFormat") 
	public static String currentTime(){
		SimpleDateFormat formatter = new SimpleDateFormat(

		"yyyy年MM月dd日");

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return formatter.format(curDate);
	}

}
