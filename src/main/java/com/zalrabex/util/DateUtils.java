/*
 * Turns a date string with epoch milliseconds between "(" and "+" into relative text.
 */
package com.zalrabex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	
	public static String getDateDruing(String dateStr){
		String strReturn="";
		try {
			long strDate=Long.parseLong(dateStr.substring(dateStr.indexOf("(")+1, dateStr.indexOf("+")));
			long timeNow=System.currentTimeMillis();
			long timeFly=(timeNow-strDate)/1000;
			
			// Elapsed seconds pick the unit: up to 60 is just now, then minutes, hours, days up to
			// a week, then month and day; 150 s gives 2 minutes. Any parse failure returns an
			// empty string.
			if(timeFly<=60)
				strReturn="刚刚";
			else if(timeFly<=3600)
				strReturn=(timeFly/60)+"分钟前";
			else if(timeFly<=86400)
				strReturn=(timeFly/3600)+"小时前";
			else if(timeFly<=604800)
				strReturn=(timeFly/86400)+"天前";
			else{
				Date date =new Date(strDate);
				SimpleDateFormat formater=new SimpleDateFormat("MM月dd日");
				strReturn=formater.format(date);
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		return strReturn;
	}
}
