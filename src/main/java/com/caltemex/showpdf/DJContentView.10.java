package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import dallaVex.DallaVexUtil;

/**
 * NewApi lint warnings are suppressed for the whole view, so API-level checks must be done by hand
 * here.
 */
@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements
		SurfaceHolder.Callback {

	public class NodeType {
		/**
		 * PIC, COVER and VOICE share the value 3, so this number alone cannot tell those node
		 * types apart.
		 */
		public static final int PIC = 3;
		public static final int COVER = 3;
		public static final int EDIT_TEXT = 4;
		public static final int VOICE = 3;
		public static final int HAND = 13;
		public static final int EDIT_TEXT_EX = 14;

		public class Head {
			public static final String PIC = "pic";
			public static final String COVER = "cover";
			public static final String EDIT_TEXT = "edit";
			/**
			 * EDIT_TEXT and EDIT_TEXT_EX share the prefix "edit", so a prefix check cannot tell
			 * them apart.
			 */
			public static final String EDIT_TEXT_EX = "edit";
			public static final String VOICE = "voice";
			public static final String HAND = "hand";
		}
	}

	public String amountInWord(String v) {
		double numberOfMoney = Double.parseDouble(v);
		NumberFormat numberOfMoneyFormat = NumberFormat.getInstance();
		numberOfMoneyFormat.setGroupingUsed(false);
		String tempAmount = numberOfMoneyFormat.format(numberOfMoney);
		if (numberOfMoney < 0) {
			return "金额不得小于零";
		}
		char[] digit = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' }; // 数字表示
		char[] vunit = { '仟', '佰', '拾', '兆', '仟', '佰', '拾', '亿', '仟', '佰',
				'拾', '万', '仟', '佰', '拾', '元', '角', '分', '厘' }; // 各位的单位
		// The integer part plus three padded decimals must fit the 19 units in vunit, so only 16
		// integer digits can be placed.
		if (numberOfMoney < 0 || numberOfMoney > 10000000000000000.00) {
			return "参数非法";
		}
		// The default NumberFormat keeps at most three decimals, so a value such as 0.0001 formats
		// as "0" and reads as zero.
		if ("0".equals(tempAmount))
			return "零元整";
		String NoneZeroAmount = "";
		if (v.contains(".")) {
			String[] amountStringArr = v.split("\\.");
			for (int i = 0; i < amountStringArr.length; i++) {
				// Decimals are cut or padded to exactly three digits so the last three characters
				// always fall on 角, 分 and 厘.
				if (amountStringArr[1].length() >= 3) {
					amountStringArr[1] = amountStringArr[1].substring(0, 3);
				} else {
					// 小数部分补足三位（角、分、厘）
					amountStringArr[1] = (amountStringArr[1] + "000").substring(0, 3);
				}
				NoneZeroAmount = NoneZeroAmount + amountStringArr[i];
			}
		} else {
			NoneZeroAmount = v + "000";
		}
		int NoneZeroLenth = NoneZeroAmount.length();

		String gfqStr = "";
		char ctmp;
		String subStr = "";
		// Units are aligned from the right. For "123.45" the digit string is "123450" (length 6),
		// j starts at 13 ('佰'), and the result is 壹佰贰拾叁元肆角伍分.
		for (int i = 0, j = vunit.length - NoneZeroLenth; i < vunit.length; i++, j++) {
			if (i < NoneZeroLenth) {
				ctmp = NoneZeroAmount.charAt(i);
				// A zero writes nothing except at the 兆, 亿, 万 and 元 positions. A run of zeros
				// elsewhere becomes a single 零, written before the next non-zero digit.
				if (ctmp == 0x30) {
					if (vunit[j] == '兆' || vunit[j] == '亿' || vunit[j] == '万'
							|| vunit[j] == '元') {
						gfqStr += vunit[j];
						subStr = "";
					} else {
						subStr = "0";
					}
				} else {
					if (subStr != "")
						gfqStr += '零';
					subStr = "";
					gfqStr += digit[ctmp - 0x30];
					gfqStr += vunit[j];
				}
			}
		}

		// For "100" the digits are "100000", which gives 壹佰元, and this step appends 整 to make
		// 壹佰元整.
		if (gfqStr.endsWith("元")) {
			gfqStr += "整";
		}
		return gfqStr;
	}

	/**
	 * 日期节点
	 * 
	 * @param nodeName
	 * @return
	 */
	public boolean isDateNode(String nodeName) {
		return getNodeTypeTag(nodeName) == 0x10000000;
	}

	/**
	 * 中文日期
	 * 
	 * @return
	 */
	public boolean isChineseDateNode(String nodeName) {
		return getNodeTypeTag(nodeName) == 0x70000000;
	}

	/**
	 * 浮点数节点
	 * 
	 * @param nodeName
	 * @return
	 */
	public boolean isFloatingNode(String nodeName) {
		return getNodeTypeTag(nodeName) == 0x30000000;
	}

	/**
	 * 整形数节点
	 * 
	 * @param nodeName
	 * @return
	 */
	public boolean isIntegerNode(String nodeName) {
		return getNodeTypeTag(nodeName) == 0x20000000;
	}

	/**
	 * 数字金额节点
	 * 
	 * @param nodeName
	 * @return
	 */
	public boolean isAmountNode(String nodeName) {
		return getNodeTypeTag(nodeName) == 0x40000000;
	}

	/**
	 * 获取当前节点类型
	 * 
	 * @param nodeName
	 * @return 0x10000000 日期 <br> 0x20000000 整数 <br> 0x30000000 浮点数 <br> 0x40000000
	 *         数字金额 <br> 0x70000000 中文日期 <br>
	 */
	private int getNodeTypeTag(String nodeName) {
		if (TextUtils.isEmpty(nodeName)) {
			return -1;
		}
		// The -1 returned for an empty name or a type other than "10" never equals any tag, so
		// every is*Node check answers false.
		String typeString = core.getValueEx(core.docHandle, currNodeName, 12, "", 0, "");
		if (!"10".equals(typeString)) {
			return -1;
		}
		typeString = core.getValueEx(core.docHandle, nodeName, 51, "", 0, "");
		// Only bits 28–30 are kept, so the other flag bits of the value do not affect the tag. A
		// value that is not a number throws NumberFormatException.
		return Integer.parseInt(typeString) & 0x70000000;
	}

	/**
	 * 图片节点
	 * 
	 * @param nodeName
	 * @return
	 */
	public boolean isPicNode(String nodeName) {
		if (TextUtils.isEmpty(nodeName)) {
			return false;
		}
		String typeString = core.getValueEx(core.docHandle, currNodeName, 12, "", 0, "");
		if (!"10".equals(typeString)) {
			return false;
		}
		if (nodeName.startsWith(NodeType.Head.PIC)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 编辑框节点
	 * 
	 * @param nodeName
	 * @return
	 */
	public boolean isEditBoxNode(String nodeName) {
		if (TextUtils.isEmpty(nodeName)) {
			return false;
		}
		String typeString = core.getValueEx(core.docHandle, currNodeName, 12, "", 0, "");
		if (!"10".equals(typeString)) {
			return false;
		}
		// An edit box is any node that passes the type "10" check and matches none of the other
		// kinds.
		if (isCoverNode(nodeName) || isDateNode(nodeName) || isPicNode(nodeName)
				|| isFloatingNode(nodeName) || isAmountNode(nodeName)
				|| isIntegerNode(nodeName)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 语音节点
	 * 
	 * @param nodeName
	 * @return
	 */
	public boolean isVoiceNode(String nodeName) {
		if (TextUtils.isEmpty(nodeName) || nodeName.startsWith("errorcode")) {
			return false;
		}
		String typeString = core.getValueEx(core.docHandle, nodeName, 12, "", 0, "");
		if ("4".equals(typeString)) {
			String pathString = core.getValueEx(core.docHandle, nodeName, 54, "", 0, "");
			if (TextUtils.isEmpty(pathString)) {
				return false;
			}
			String[] pathArr = pathString.split(File.separator);
			// Only the last path segment is split, so dots in folder names do not affect the
			// extension.
			pathArr = pathArr[pathArr.length - 1].split("\\.");
			if (pathArr.length <= 1) {
				return false;
			}
			// The extension is matched by substring containment in ".amr.mp3", so "amr" and "mp3"
			// both pass.
			if (".amr.mp3".contains(pathArr[pathArr.length - 1])) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 获取指定页的图片
	 * 
	 * @return
	 */
	public Bitmap getBitmap(int pagenum, int viewWidth, int viewHeight,
			float scale) {
		if (core.docHandle <= 0 || pagenum < 0
				|| pagenum > core.pageCount - 1) {
			return null;
		}
		float realScale = scale;
		float pw = 0, ph = 0;
		int bmpW = 0;
		int bmpH = 0;

		if (getCurrPage() != pagenum) {
			core.gotoPageWithSize(pagenum);
		} else {
			core.pageWidth = core.getPageWidth(core.docHandle);
			core.pageHeight = core.getPageHeight(core.docHandle);
		}
		// With both view sizes set, the smaller of the two ratios is used, so the whole page fits
		// inside the view. The scale argument is used only when both sizes are zero or less.
		if (viewWidth > 0 && viewHeight > 0) {
			pw = viewWidth / core.pageWidth;
			ph = viewHeight / core.pageHeight;
			if (ph < pw) {
				realScale = ph;
			} else {
				realScale = pw;
			}
			bmpW = (int) (core.pageWidth * realScale);
			bmpH = (int) (core.pageHeight * realScale);
		} else if (viewWidth > 0 && viewHeight <= 0) {
			realScale = viewWidth / core.pageWidth;
			bmpW = (int) (core.pageWidth * realScale);
			bmpH = (int) (core.pageHeight * realScale);
		} else if (viewWidth <= 0 && viewHeight > 0) {
			realScale = viewHeight / core.pageHeight;
			bmpW = (int) (core.pageWidth * realScale);
			bmpH = (int) (core.pageHeight * realScale);
		} else if (scale <= 0) {
			return null;
		} else {
			bmpW = (int) (core.pageWidth * realScale);
			bmpH = (int) (core.pageHeight * realScale);
		}
		Bitmap createBitmap = Bitmap.createBitmap(bmpW, bmpH,
				Bitmap.Config.ARGB_8888);
		createBitmap.setHasAlpha(false);

		core.setAndroidPageInfo(core.docHandle, realScale, realScale, 0, 0, bmpW,
				bmpH);
		// The render goes into the new bitmap. The view's own bitmap is attached again afterwards,
		// so later on-screen drawing goes back to the display buffer.
		core.attachPageBmp(createBitmap, core.docHandle);
		core.drawAndroidPage(core.docHandle);
		core.detachPageBmp(createBitmap, core.docHandle);
		core.attachPageBmp(bitmap, core.docHandle);
		// If another page was loaded for this render, the current page is loaded again so its size
		// data is restored.
		if (getCurrPage() != pagenum) {
			core.gotoPageWithSize(getCurrPage());
		}

		return createBitmap;
	}

	/**
	 * 获取手写笔迹的图片
	 * 
	 * @param brim
	 *            是否裁剪去边
	 * @param light
	 *            是否透明化背景
	 * @return
	 */
	public Bitmap getHandWriteBitmap(boolean brim, boolean light) {
		// busy marks CPU use, and every return path has to reset it to 0.
		busy = 1;
		if (null == bitmap || bitmap.isRecycled()) {
			busy = 0;
			return null;
		}
		Bitmap temp_bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		temp_bmp.setHasAlpha(true);
		int w = temp_bmp.getWidth();
		int h = temp_bmp.getHeight();
		int x, y;
		if (brim) {
			int[] pixels = new int[w * h];
			temp_bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			int left = w, right = 0;
			int top = h, bottom = 0;
			boolean hascolor = true;
			for (x = 0; x < w; x++) {
				for (y = 0; y < h; y++) {
					// -1 is opaque white, so the crop box covers every pixel that is not pure
					// white.
					if (pixels[(x + y * w)] != -1) {
						if (hascolor) {
							top = y;
							bottom = y;
							left = x;
							right = x;
							hascolor = false;
							continue;
						}
						if (x < left) {
							left = x;
						} else if (x > right) {
							right = x;
						}
						if (y < top) {
							top = y;
						} else if (y > bottom) {
							bottom = y;
						}

					}
				}
			}
			temp_bmp = Bitmap.createBitmap(temp_bmp, left, top, right - left,
					bottom - top);
			temp_bmp.setHasAlpha(true);
		}

		if (light) {
			w = temp_bmp.getWidth();
			h = temp_bmp.getHeight();
			for (x = 0; x < w; x++) {
				for (y = 0; y < h; y++) {
					int i = temp_bmp.getPixel(x, y);
					// Pure white and near-white pixels (all channels at 220 or above) become fully
					// transparent.
					if (i == -1 || colorInRange(i)) {
						temp_bmp.setPixel(x, y, 0x00ffffff);
					}
				}
			}
		}
		busy = 0;
		return temp_bmp;
	}

	public int insertPicture(String picpath, int x, int y, int realW, int realH) {
		return core.insertPicture(core.docHandle, picpath, x, y, realW, realH);
	}

	/**
	 * 判断文档是否有内容
	 * 
	 * @return true 有内容<br>
	 *         false 空文档
	 * 
	 */
	public boolean isHasData() {
		if (getNodes().startsWith("errorcode")) {
			return false;
		}
		if (getNoteNum(1) > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		int oldW = screenW;
		int oldH = screenH;
		screenW = width;
		screenH = height;
		// Cancelling the drag timer stops a pending drag from running with the old geometry.
		viewend = true;
		if (timer_drag != null) {
			try {
				timer_drag.cancel();
			} catch (Exception e) {
			}
			timer_drag = null;
		}
		if (isopened && (oldW != screenW || oldH != screenH)) {
			// 尺寸变化后重新打开并回到原来的页
			int lastPage = currPageNum;
			// Page 0 is prepared first, then the previous page. The 600 ms pause gives the
			// preparing thread time before the jump back.
			currPageNum = 0;
			initOpen();
			sendPrepareOrder();
			if (lastPage > 0) {
				currPageNum = lastPage;
				sendPrepareOrder();
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				gotoPage(currPageNum);
			}
		} else if (isopened && oldW == screenW) {
			if (core.docHandle < 1) {
				drawText("文档打开失败", holder);
			} else {
				freshPDF();
			}
		}
		// An open request made before the surface had a size is carried out here.
		if (isCallbackOpen) {
			isCallbackOpen = false;
			openFileSYN();
			busy = 0;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!insertPageMode) {
			drawText(loadPrompt, holder);
		} else {
			drawText("", holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		viewend = false;
		doubleBuffer = 0;
	}

	/** 唤醒或启动页面准备线程 */
	private void sendPrepareOrder() {
		// A live thread is only woken when it is waiting. A thread that is still working picks up
		// new work in its own loop.
		if (sothread != null && !sothread.isInterrupted()) {
			if (iswait) {
				sothread.status = SoThreadStatus.preparepage;
				synchronized (sothread) {
					sothread.notify();
				}
			}
		} else {
			sothread = new SOThread();
			// 10 equals Thread.MAX_PRIORITY.
			sothread.setPriority(10);
			sothread.start();
		}
	}

	private class SOThread extends Thread {
		private SoThreadStatus status;

		public SOThread() {
			status = SoThreadStatus.preparepage;
		}

		@Override
		public void run() {
			super.run();
			while (!this.isInterrupted() && status != SoThreadStatus.die) {
				if (cancle == 1) {
					return;
				}
				// The wait is done on this thread object, which matches the notify in
				// sendPrepareOrder.
				synchronized (this) {
					if (status == SoThreadStatus.towait) {
						try {
							iswait = true;
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					iswait = false;
					switch (status) {
					case preparepage: {
						while (true) {
							if (core.docHandle < 1) {
								status = SoThreadStatus.towait;
								break;
							}
							preparepage();
							// Preparing repeats until every page is ready and clearPages is empty.
							// Only then does the thread go back to waiting.
							if (allPrepared && clearPages.size() == 0) {
								status = SoThreadStatus.towait;
								break;
							} else {
								break;
							}
						}
					}
					default:
						break;
					}
				}
			}

		}
	}

	private enum SoThreadStatus {
		preparepage, towait, die
	}

	/** 画图模式 */
	public class OperType {
		public static final int NONE = 0;

		public static final int DRAG = 1; // 单指拖动

		public static final int ZOOM = 2; // 双指缩放模式

		public static final int ERASER = 3; // 橡皮擦

		public static final int WRITE = 4;// 手绘

		public static final int SEAL = 5; // 印章

		public static final int TEXT = 6;// 打字

		public static final int EDITTEXT = 7; // 编辑文本节点

		static final int NodeMove = 8;

		static final int NodeSizeChange = 9;

		public static final int POPWRITE = 10; // 弹出手写

		public static final int AMPLIFYWRITE = 11;

		public static final int AUTO_HANDLE = 13;

		public static final int HAND_SEAL = 501; // 手写印章

	}

	/** 取书写压力 */
	private int getPressure(float orig) {
		// Maps 0..1 onto 1..1023. For example, 0.5 gives 512. Values outside that range are
		// clamped.
		int pressure = (int) (orig * 1024);
		if (pressure < 1) {
			pressure = 1;
		}
		if (pressure > 1023) {
			pressure = 1023;
		}
		return pressure;
	}

	private boolean colorInRange(int color) {
		// Alpha is ignored, so only the RGB channels decide the range.
		int red = (color & 0xff0000) >> 16;
		int green = (color & 0xff00) >> 8;
		int blue = (color & 0xff);
		return red >= 220 && green >= 220 && blue >= 220;
	}

	/** 0-15 转为小写十六进制字符 */
	private static byte toByte(int value) throws Exception {
		char ch;
		switch (value) {
		case 0:
			ch = '0';
			break;
		case 1:
			ch = '1';
			break;
		case 2:
			ch = '2';
			break;
		case 3:
			ch = '3';
			break;
		case 4:
			ch = '4';
			break;
		case 5:
			ch = '5';
			break;
		case 6:
			ch = '6';
			break;
		case 7:
			ch = '7';
			break;
		case 8:
			ch = '8';
			break;
		case 9:
			ch = '9';
			break;
		case 10:
			ch = 'a';
			break;
		case 11:
			ch = 'b';
			break;
		case 12:
			ch = 'c';
			break;
		case 13:
			ch = 'd';
			break;
		case 14:
			ch = 'e';
			break;
		// Any value outside 0–14, including negative values, becomes 'f'.
		default:
			ch = 'f';
			break;
		}
		return (byte) ch;
	}

	private class Invalid {
		private void Invalid() {
		}
	}

	public class DJCode {

		public final static int OPEN_FILE = 10001;// 打开文件

		public final static int PAGE_INTO = 10005;// 进入首页

		public final static int PAGE_SWITCH = 10006;// 翻页

		public final static int DRAW_TOP = 10007;

		public final static int DRAW_BOTTOM = 10008;

		public final static int CHECKBOX_CHANGE = 10009; // CheckBox勾选状态发生变化

	}

	class ErrorInfo {
		public static final int ERROR_NULL = -996;

		public static final int ERROR_NOFILE = -998;// 没有文件 的情况
		public static final int ERROR_UNDEFINED = -999; // 未定义的错误
		public static final int EXCEPTION_UNDEFINED = -997;// 未定义的异常
	}

	private DallaVexUtil core;
	private int doubleBuffer;
	private int screenW;// 当前屏幕宽度
	private int screenH;// 当前屏幕高度
	private Timer timer_drag;
	private boolean isCallbackOpen = false;
	private SOThread sothread = null;
	private Bitmap bitmap;

	private boolean isopened = false;
	private boolean insertPageMode = false; // 插页模式

	private int currPageNum = 0;
	private boolean allPrepared = true;
	private List<Integer> clearPages = new ArrayList<>();
	private int cancle = 0;
	private int busy = 0; // 是否消耗CPU 0--空闲，1--繁忙
	private boolean viewend = false;
	private boolean iswait = false;
	/** 选择当前节点的节点ID */
	public String currNodeName = "";
	private String loadPrompt = "加载中...";

}
