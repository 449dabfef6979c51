package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.caltemex.editutil.DJMusicPlayer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import dallaVex.DallaVexUtil;
import dallaVex.SealBase64;
import dallaVex.SealCodec;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements
		SurfaceHolder.Callback {
	static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	private int sealMode;
 
	private List<String> signData;
 
	private DJMusicPlayer mediaPlayer;
	private Bitmap bitmap;

	private SOThread sothread = null;

	private DallaVexUtil core;
	private int pageNum;


	private String pfxPath;
	private String pfxPwd;
	private String sealPath;

	private int currAction = 0;
	private int busy = 0;
	private int sealZoom = 100;
	
	private int seal_handwriting = 12;
	private int xukuangDraw = 0;
	 
	private boolean isRecordSignData = false;
	private List<List<String>> signDatas = new ArrayList<List<String>>();	
	
	
	
	
	public int addHandSeal(String sealPath, String pfxPath, String pfxPwd, int sealMode, int sealZoom) {

		this.sealZoom = sealZoom;
		this.sealPath = sealPath;
		this.pfxPath = pfxPath;
		this.pfxPwd = pfxPwd;
		this.sealMode = sealMode;
		
		boolean bOK = false;
		int seal_value = seal_handwriting & 8;
		if (seal_value == 8) {
			bOK = true;
		}
		
		if (bOK==true) {
			currAction = 501;
		}
		return bOK == true ? 1 : 0;

	}
	
	public byte[] toSign(String token,int resUserId,int sealMode, int x,String httpServerUrl) {
		byte[] filedata = null;
		try {
		
		URL url;
		String loginURL = "";
		
		String strAdd = resUserId + "," + sealMode + "," + "0" + "," + x + ",";
		core.setSealMode(core.docHandle, 1);

		int i = core.setSealBmpData(core.docHandle, token, 20);

		if (i != 1) {
			return null;
		}

		i = core.addSeal(core.docHandle, strAdd, "", "AUTO_ADD_SEAL_FROM_PATH");

		if (i != 1) {
			return null;
		}		 
		byte[] fileD = core.getData(core.docHandle);
		byte[] signData = core.getSignSHAData(core.docHandle); 
		int startPos = core.getSignPos(core.docHandle);
		
			loginURL = httpServerUrl + "/Paperless/servlet/TestSign";			
			url = new URL(loginURL + "?oridata=" +  SealBase64.encode(signData));
			
			
			 
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			int code = connection.getResponseCode();
			if (code != 200) {				 
				Log.d("caltemex", "info-addHandSeal-fail:服务器返回错误,code="+code);
				return null;
			} 
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			out.close();
			filedata = SealBase64.decode(out.toByteArray());
		 
		filedata = chgBs(fileD, startPos, filedata);
		
		} catch (Exception e) {
			e.printStackTrace();
			filedata = null;
		}		
		return filedata;

	}
	
	private static byte[] chgBs(byte[] oriBs,int pos,byte[] newBs){
		byte[] result = oriBs;
		byte[] fiBs = new byte[newBs.length*2];
		try {
			for (int i = 0; i < newBs.length; i++) {
				byte[] twoBs = bt2bt(newBs[i]);
				fiBs[i*2] = twoBs[0];
				fiBs[i*2+1] = twoBs[1];
			}
			
			int len = fiBs.length;
			for (int i = pos; i < pos+len; i++) {
				oriBs[i] = fiBs[i-pos];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static byte[] bt2bt(byte oneBt) throws Exception{
		byte[] twoBt = new byte[2];
		twoBt[0] = toByte((oneBt & 0xF0)>>4);
		twoBt[1] = toByte(oneBt & 0x0F);
		return twoBt;		
	}
	
	public void disposeResource() {

		if (sothread != null) {
			sothread.interrupt();
		}

		if (bitmap != null && !bitmap.isRecycled()) {

			int i = 0;
			while (busy != 0 && i < 10) {
				i++;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

			bitmap.recycle();
		}

		if (mediaPlayer != null) {
			mediaPlayer.releaseRes();
		}

		System.gc();
	}

	public void setRecordSignData(boolean enableRecord) {
		isRecordSignData = enableRecord;
	}
	
	private void clearSignDatas() {
		if (signData != null) {
			signData.clear();
		}
		signDatas.clear();
	}
	
	private void clearLastSignDatas() {
		if (signData != null) {
			signData.clear();
		}
		if (signDatas.size() > 1) {
			signDatas.remove(signDatas.size() - 1);
		}
	}
	
	public List<List<String>> getSignDatas() {
		return signDatas;
	}
	
	public void undoAll(boolean bAll) {
		if (bAll) {
			core.undoAll(core.docHandle);
			if (isRecordSignData) {
				clearSignDatas();
			}
		} else {
			core.undo(core.docHandle);
			if (isRecordSignData) {
				clearLastSignDatas();
			}
		}

		xukuangDraw = 0;

		freshPDF();
	}	 
	
	public int getPageCount() {
		return pageNum;
	}
	
	public int isSaved() {
		return core.isSaved(core.docHandle);
	}
	
	/**
	 * 查找文字
	 */
	public String findText(String findWhat, int matchCase, int wholeWord,
			int startPos, int direction) {
		return core.findText(core.docHandle, findWhat, matchCase
				, wholeWord, startPos, direction);
	}

	public String findTextEx(String findWhat, int matchCase, int wholeWord,
			int startPos, int startPage, int direction) {
		return core.findTextEx(core.docHandle, findWhat, matchCase,
				wholeWord, startPos, startPage, direction);
	}

	/**
	 * 获取文件
	 */
	public byte[] getFile() {
		return core.getData(core.docHandle);
	}

	public byte[] getTempFile() {
		return core.getAIPData(core.docHandle);
	}
	
	public String getFileBase64() {
		return SealBase64.encode(core.getData(core.docHandle)).replaceAll("\r\n",
				"").replaceAll("\n", "").replaceAll("\r", "");
	}

	public String getTempFileBase64() {
		return SealBase64.encode(core.getAIPData(core.docHandle)).replaceAll("\r\n", "")
				.replaceAll("\n", "").replaceAll("\r", "");
	}

	public String getValueEx(String zdhm, int zdfl, String fzm, int zdlx,
			String zdgz) {
		String strResult = core.getValueEx(core.docHandle, zdhm, zdfl, fzm,
				zdlx, zdgz);
		return (!TextUtils.isEmpty(strResult) && strResult
				.startsWith("errorcode=-3")) ? "" : strResult;
	}

	/**
	 * 通过name取值
	 */
	public String getValue(String sName) {
		String strResult = core.getValue(core.docHandle, sName);

		return (!TextUtils.isEmpty(strResult) && strResult
				.startsWith("errorcode=-3")) ? "" : strResult;
	}
	
	
	/**
	 * 校验授权码
	 * 
	 * @param devId
	 *            设备号
	 * @param license
	 *            授权码
	 */
	private int verifyLic(String devId, String license) {
		int nReturnCode;
		if (devId != null && !"".equals(devId)) {
			nReturnCode = core.verifyLic(devId, "STR:" + license);
		} else {
			nReturnCode = -999;
		}

		return nReturnCode;

	}
	
	/**
	 * 校验授权码
	 * 
	 * @param license
	 *            授权码
	 */
	public int verifyLic(String license) {
		int nReturnCode;
		if (getserialno() != null && !"".equals(getserialno())) {

			nReturnCode = core.verifyLic(getserialno(), "STR:" + license);
		} else {
			nReturnCode = -999;
		}

		return nReturnCode;

	}
	
	/**
	 * 校验本地数据文件
	 */
	public int verifyLic() {
		String deviceId = getserialno();
		String lic = null;
		if (TextUtils.isEmpty(deviceId)) {
			Log.d("caltemex", "verifyLic:deviceId is null");
			return -996;
		}
		try {
			lic = InternalUtil.getLicValueC(deviceId);
			if (TextUtils.isEmpty(lic)) {
				return -996;
			}
			return verifyLic(lic);
		} catch (IOException e) {
			e.printStackTrace();
			return -997;
		}

	}

	/**
	 * 使用手机提供的产品号方式验证
	 * 
	 * @param userId
	 *            用户id
	 * @return 1 都验证通过
	 */
	public int verifyLicense(String userId) {
		if (!InternalUtil.existsFile()) {
			return -998;
		}
		String deviceId = getserialno();
		String key = InternalUtil.createKey(deviceId, userId);
		String lic = null;
		if (TextUtils.isEmpty(key)) {
			Log.d("caltemex", "verifyLicense:key is null");
			return -996;
		}
		try {
			lic = InternalUtil.getLicValue(key);
		} catch (IOException e) {
			e.printStackTrace();
			return -997;
		}
		if (TextUtils.isEmpty(lic)) {
			Log.d("caltemex", "verifyLicense:lic is null");
			return -996;
		}
		return verifyLic(lic);
	}

	/**
	 * 在线获取授权码,并验证授权码是否有效
	 * 
	 * @param ip
	 *            服务器地址
	 * @param userId
	 *            用户id
	 * @return 返回成功或错误的原因
	 * @throws IOException
	 */
	public String getLicOnline(String ip, String userId) throws IOException {
		if (TextUtils.isEmpty(userId)) {
			return "x-参数user_id不能为空值";
		}

		if (verifyLicense(userId) == 1) {
			return "ok";
		}

		if (TextUtils.isEmpty(ip)) {
			return "x-参数ip不能为空值";
		}

		String loginURL = "";
		URL url = null;
		loginURL = ip + "/KeyAuth/manage/getLicAndriod.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String deviceId = getserialno();
		url = new URL(loginURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setRequestMethod("POST");
		String json = "machineInfo=" + URLEncoder.encode(deviceId, "UTF-8")
				+ "&mng_id=" + URLEncoder.encode(userId, "UTF-8");
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		connection.setRequestProperty("Content-Length",
				String.valueOf(json.length()));
		connection.setDoOutput(true);
		OutputStream outputStream = connection.getOutputStream();
		outputStream.write(json.getBytes());
		outputStream.flush();
		outputStream.close();
		int code = connection.getResponseCode();
		if (code == 200) {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			out.close();
			byte[] arrs = out.toByteArray();

			String lic = new String(arrs);
			if (TextUtils.isEmpty(lic)) {
				return "x-未能生成授权null";
			} else {
				if (lic.startsWith("android:x-") || lic.startsWith("android:X-")) {
					return lic.substring(8);
				}
				if (lic.startsWith("android:")) {
					lic = lic.substring(8);
				}
				System.out.println("授权号：" + deviceId);

				int verfy = verifyLic(deviceId, lic);
				if (verfy == 1) {
					String key = InternalUtil.createKey(deviceId, userId);
					InternalUtil.update(key, lic);

					return "ok";
				} else {
					return "x-验证授权时错误码：" + verfy;
				}

			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;
		}

	}
	
	
	/**
	 * 在线获取授权码并验证，成功时返回"ok-"加授权码
	 * 
	 * @param ip
	 *            服务器地址
	 * @param userId
	 *            用户id
	 * @return 返回成功或错误的原因
	 * @throws IOException
	 */
	public String downloadLicOnline(String ip, String userId) throws IOException{
		

		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(userId)) {
			return "error-x-参数不能为空值";
		}

		String loginURL = "";
		URL url = null;
		loginURL = ip + "/KeyAuth/manage/getLicAndriod.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String deviceId = getserialno();
		url = new URL(loginURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setRequestMethod("POST");
		String json = "machineInfo=" + URLEncoder.encode(deviceId, "UTF-8")
				+ "&mng_id=" + URLEncoder.encode(userId, "UTF-8");
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		connection.setRequestProperty("Content-Length",
				String.valueOf(json.length()));
		connection.setDoOutput(true);
		OutputStream outputStream = connection.getOutputStream();
		outputStream.write(json.getBytes());
		outputStream.flush();
		outputStream.close();
		int code = connection.getResponseCode();
		if (code == 200) {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			out.close();
			byte[] arrs = out.toByteArray();

			String lic = new String(arrs);
			if (TextUtils.isEmpty(lic)) {
				return "error-x-未能生成授权null";
			} else {
				if (lic.startsWith("android:x-") || lic.startsWith("android:X-")) {
					return "error-" + lic.substring(8);
				}
				if (lic.startsWith("android:")) {
					lic = lic.substring(8);
				}
				System.out.println("授权号：" + deviceId);

				int verfy = verifyLic(deviceId, lic);
				if (verfy == 1) {
					String key = InternalUtil.createKey(deviceId, userId);
					InternalUtil.update(key, lic);

					return "ok-"+lic;
				} else {
					return "error-x-验证授权时错误码：" + verfy;
				}

			}
		} else {
			return "error-x-未能生成授权,服务器返回code=" + code;
		}
	
		

	}

	public String httpLogin(String ip, String userId) throws IOException {

		String loginURL = "";
		URL url = null;
		loginURL = ip + "/Seal/general/interface/androidlogin.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String deviceId = getserialno();
		url = new URL(loginURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setRequestMethod("POST");
		String json = "SNO=" + URLEncoder.encode(deviceId, "UTF-8")
				+ "&USER_ID=" + URLEncoder.encode(userId, "UTF-8");
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		connection.setRequestProperty("Content-Length",
				String.valueOf(json.length()));
		connection.setDoOutput(true);
		OutputStream outputStream = connection.getOutputStream();
		outputStream.write(json.getBytes());
		outputStream.flush();
		outputStream.close();
		int code = connection.getResponseCode();
		if (code == 200) {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			out.close();
			byte[] arrs = out.toByteArray();

			String lic = new String(arrs);
			if (lic.equals("")) {
				seal_handwriting = 0;
				return "x-未能生成授权";
			} else {
				if (!lic.startsWith("android:")) {
					seal_handwriting = 0;
					return lic;
				}
				if (lic.startsWith("android:x-") || lic.startsWith("android:X-")) {
					seal_handwriting = 0;
					return lic.substring(8);
				}

				String[] licArr = lic.substring(8).split(";");
				if (licArr.length < 3) {
					seal_handwriting = 0;
					return "x-服务器返回信息有误";
				}
				int verfy = verifyLic(deviceId, licArr[2]);
				if (verfy == 1) {
					int nReturnCode = login(userId, 2, "");
					if (nReturnCode == 1) {
						seal_handwriting = Integer.valueOf(licArr[1]);
						return "ok";
					} else {
						return "x-login错误码：" + nReturnCode;
					}
				} else {
					seal_handwriting = 0;
					return "x-验证授权时错误码：" + verfy;
				}

			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;
		}

	}

	public String httpLoginCanForword(String ip, String userId)
			throws IOException {

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		String deviceId = getserialno();
		String time = new Date().getTime() + "";
		String p = deviceId + ";" + userId + ";" + time + ";";

		SealCodec ndBase64 = new SealCodec();
		String pBase64 = ndBase64.encode(p.getBytes("gbk"));

		URL url = new URL(ip);
		HttpURLConnection connection;
		if (url.getProtocol().toLowerCase().equals("https")) {
			HttpsURLConnection https = (HttpsURLConnection) url
					.openConnection();
			connection = https;
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}

		connection.setConnectTimeout(10000);
		connection.setRequestMethod("POST");
		String json = "encdata=" + pBase64;
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		connection.setRequestProperty("Content-Length",
				String.valueOf(json.length()));
		connection.setDoOutput(true);
		OutputStream outputStream = connection.getOutputStream();
		outputStream.write(json.getBytes());
		outputStream.flush();
		outputStream.close();
		int code = connection.getResponseCode();
		if (code == 200) {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			out.close();
			byte[] arrs = out.toByteArray();

			String lic = new String(arrs);
			if (lic.equals("")) {
				return "x-未能生成授权";
			} else {
				System.out.println("服务器返回值：" + lic);

				SealCodec ndBase641 = new SealCodec();
				byte[] lics = ndBase641.decode(lic);
				String liclics = new String(lics, "gbk");

				if (!liclics.startsWith("android:")) {

					return liclics;
				}
				if (liclics.startsWith("android:x-")
						|| liclics.startsWith("android:X-")) {

					return liclics.substring(8);
				}

				String[] licArr = liclics.substring(8).split(";");
				if (licArr.length < 4) {

					return "x-服务器返回信息有误";
				}

				long timetmp = Long.parseLong(licArr[3]);
				if (timetmp != Long.parseLong(time)) {

					return "x-授权过程出错,数据被篡改";
				}

				int verfy = verifyLic(deviceId, licArr[2]);
				if (verfy == 1) {
					int nReturnCode = login(userId, 2, "");
					if (nReturnCode == 1) {
						seal_handwriting = Integer.valueOf(licArr[1]);
						return "ok";
					} else {
						return "x-login错误码：" + nReturnCode;
					}
				} else {
					seal_handwriting = 0;
					return "x-验证授权时错误码：" + verfy;
				}

			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;
		}

	}
	 
 

}
