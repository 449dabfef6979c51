package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import dallaVex.DallaVexUtil;
import dallaVex.Base64Utils;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
	private String sealPath;// 正式印全路径
	private String pfxPath;// pfx路径
	private String pfxPwd;// pfx密钥
	private int sealMode;// 图片填充模式
	private SurfaceHolder holder;// SurfaceHolder容器
	private float scale = -1;// 缩放比例
	private int pageNum;// 文件总页数
	private float pageOriWMax = 0;// 单页宽度最大值 自适应需要
	private int currPageNum = 0;// 当前页（第一页为0）
	private int currAction = 0;// 指定的当前动作
	private boolean isUseFingerWrite = true;// 是否用手指写
	private boolean allowGesture = true;// 是否可手势
	// 这是核心类提供查看文件的功能类
	private DallaVexUtil core;
	// 取消标志，为1时终止下载等线程操作
	private int cancle = 0;
	// 是否忙碌，对于耗时操作均需要根据此参数判断
	private int busy = 0;
	// 下载结果
	private int downres = 0;
	// 是否结束
	private boolean viewend = false;
	// 消息发送handler
	private Handler myhandler = null;
	// 动作集合
	private int seal_handwriting = 12;
	// 当前页转换的bmp
	private Bitmap bitmap;
	private String currUserName = "";// 当前用户名字

	// 当前用户可编辑节点
	private List editNodes = new ArrayList();

	// 获取当前缩放值
	public float getCurrZoom() {
		return scale;
	}

	// 页面信息（更改缩放则需更新）
	private List<PageInfo> pagesinfo;

	public int pasteNodesToArea(String nodes, String area) {
		int res = core.pasteNodesToArea(core.docHandle, nodes, area);
		return res;
	}

	public int openHttpFile(final String fileurl, final String filetype)
			throws Exception {
		busy = 1;
		final String filepath = "/mnt/sdcard/tempdj" + UUID.randomUUID().toString();
		downres = 0;
		new Thread(new Runnable() {
			public void run() {

				try {
					Date cdate = new Date();
					URL url = new URL(fileurl);
					URLConnection conn = url.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					if (is == null) {
						downres = 0;
					} else {
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(filepath);
						BufferedOutputStream outStream = new BufferedOutputStream(
								fos);
						byte[] data = new byte[10240];
						while (true) {

							int len = bis.read(data);
							if (len == -1) {

								outStream.close();
								Date cdate2 = new Date();
								System.out.println(""+(cdate2.getTime()-cdate.getTime()));
								drawText("文档正在打开...", holder);
								break;
							} else {
								if (cancle == 1) {
									busy = 0;
									downres = 0;
									return;
								} else

								
								outStream.write(data, 0, len);
							}
						}
						if (cancle == 1) {
							busy = 0;
							downres = 0;
							return;
						}
						File tempf = new File(filepath);

						if (!tempf.exists() || tempf.length() <= 0) {
							drawText("文档下载失败！", holder);
							return;
						}
						if (filetype != null && filetype.equals("")) {
							downres = core.openTempFile(filepath);// 下载的文件是临时文件
							pageNum = core.pageCount;
							setMemoryInfo();
						} else {
							downres = core.openFile(filepath);
							pageNum = core.pageCount;
							setMemoryInfo();
						}
						// 打开后删除文件
						File file = new File(filepath);
						file.delete();
						while (!viewend) {
							Thread.sleep(100);
						}
						if (downres > 0) {
							initOpen();
							sendPrepareOrder();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					downres = 0;
					drawText("文档下载失败！", holder);
				}

			}
		}).start();
		busy = 0;
		return downres;
	}

	public void setAllowGesture(boolean res) {
		allowGesture = res;
	}

	private void writeWord(FileOutputStream fos, int i) throws IOException {
		fos.write(new byte[] {});
	}

	private void writeDword(FileOutputStream fos, long i) throws IOException {
		fos.write(new byte[] {});
	}

	private void writeLong(FileOutputStream fos, long i) throws IOException {
		fos.write(new byte[] {});
	}

	/**
	 * 将位图保存为24位BMP文件
	 */
	public void saveBmp(Bitmap bitmap, final String filepath) {
		if (bitmap == null)
			return;
		int W = bitmap.getWidth();
		int H = bitmap.getHeight();
		int w = W * 3;
		// 每行字节数要是4的倍数，不足补0
		int iBitWidth = w + W % 4;

		try {
			int filesize = iBitWidth * H + 54;
			File file = new File(filepath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filepath);

			writeWord(fos, 0x4d42);
			writeDword(fos, filesize);
			writeWord(fos, 0);
			writeWord(fos, 0);
			writeDword(fos, 54);
			writeDword(fos, 0x28);
			writeLong(fos, W);
			writeLong(fos, H);
			writeWord(fos, 1);
			writeWord(fos, 24);
			writeDword(fos, 0);
			writeDword(fos, 0);
			writeLong(fos, 0);
			writeLong(fos, 0);
			writeDword(fos, 0);
			writeDword(fos, 0);

			byte[] data = new byte[iBitWidth * H];
			int pos = 0;
			int ipos = 0;
			// BMP行从下往上存储，像素按BGR顺序
			for (int y = 0; y < H; y++) {
				pos = (H - y - 1) * iBitWidth;
				ipos = 0;
				for (int x = 0; x < W; x++) {
					int color = bitmap.getPixel(x, y);
					data[pos + ipos + 0] = (byte) Color.blue(color);
					data[pos + ipos + 1] = (byte) Color.green(color);
					data[pos + ipos + 2] = (byte) Color.red(color);
					ipos += 3;
				}
			}

			fos.write(data);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void bmpToSeal(Bitmap bitmap, String sealpath) {
		String filepath = sealpath + "/temp.bmp";
		saveBmp(bitmap, filepath);
	}

	/**
	 * 删除节点
	 */
	public int delNode(String nodeID) {
		int result = 0;
		result = core.delNode(core.docHandle, nodeID);
		return result;
	}

	/**
	 * 获取透明底的印章图片，白色及灰色像素设为透明
	 */
	public String getTransparentPngBase64() {
		busy = 1;
		if (bitmap == null || bitmap.isRecycled()) {
			busy = 0;
			return null;
		}

		Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		tempBitmap.setHasAlpha(true);

		{
			int bw = tempBitmap.getWidth();
			int bh = tempBitmap.getHeight();
			for (int w = 0; w < bw; w++) {
				for (int h = 0; h < bh; h++) {
					int color = tempBitmap.getPixel(w, h);
					if (color == -1 || colorInRange(color)) {
						tempBitmap.setPixel(w, h, 16777215);
					}
				}
			}
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tempBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		byte[] imgData = baos.toByteArray();
		busy = 0;

		String base64 = Base64Utils.encode(imgData);
		// 处理换行符，有时java生成的base64，有换行符或者回车，都要去除
		base64 = base64.replaceAll("\r\n", "");
		base64 = base64.replaceAll("\n", "");
		base64 = base64.replaceAll("\r", "");
		return base64;

	}

	/**
	 * 获取白色底的印章图片
	 */
	public String getPngBase64() {
		busy = 1;
		if (bitmap == null || bitmap.isRecycled()) {
			busy = 0;
			return null;
		}
		Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		tempBitmap.setHasAlpha(true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tempBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		byte[] imgData = baos.toByteArray();
		busy = 0;
		String base64 = Base64Utils.encode(imgData);
		// 处理换行符，有时java生成的base64，有换行符或者回车，都要去除
		base64 = base64.replaceAll("\r\n", "");
		base64 = base64.replaceAll("\n", "");
		base64 = base64.replaceAll("\r", "");
		return base64;

	}

	/**
	 * 获取裁掉白边后的印章图片
	 */
	public String getCutPngBase64() {
		busy = 1;
		if (bitmap == null || bitmap.isRecycled()) {
			busy = 0;
			return null;
		}
		Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		tempBitmap.setHasAlpha(true);
		int x1 = tempBitmap.getWidth();
		int y1 = tempBitmap.getHeight();

		int[] pix = new int[x1 * y1];
		tempBitmap.getPixels(pix, 0, x1, 0, 0, x1, y1);
		int vstart = x1;// left
		int vend = 0;// right
		int hstart = y1;// top
		int hend = 0;// bottom
		boolean first = true;
		for (int i = 0; i < x1; i++) {
			for (int j = 0; j < y1; j++) {
				if (pix[i + j * x1] != -1) {
					if (first) {
						vstart = i;
						vend = i;
						hstart = j;
						hend = j;
						first = false;
					} else {
						if (i < vstart) {
							vstart = i;
						} else if (i > vend)
							vend = i;
						if (j < hstart) {
							hstart = j;
						} else if (j > hend) {
							hend = j;
						}

					}

				}
			}
		}
		Bitmap tempBitmap2 = Bitmap.createBitmap(tempBitmap, vstart, hstart,
				vend - vstart, hend - hstart);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tempBitmap2.compress(Bitmap.CompressFormat.PNG, 50, baos);
		byte[] imgData = baos.toByteArray();
		busy = 0;
		return Base64Utils.encode(imgData);
	}

	/**
	 * 获取清除背景后的当前页印章图片
	 * 
	 * @param ispng
	 *            是否是png透明底数据
	 */
	public String getNoPicPngBase64(boolean ispng) {
		if (bitmap == null)
			return null;
		core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "1");

		core.drawAndroidPage(core.docHandle);

		Bitmap bitmap3 = zoomBitmap(bitmap, bitmap.getWidth(),
				bitmap.getHeight());
		if (bitmap3 == null)
			return null;

		Bitmap tempBitmap3 = null;
		if (ispng) {
			tempBitmap3 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			tempBitmap3.setHasAlpha(true);
			int bw = tempBitmap3.getWidth();
			int bh = tempBitmap3.getHeight();
			for (int w = 0; w < bw; w++) {
				for (int h = 0; h < bh; h++) {
					int color = tempBitmap3.getPixel(w, h);
					if (color == -1 || colorInRange(color)) {
						tempBitmap3.setPixel(w, h, 16777215);
					}
				}
			}
		}
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		if (tempBitmap3 == null)
			bitmap3.compress(Bitmap.CompressFormat.PNG, 50, baos2);
		else
			tempBitmap3.compress(Bitmap.CompressFormat.PNG, 50, baos2);
		byte[] imgData = baos2.toByteArray();
		String base64 = Base64Utils.encode(imgData);
		return base64;

	}

	/**
	 * 根据设置的高度，获取当前页图片
	 * 
	 * @param width
	 *            缩略图占位的宽度
	 * @param height
	 *            缩略图占位的高度
	 */
	public Bitmap getcurrSmallBitmap(int width, int height) {
		core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "1");

		core.drawAndroidPage(core.docHandle);
		return zoomBitmap(bitmap, width, height);

	}

	/**
	 * 裁掉左右白边，并按占位高度等比缩放图片
	 * 
	 * @param bm
	 *            原图
	 * @param placeW
	 *            占位宽
	 * @param placeH
	 *            占位高
	 * @return 处理后的bitmap，全白时返回null
	 */
	private Bitmap zoomBitmap(Bitmap bm, int placeW, int placeH) {

		int bw = bm.getWidth();

		int bh = bm.getHeight();
		int pixel[] = new int[bw * bh];
		bm.getPixels(pixel, 0, bw, 0, 0, bw, bh);
		int startW = 0;
		int endW = bw;
		boolean changeW = false;
		endss: for (int w = 0; w < bw; w++) {
			if (!changeW)
				for (int h = 0; h < bh; h++) {
					int color = pixel[w + h * bw];
					if (color != -1) {
						changeW = true;
						startW = w;
						break endss;
					}
				}

		}
		ends: for (int w = bw; w >= startW; w--) {
			if (w > 0)
				if (changeW)
					for (int h = 0; h < bh; h++) {
						int color = pixel[w - 1 + h * bw];
						if (color != -1) {
							endW = w;
							break ends;
						}
					}

		}

		if (!changeW)
			return null;

		bm = Bitmap.createBitmap(bm, startW, 0, endW - startW, bh - 0);
		int newWidth = placeH;
		int newHeight = placeH;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / bh;
		float scaleHeight = ((float) newHeight) / bh;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap
				.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), matrix, true);
		bm.recycle();

		return newbm;
	}

	/**
	 * 获取第pagenumber页的批注数
	 */
	public int getNoteNum(int pagenumber) {
		int result = 0;
		result = core.getNoteNum(core.docHandle, -1, pagenumber);
		return result;
	}

	/**
	 * 根据页与索引获取批注信息
	 */
	public String getNoteByIndex(int page, int noteindex) {
		String result = "";
		result = core.getNoteByIndex(core.docHandle, page, noteindex);
		return result;
	}

	/**
	 * 查询下一个批注信息
	 */
	public String getNextNote(String user, String getex) {
		String result = "";
		result = core.getNextNote(core.docHandle, user, 0, getex);
		return result;
	}

	/**
	 * 查询下一个用户
	 */
	public String getNextUser(String getex) {
		String result = "";
		result = core.getNextUser(core.docHandle, getex, 0);
		return result;
	}

	public List<String> getAllNodeInfo() {
		String nextuser = "";
		List<String> alluser = new ArrayList<String>();
		List<String> allnode = new ArrayList<String>();
		nextuser = this.getNextUser("");
		if (nextuser == null)
			return allnode;
		if (!"".equals(nextuser)) {
			alluser.add(nextuser);
		}
		String nextnode = "";
		for (int i = 0; i < alluser.size(); i++) {
			nextuser = this.getNextUser(nextuser);
			if (!nextuser.equals("")) {
				alluser.add(nextuser);
			}
			nextnode = this.getNextNote(alluser.get(i), nextnode);
			if ("".equals(nextnode))
				continue;
			allnode.add(nextnode);
			for (int j = 0; j < allnode.size(); j++) {
				nextnode = this.getNextNote(alluser.get(i), allnode.get(j));
				if (!nextnode.equals(""))
					allnode.add(nextnode);
			}
		}
		return allnode;
	}

	public List<String> getUserNodes(String user) {
		String nextnode = "";
		nextnode = core.getNextNote(core.docHandle, user, 0, "");
		if (TextUtils.isEmpty(nextnode)) {
			return null;
		}
		List<String> userNodes = new ArrayList<String>();
		while (!TextUtils.isEmpty(nextnode)) {
			userNodes.add(nextnode);
			nextnode = core.getNextNote(core.docHandle, user, 0, nextnode);
		}
		return userNodes;
	}

	/**
	 * 获取节点信息，以记录方式显示
	 */
	public String getNodes() {
		String result = "";
		result = core.copyNodes(core.docHandle);
		return result;
	}

	/**
	 * 按页与坐标范围返回节点数据
	 */
	public String getNodesEx(int page, String rect) {
		String result = "";
		result = core.copyNodesEx(core.docHandle, page, rect);
		return result;
	}

	/**
	 * 按页与坐标粘贴节点数据
	 */
	public int pasteNodesEx(String nodes, int page, int startx, int starty,
			int endx, int endy) {
		return core.pasteNodesEx(core.docHandle, nodes, page, startx, starty,
				endx, endy);
	}

	/**
	 * 按数据粘贴节点数据
	 */
	public int pasteNodes(String nodes) {
		return core.pasteNodes(core.docHandle, nodes);
	}

	public int login(String username, int authtype, String authData) {

		int res = core.login(core.docHandle, username, authtype, authData);
		if (res == 1) {
			currUserName = username;
		}
		return res;
	}

	/**
	 * 合并指定地址文件
	 * 
	 * @param filename
	 *            合并PDF文件名
	 * @param page
	 *            插入位置所在页
	 */
	public int mergeFile(String filename, int page) {
		if (page < 0)
			page = 0;
		if (page > core.pageCount)
			page = core.pageCount;
		int res = core.mergeFile(core.docHandle, filename, page);
		core.pageCount = core.getPageCount(core.docHandle);// 更新文档页数
		int newPageNum = core.pageCount - pageNum;
		pageNum = core.pageCount;
		reComput(page, newPageNum);
		return res;
	}

	/**
	 * 重写计算页面信息
	 * 
	 * @param pageNumber
	 *            从哪页插入
	 * @param newnum
	 *            插入页数
	 */
	private void reComput(int pageNumber, int newnum) {
		for (int i = 0; i < newnum; i++) {
			core.navigateToPage(pageNumber);
			PageInfo page = new PageInfo();
			page.pageOriW = core.getPageWidth(core.docHandle);
			page.pageOriH = core.getPageHeight(core.docHandle);
			pagesinfo.add(pageNumber, page);
			pageNumber += 1;
			if (pageOriWMax < page.pageOriW) {
				pageOriWMax = page.pageOriW;
			}
		}
		core.navigateToPage(currPageNum);
		computeTotalHeight();
	}

	/**
	 * 新用户配置
	 * 
	 * @param username
	 *            用户名称
	 * @param authType
	 *            授权方式
	 * @param authMode2
	 *            授权模式
	 * @param userPersonInfo
	 *            用户信息
	 */
	public int setUserInfoEx(String username, int authType, int authMode2,
			String userPersonInfo) {
		return core.setUserInfoEx(core.docHandle, username, authType,
				authMode2, userPersonInfo);
	}

	public List<Map<String, Object>> getVerifyInfo() throws Exception {
		List<Map<String, Object>> sealss = new ArrayList<Map<String, Object>>();
		String nextsealid = "";
		byte[] p7 = null;
		while (true) {
			nextsealid = core.getNextSeal(core.docHandle, nextsealid);
			if (nextsealid.equals("")) {
				break;
			}
			Map<String, Object> sealinfo = new HashMap<String, Object>();
			boolean result = false;
			p7 = core.getSealP7(core.docHandle, nextsealid);
			CMSSignedData cms = new CMSSignedData(p7);
			SignerInformation signer = (SignerInformation) cms.getSignerInfos()
					.getSigners().iterator().next();
			@SuppressWarnings("unchecked")
			Iterator it = cms.getCertificates().getMatches(signer.getSID())
					.iterator();
			X509CertificateHolder holder = (X509CertificateHolder) it.next();
			CertificateFactory factory = null;
			factory = CertificateFactory.getInstance("");
			java.security.cert.Certificate cert = factory
					.generateCertificate(new ByteArrayInputStream(holder
							.getEncoded()));
			result = signer.verify(((Certificate) cert).getPublicKey(),
					new BouncyCastleProvider());
			if (result) {
				byte[] reSHA = core.getSealSignSHAData(core.docHandle,
						nextsealid);
				byte[] sgnSHA = (byte[]) cms.getSignedContent().getContent();
				result = Arrays.equals(reSHA, sgnSHA);
			}

			int verifyres = -1;
			String verifys = core.getSealInfo(core.docHandle, nextsealid, 0);
			if (verifys.equals("0")) {
				verifyres = 0;
			}

			if (verifyres != 0) {
				result = false;
			}
			sealinfo.put("verifyRes", result);

			X509Certificate x509cert = (X509Certificate) cert;

			sealinfo.put("certInfo", x509cert);

			sealss.add(sealinfo);
		}
		return sealss;

	}

	// 设置编辑节点列表
	public void setEditNodes(List pss) {
		editNodes = pss;
	}

	// 设置手写或鼠标拖动
	public void setUseFingerWrite(boolean isUseFingerWrite) {
		this.isUseFingerWrite = isUseFingerWrite;
	}

	/**
	 * 设置批注属性
	 * 
	 * @param penprop
	 * @param btpennum
	 */
	public int setPenProp(int penprop, int btpennum) {
		int result = 0;
		result = core.setPenProperty(penprop, btpennum);
		return result;
	}

	/**
	 * 设置批注属性，颜色按BGR顺序传给底层
	 * 
	 * @param penprop
	 * @param btpennum
	 */
	public int setPenAttr(int penprop, int btpennum) {
		int int_r = Color.red(btpennum);
		int int_g = Color.green(btpennum);
		int int_b = Color.blue(btpennum);
		int result = setPenProp(penprop, Color.rgb(int_b, int_g, int_r));
		return result;
	}

	/**
	 * 设置消息发送handler
	 * 
	 * @param handler
	 */
	public void setMyhandler(Handler handler) {
		this.myhandler = handler;
	}

	// 签章方案函数
	public void addSealEX(final String imgpath, final String pfxpath,
			final String pfxpass, final int modetype, final int authPage,
			final int poinx, final int poiny) {
		synchronized (this) {
			core.signAndAddSeal(authPage, poinx, poiny, imgpath,
					pfxpath, pfxpass, "", modetype);
			freshPDF();
		}

	}

	/**
	 * 正式印章
	 */
	public int addSeal(String sealPath, String pfxPath, String pfxPwd,
			int sealMode) {
		this.sealPath = sealPath;
		this.pfxPath = pfxPath;
		this.pfxPwd = pfxPwd;
		this.sealMode = sealMode;
		int res = 0;
		if ((seal_handwriting & 8) == 8) {
			currAction = 5;
			res = 1;
		}
		return res;
	}

	public int addHandSealEx(String drawSealName, String sealNameDir,
			String sealNameFile, int ornate, int rightinfo, int tdata0,
			int tdata1, int tdata2) {
		int res = 0;
		String todate = String.format("", rightinfo, tdata0, tdata1);
		if (!sealNameFile.equals("")) {
			sealNameDir = sealNameDir + "" + sealNameFile;
		}
		res = core.setSealBmpData(core.docHandle, drawSealName, tdata2);
		System.out.println("setSealBmpData:" + res);
		core.setSealMode(core.docHandle, ornate);
		res = core.addSeal(core.docHandle, todate, sealNameDir,
				"AUTO_ADD_SEAL_FROM_PATH:");
		return res;
	}
}
