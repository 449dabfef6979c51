/*
 * Wraps a single DallaVexUtil engine instance that works on one open AIP document at a time: a
 * caller opens a file or byte buffer, logs in, sets field values or merges further files, and then
 * saves to a path or pulls the bytes back. The engine's docHandle identifies the open document for
 * most calls, and its pageCount is shared state that mergeFile refreshes after each merge and
 * setModelData reads. Separately, it derives a device identifier from the IMEI, Wi-Fi MAC or
 * device ID to verify a license, and fetches license text from a server with a form POST.
 */
package com.caltemex.showpdf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dallaVex.DallaVexUtil;

/**
 * 签章的方法
 */
public class DJSOInterface {
	//文件路径
	private  String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Holds the open document's state; docHandle identifies it for the engine calls below, and
	 * pageCount is what setModelData loops over and getPageCount returns.
	 */
	private DallaVexUtil obj = new DallaVexUtil();
	
	/**
	 * 安全引擎的参数设置
	 * @param sett
	 * @param key
	 * @return
	 */
	public int setValue(String sett,String key){
		return obj.setValue(obj.docHandle, sett, key);
	}
	
	/**
	 * 打开文件 path AIP文件路径
	 * 
	 * @return
	 */
	public int openTempFile(String path) {
		System.gc();
		return obj.openTempFile(path);		
	}
	/**
	 * 初始化
	 * @param data
	 * @return
	 */
	public   int openTempFile(byte[] data){
		System.gc();
		return obj.openTempBuffer(data);
	}

/**
 * 提供用户登录信息
 * @param strUserId  [in],strUserId,用户登录名
 * @param cbScema [in],cbScema用户登录方式。 0：用户名密码登陆；
												1：用户名+客户端CSP证书+证书密码；
												2：用户名+服务端SPHEM+签章密码；
												3：用户名+Usbkey+签章密码；
												4：用户名+动态口令+密码；
 * @param sCredential [in],sCredential用户密码
 * @return 返回值大于等于1则代表成功验证用户。
 */
	public int login(String strUserId, int cbScema, String sCredential) {
		int res=obj.login(obj.docHandle, strUserId, cbScema, sCredential);
		return res;
	}

	//按页为每个字段填充数据
	public int setModelData(Map<String, String> map) {
		int res;
		// Fills each key on every page by naming the field Page<i>.<key>; for pageCount 2 and key
		// biztype it sets Page1.biztype and Page2.biztype, and with pageCount 0 no field is set.
		int pageCount = obj.pageCount;
		if(!map.isEmpty()){
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String keyName = (String) iterator.next();
				String value = map.get(keyName);
				for (int i = 1; i <= pageCount; i++) {
					res = obj.setValue(obj.docHandle, "Page"+i+"."+keyName, value);
					System.out.println("obj.res:" + res);
				}
			}
			// The engine's per-field results are only printed; both branches return 1, including
			// for an empty map.
			return 1;
		}
		return 1;
	}
	

	public int mergeFile(String path,int pageIndex){
		int res = obj.mergeFile(obj.docHandle, path, pageIndex);
		// Re-reads the page count from the engine so getPageCount and setModelData see the pages
		// just merged.
		obj.pageCount = obj.getPageCount(obj.docHandle);
		return res;
	}
	
	
	/**
	 * 功能：文件合并
	 * @param files  合并文件路径集合
	 * @param targetPath 合并文件保存路径
	 * @return 合并成功时 输出合并成功文件路径   
	 *          失败时 输出相应的提示信息
	 */
	public String mergeFiles(List<String> files, String targetPath){
		
		// Requires a non-empty list and a target path that is not the empty string; the result is
		// either targetPath or a message text, so callers tell success apart by comparing it with
		// targetPath.
		if(null!=files && files.size()>0 && !"".equals(targetPath)){

			//打开文件
			openTempFile(files.get(0));
			
			//登陆
			login("HWSEALDEMO",4,"");
			
			//循环合并
			if(files.size() == 1){
				if(saveMergeFile(targetPath)){
					return targetPath;
				}else{
					return " 文档保存失败";
				}
			}else{
				for (int i = 1; i < files.size(); i++) {
					// Passes the current page count as the page index; after each merge mergeFile
					// stores the engine's new count, so each later merge uses the updated total.
					int res = mergeFile(files.get(i),this.getPageCount());
					if(res==1){
						//保存文件
						if(!saveMergeFile(targetPath)){
							return "文档保存失败";
						}
					}else{
						return "文档合并失败！";
					}
				}
				return targetPath;
			}
			
		}else{
			return "请传入文档路径和合并路径！";
		}
	}
	
	
	/**
	 * 保存合并状态
	 * @return
	 */
	private boolean saveMergeFile(String mergePath){
		//获取合并之后的内容
		byte[] buffer = this.getTempFile();
		// A null buffer from the engine means there is nothing to write, so the target file is
		// left untouched.
		if (buffer == null) {
			return false;
		}
		//定义文件
		File saveMergeFile=new File(mergePath);
		
		//保存文件
		FileOutputStream fos;
		// FileOutputStream truncates an existing file, so the target always holds only the latest
		// merged data. No merged data from the engine, or an IOException, yields false.
		try {
			File file = new File(mergePath);
		  if(!file.exists()){
	            file.createNewFile(); 
	        }
			fos = new FileOutputStream(file);
			fos.write(buffer);
			fos.flush();
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 用于将AIP临时文件解析成目标文件
	 * 
	 * @param path
	 * @return
	 */
	public int saveFile(String path) {
		return obj.saveFile(obj.docHandle, path);
		
	}

	
	/**
	 * 对文档的参数设置
	 * @param sett
	 * @param pagIndex
	 * @param sIndex
	 * @param key
	 * @return
	 */
	public int setValueEx(String sett,int pagIndex,int sIndex,String key){
		return obj.setValueEx(obj.docHandle, sett, pagIndex, sIndex, key);
	}
	
	/**
	 * 向文档中添加附件
	 * @param attName
	 * @param attExtType
	 * @param type 填1流，填2路径
	 * @param attDataLen
	 * @param attLen 当type=1，可填 0
	 * @return 
	 */
	public  int insertEmbFile( String attName, String attExtType, int type,  int attDataLen, int attLen){
		return obj.insertEmbFile(obj.docHandle, attName, attExtType, type, attDataLen, attLen);
		
	}
	

	/**
	 * 用于将AIP临时文件转换成目标byte[]
	 * 
	 * @return 返回byte[]，转换失败返回null
	 */
	public byte[] getTempFile() {
		return obj.getAIPData(obj.docHandle);
	}

	/**
	 * 用于将AIP文件转换成目标byte[]
	 * 
	 * @return 返回byte[]，转换失败返回null
	 */
	public byte[] getFile() {
		return obj.getData(obj.docHandle);
	}

	/* 获取文件的总页数 */
	public int getPageCount(){
		return obj.pageCount;
	}

	/**
	 * 获取设备编号
	 * 
	 * @param context
	 * @return
	 */
	public String getserialno(Context context) {
		String result = "";
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (phone != null) {
			Class<?> clazz = phone.getClass();
			try {
				// Looks up getImei(int) by reflection and asks for slot 0; any reflection failure
				// is printed and leaves result empty so the fallbacks below run.
				Method method = clazz.getDeclaredMethod("getImei", int.class);
				result = (String) method.invoke(phone, 0);
				Log.i("设备序列号：", "IMEI:" + result);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		if (result == null || result.equals("")) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				// Falls back to the Wi-Fi MAC address when no IMEI was obtained.
				result = info.getMacAddress();
				Log.i("设备序列号：", "MAC地址" + result);
			}
		}
		// The last fallback, getDeviceId, also runs when the MAC equals the fixed address literal
		// compared here.
		if (result == null || result.equals("") || "02:00:00:00:00:00".equals(result)) {
			result = this.getDeviceId(context);
		}
		return result;
	}

	/**
	 * 需要权限<uses-permission android:name="android.permission.READ_PHONE_STATE"/>
	 * 
	 * @param context
	 * @return
	 */
	private String getDeviceId(Context context) {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return phone != null ? phone.getDeviceId() : "";
	}

	/**
	 * 用设备编号验证授权
	 * */
	public int verifyLic(Context context, String jarPath){
		String deviceId = this.getserialno(context);
		if(deviceId != null){
			// The license check receives the device identifier and the jar path prefixed with
			// STR:.
			return obj.verifyLic(deviceId, "STR:" + jarPath);
		}
		return -1;
	}

	//获取授权文件
	public String getLic(String path,String mngId,String machineInfo) throws IOException {
		if ((TextUtils.isEmpty(path)) || (TextUtils.isEmpty(mngId)) || (TextUtils.isEmpty(machineInfo))) {
			return "error-未能生成授权,参数有空值";
		}
		path = path + "/KeyAuth/manage/getLicAndriod.jsp";
		// Permitting everything in the calling thread's StrictMode policy lets the blocking HTTP
		// call below run on whichever thread calls getLic.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("POST");

		String data = "machineInfo=" + URLEncoder.encode(machineInfo, "UTF-8") + "&mng_id=" + URLEncoder.encode(mngId, "UTF-8");

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// URL-encoded form data is ASCII, so its character count equals the byte count written
		// below.
		conn.setRequestProperty("Content-Length", data.length() + "");
		conn.setDoOutput(true);
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data.getBytes());
		outStream.flush();
		outStream.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream inStream = conn.getInputStream();
			ByteArrayOutputStream outStream2 = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buf)) != -1) {
				outStream2.write(buf, 0, len);
			}
			inStream.close();
			outStream2.close();
			byte[] byteData = outStream2.toByteArray();
			String rev = new String(byteData);
			if (TextUtils.isEmpty(rev)) {
				return null;
			}
			// Maps the server reply to an ok- or error- prefix by cutting the 8-character android:
			// prefix; android:abc becomes ok-abc, android:x-err becomes error-x-err, and other
			// text is returned unchanged.
			if ((rev.startsWith("android:x-")) || (rev.startsWith("android:X-"))) {
				rev = "error-" + rev.substring(8);
			} else if (rev.startsWith("x-服务器异常")) {
				rev = "error-" + rev.substring(1);
			} else if (rev.startsWith("android:")) {
				rev = "ok-" + rev.substring(8);
			}
			return rev;
		}
		return "error-未能生成授权,服务器返回code=" + code;
	}
 
	public static void main(String args[])
	{
		// Demonstrates the call order: set the font path, open the AIP file, log in, fill fields
		// by name, then save as PDF.
		DJSOInterface djsoi=new DJSOInterface();
		//设置字库路径
		djsoi.setValue("SET_FONTFILES_PATH", djsoi.sdcardPath + "/caltemex/fonts/");
		//打开aip文件
		djsoi.openTempFile(djsoi.sdcardPath+"/caltemex/test.aip");
		//登陆
		djsoi.login("HWSEALDEMO", 4, "");
		//填充文本框数据
		Map<String,String> map = new HashMap<String, String>();
		map.put("biztype", "1111");
		map.put("custname", "22222");
		djsoi.setModelData(map);
		//保存文件
		djsoi.saveFile(djsoi.sdcardPath+"/caltemex/test.pdf");
	}



}
