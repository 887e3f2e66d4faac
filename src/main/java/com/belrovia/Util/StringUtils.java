/*
 * Static helpers that turn raw values into display text: image paths built from an id or an
 * existing URL, relative times, birthdays and ages from Unix seconds, and kilometre and money
 * strings with a yuan-to-万 conversion. The methods keep no shared state and each formatter builds
 * its own format object per call; one method sorts the caller's string array in place.
 */
package com.belrovia.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {



	/**
	 * 同城照片截取
	 * @param thumb
	 * @param num
	 * @return
	 */
	public static String getImgUrl(String thumb, String num) {

		// Everything up to and including the last slash is kept; with no slash, lastIndexOf gives
		// -1, so the prefix is empty and the whole input is the name.
		String _thumb = thumb
				.substring(0, thumb.lastIndexOf("/") + 1);

		String _name = thumb.substring(thumb.lastIndexOf("/") + 1,
				thumb.length());

		// For example "a/b/c.jpg" with num "200" gives "a/b/200_c.jpg".
		_name = num + "_" + _name;

		String allSite = _thumb + _name;

		return allSite;
	}
	/**
	 * Format timeStamp
	 * 时间格式化
	 * @param currentTime
	 * @param addTime
	 * @return
	 */
	public static String formatTime(long currentTime, long addTime) {
		String time;
		// currentTime is in milliseconds and addTime in seconds, so min holds elapsed seconds; a
		// 7,200,000 ms gap gives 7200, shown as "2小时前".
		long min = (currentTime - addTime*1000) / 1000;
		if (min < 60) {
			time = "刚刚";
		} else if (min < 60 * 60) {
			time = min / 60 + "分钟前";
		} else if (min < 60 * 60 * 24) {
			time = min / 3600 + "小时前";
		} else if (min < 60 * 60 * 24 * 2) {
			// "昨天" and "前天" cover 24–48 and 48–72 elapsed hours, not calendar days.
			time = "昨天";
		} else if (min < 60 * 60 * 24 * 3) {
			time = "前天";
		} else {
			time = min / (60 * 60 * 24) + "天前";
		}
		return time;
	}
	/**
	 * 格式化用户生日
	 * @param userBirthday
	 * @return
	 */
	public static String formatBirthday(String userBirthday) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		Date d;
		String time = "";
		try {
			  // Input is Unix seconds as text; a null or non-numeric string makes Long.valueOf
			  // throw, and "" is returned.
			  d = new Date(Long.valueOf(userBirthday) * 1000L);
		} catch (Exception e) {
			return time;
		}
		time = sdf.format(d);
		return time;
	}

	/**
	 * 根据生日计算年龄
	 * @param userBirthday
	 * @return
	 */
	public static String getAgeByBirthday(String userBirthday) {
		long unixTime;
		String age = "";
		Date birthDay;
		try {
			unixTime = Long.valueOf(userBirthday) * 1000;
		    birthDay = new Date(unixTime);

		} catch (Exception e) {
			return age;
		}

		Calendar cal = Calendar.getInstance();
		// 出生日期晚于当前时间，无法计算
		if (cal.getTime().before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) ;
		int dayNow = cal.get(Calendar.DATE);
		cal.setTime(birthDay);

		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth =cal.get(Calendar.MONTH) ;
		int dayBirth = cal.get(Calendar.DATE);

		// The age is the current year minus the birth year, so a birth 34 calendar years back
		// gives "34".
		int BirthAge = yearNow - yearBirth;
		age = String.valueOf(BirthAge);
		return age;
	}
	public static String getUserPhotoAddress(String id){
		String str=id;
		String idurl ="";
		if (id!=null&&!id.equals("")) {
			// The path is the first two characters, the next two, then the full id, so "123456"
			// gives "12/34/123456.jpg"; a non-empty id shorter than four characters makes
			// substring throw.
			idurl = str.substring(0, 2);
			String idurl2 = str.substring(2, 4);
			idurl=idurl+"/"+idurl2+"/"+id+".jpg";

		}
		return idurl;
	}
	public static String getEnterprisePhotoAddress(String id){
		String str=id;
		String idurl ="";
		if (id!=null) {
			

		}
		idurl = str.substring(0, 2);
		String idurl2 = str.substring(2, 4);
		idurl=idurl+"/"+idurl2+"/"+id+"_logo.jpg";
		return idurl;
	}
	public static String strCompareTo(String[] numb,String token){
		int  len=numb.length;
		String temp;
		// Bubble sort: each pass swaps adjacent elements out of compareTo order, leaving numb
		// ascending in place.
		for(int i=1;i<=len;i++){
			for(int j=len-1;j>=1;j--){
				if(numb[j].compareTo(numb[j-1])<0){
					temp=numb[j];
					numb[j]=numb[j-1];
					numb[j-1]=temp;
				}
			}
		}
		String allString="";
		for(int k=1;k<=numb.length;k++){
			if(k==numb.length){
				allString=allString+"=value"+"kkkllklk";
			}
		}
		return null;
	}
	private static final double EARTH_RADIUS = 6371.004;// 地球半径
	private static final double Pi=3.14;
	
	public static String mTokm(int distance){
		String kmdistance = "";
		DecimalFormat df = new DecimalFormat("######0.00");
		// For example 1500 metres gives "1.50".
		double dis = distance/1000.0;
		kmdistance = df.format(dis);
		return kmdistance;		
	}
	
	public static String doubleFormat(double money){
		String kmdistance = "";
		DecimalFormat df = new DecimalFormat("#############0.00"); 
		kmdistance = df.format(money);
		return kmdistance;		
	}
    
	/**
	 * 单位转换，元转成万元，特殊显示
	 * 
	 * */
	public static String formatMoney(int value) {
		String vStr;
		// Branches go by the lowest non-zero digit: whole ten-thousands first, so 30000 gives "3万"
		// and 0 gives "0万".
		if (value % 10000 == 0) {
			vStr = value / 10000 + "万";
		} else if (value % 1000 == 0 && value % 10000 != 0) {
			// Whole thousands: 12000 gives "1.2万", 5000 gives "0.5万".
			if(value>10000)
				vStr = String.valueOf(value/10000) + "." + value%10000/1000 + "万";
			else
				vStr = "0."+value/1000+"万";
		} else if (value % 100 == 0 && value % 1000 != 0 && value % 10000 != 0) {
			// Whole hundreds are padded to two digits before the point goes in: 12300 gives
			// "1.23万", 500 gives "05", then "0.05万".
			vStr = String.format("%02d", value / 100);
			if(value>10000)
				vStr = new StringBuilder(vStr).insert(vStr.length()-2, '.').toString() + "万";
			else
				vStr = "0." + vStr + "万";
		}else{
			// Other values drop the units digit, pad to three digits and round to two decimals:
			// 12345 gives "1.234", then "1.23万"; 12 gives "001", "0.001", then "0.00万".
			vStr = String.format("%03d", value / 10);
			if(value>10000)
				vStr = new StringBuilder(vStr).insert(vStr.length()-3, '.').toString();
				else
					vStr = "0."+vStr;
			double f = Double.parseDouble(vStr);
			vStr = String.format("%.2f", f) + "万";
		}

		return vStr;
	}

	
	

	
	
}
