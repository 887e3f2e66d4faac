/*
 * Static helpers for yyyy-MM-dd date strings, properties files, blocking HTTP downloads, creating
 * directories and changing their permissions, and a regex e-mail check. Most methods catch every
 * exception and print it. They then return a fallback: true, null, false or an empty string,
 * depending on the method. Callers must test that value, because no exception reaches them.
 */
package com.belrovia.Util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonUtil {
	public static Context context1;

	/**
	 * Returns true only when the front date is strictly after the other, so equal days give false.
	 * An empty afterStrDate skips the comparison and returns true. A parse failure or null
	 * argument is caught and also returns true.
	 */
	public static boolean compTwoStrDate(String frontStrDate, String afterStrDate) {
		System.out.println(afterStrDate);
		boolean isFrontGreatAfter = true;
		try {
			if (!"".equals(afterStrDate)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date frontDate = sdf.parse(frontStrDate.trim());
				Date afterDate = sdf.parse(afterStrDate.trim());
				isFrontGreatAfter = frontDate.after(afterDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFrontGreatAfter;
	}

	/**
	 * Formats to yyyy-MM-dd. Any exception during formatting is printed and leaves the result
	 * null.
	 */
	public static String getStrByDate(Date d1) {
		String retStr = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			retStr = sdf.format(d1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * Parses d1 as yyyy-MM-dd, shifts it by addDayNum days and formats it back in the same
	 * pattern. A negative count moves backwards, and unparseable input returns null.
	 */
	public static String getDateByAddDays(String d1, int addDayNum) {
		String retDateStr = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = sdf.parse(d1.trim());
			Calendar now = Calendar.getInstance();
			now.setTime(date1);
			// The default Calendar is lenient, so an out-of-range day rolls into the next or
			// previous month: day 30 of a 30-day month plus 5 becomes day 35, normalised to the
			// 5th of the next month.
			now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) + addDayNum);
			
			Date date2 = now.getTime();
			retDateStr = sdf.format(date2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retDateStr;
	}

	
	/**
	 * Loads the whole file on every call. Returns null when the key is absent or the file cannot
	 * be opened or parsed.
	 */
	public static String getProperties(String configFileName, String keyStr) {
		String retStr = null;
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(configFileName));
			Properties p = new Properties();
			p.load(in);
			in.close();
			retStr = p.getProperty(keyStr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	
	/**
	 * The file must already exist and be readable, since it is loaded before the key is set.
	 * Otherwise false is returned and nothing is written.
	 */
	public static boolean setProperties(String configFileName, String keyStr, String valueStr) {
		boolean setOK = false;
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(configFileName));
			Properties p = new Properties();
			p.load(in);
			in.close();
			p.setProperty(keyStr, valueStr);
			// Opening the output stream truncates the file, so this comes only after the existing
			// entries have been loaded and the input closed. store with a null comment still
			// writes a timestamp comment line.
			OutputStream out = new FileOutputStream(configFileName);
			p.store(out, null);
			out.close();
			setOK = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setOK;
	}

	/**
	 * Runs synchronously on the calling thread and streams the response body to fileSavePath in 1
	 * KB chunks. Failures are only printed, and the caller gets no result.
	 */
	public static void downFileByHttp(String url, String fileSavePath) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			entity.getContentLength();

			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			// 获得输入流
			if (is != null) {
				File file = new File(fileSavePath);
				fileOutputStream = new FileOutputStream(file);
				/*
				 * 将输入流的内容保存到目标文件中
				 */
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
				}
			}
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Creates locoSource, or a subdirectory of it, next to the app files directory and returns its
	 * path. Returns an empty string if the chmod command cannot be started.
	 */
	public static String makeDirAndModWithDir(Context context, String dirName) {
		// The base directory sits beside the files directory, inside the app's own data directory.
		String files = context.getFilesDir().getParent()+File.separator + "locoSource";
		// An empty dirName returns the base directory itself, as makeDirAndMod relies on. A null
		// dirName throws NullPointerException here.
		if (dirName.length() > 0)
			files = files + "/" + dirName;
		
		File localFile = new File(files);
        localFile.mkdirs();
        
        String[] str = { "chmod", "777", files };
        
        try{
            // exec starts chmod and does not wait for it, so the mode change may not have finished
            // when the path is returned.
            Runtime.getRuntime().exec(str);    
        } catch (IOException e) { 
       	     Log.d("DirMakeError", e.getLocalizedMessage());
    	     files = "";
    	    
        }
		
		return files;
	}
	
	
	/**
	 * Same steps as makeDirAndModWithDir, but the base folder is on external storage and returns
	 * an empty string when chmod cannot be started.
	 */
	public static String makeSDDirAndModWithDir(Context context, String dirName) {
		String files = Environment.getExternalStorageDirectory()+File.separator + "shenhuoCache";
		if (dirName.length() > 0)
			files = files + File.separator + dirName;
		
		File localFile = new File(files);
        localFile.mkdirs();
        
        String[] str = { "chmod", "777", files };
        
        try{
            Runtime.getRuntime().exec(str);    
        } catch (IOException e) { 
       	     Log.d("DirMakeError", e.getLocalizedMessage());
    	     files = "";
        }
		
		return files;
	}
	
	/**
	 * Creates and returns the base locoSource directory, without a subdirectory.
	 */
	public static String makeDirAndMod(Context context) {
		return makeDirAndModWithDir(context,"");
	}
	/**
	 * The local part and each domain label allow letters and digits with at most one - or _ in a
	 * row, and no dots. The address must end in a dot plus 2 or 3 letters, optionally followed by
	 * another dot and 2 letters. A null argument throws from matcher.
	 */
	public static boolean isEmail(String email){  
        String str = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";  
          
        Pattern p = Pattern.compile(str);  
          
        Matcher m = p.matcher(email);  
          
        return m.matches();  
    }
}
