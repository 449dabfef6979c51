package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.caltemex.editutil.DJEditViewUtil;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import dallaVex.DallaVexUtil;

/**
 * \if English PDFView as a custom view.Used in activity, providing a series of
 * operating PDF\endif \if Chinese PDFView继承自SurfaceView,提供显示接口及相应的功能操作接口
 * \endif
 * 
 */

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * \if English Page loading success status\endif \if Chinese 加载页面成功状态
	 * \endif
	 */
	private boolean isopened = false;
	/**
	 * \if English Current page displayed with a scaling value\endif \if
	 * Chinese 当前显示页面的缩放率 \endif
	 */
	private float scale = -1;
	/**
	 * \if English Page number\endif \if Chinese 页码 \endif
	 */
	private int currPageNum = 0;
	/**
	 * \if English Screen display width and height\endif \if Chinese
	 * 屏幕显示宽高，分别为screenW,screenH \endif
	 */
	private int screenW, screenH;
	/**
	 * \if English Pending Page information\endif \if Chinese 待显示页面信息结构
	 * \endif
	 */
	private List<ShowPageInfo> showpages;
	/**
	 * \if English To get information showing page location\endif \if
	 * Chinese 获取要显示页面的位置信息 \endif
	 */
	private int showinfotoken = 0;

	/**
	 * \if English Page Information Object\endif \if Chinese 页面信息对象 \endif
	 */
	private List<PageInfo> pagesinfo;

	private int temphasHeight = 0;
	private int temphasWeight = 0;

	/**
	 * \if English Bitmap\endif \if Chinese 位图 \endif
	 */
	private Bitmap bitmap;
	/**
	 * \if English Slide down your finger touched X coordinates\endif \if
	 * Chinese 手指滑动的起始点X坐标 \endif
	 */
	private int mLastMotionX;
	/**
	 * \if English Slide down your finger touched the vertical coordinate
	 * \endif \if Chinese 手指滑动的起始点Y坐标 \endif
	 */
	private int mLastMotionY;
	/**
	 * \if English Is moved\endif \if Chinese 是否移动 \endif
	 */
	private boolean isMoved;

	private float x, y;

	private int currAction = 0;
	private int oldCurrAction = 0;

	/**
	 * \if English Mutual repulsion variables, stop\endif \if Chinese
	 * 互斥变量，取消 \endif
	 */
	private int cancle = 0;

	/**
	 * \if English Mutual repulsion variables, busy\endif \if Chinese
	 * 互斥变量，忙 \endif
	 */
	private int busy = 0;

	/**
	 * \if English Mutual repulsion variables, draw (real-time)\endif \if
	 * Chinese 互斥变量，正在进行draw操作 \endif
	 */
	private boolean isdrawing = false;

	/**
	 * \if English Picture editor, if the currently edited page has been
	 * completed\endif \if Chinese 涂鸭编辑时，当前编辑页面是否已准备好 \endif
	 */
	private boolean ispreparepage = false;

	private Handler myhandler = null;

	private Context context;

	/**
	 * \if English Save request and view module interactive\endif \if Chinese
	 * 保存请求与事件交互控件 \endif
	 */
	private DallaVexUtil core;
	/**
	 * \if English Handwriting operation and a text box when using the input
	 * from the user interface component\endif \if Chinese
	 * 手写操作和文本框录入时所用的用户界面的控件 \endif
	 *
	 */
	private EditText editTextNote;

	private Rect luruText = new Rect();
	/**
	 * \if English
	 *                  Gesture interaction hit node information string includes:
	 *                  1. node name-type info information
	 *                  2. the position information of nodes
	 *                  3. hit node offset, the coordinates of the hit
	 *                  
	 * \endif \if Chinese
	 *                  手势交互命中节点信息，字符串，包含：
	 *                  1.节点名称;信息类型;信息
	 *                  2.子节点位置信息
	 *                  3.命中节点偏移，即命中点坐标(x;y)
	 *                  \endif
	 */
	private String nodeInfos;

	public String currNodeName = "";
	private int currNodeType;

	private int xukuangDraw = 0;
	private String xukuangnode;
	
	private String currUserName = "";

	/**
	 * \if English Enabled view controls, edit text\endif \if Chinese
	 * 表单是否可编辑 \endif
	 */
	public boolean canEditText = false;

	/**
	 * \if English Whether to enable custom input view controls \endif \if
	 * Chinese 是否能进行自定义输入 \endif
	 */
	public boolean canInsertText = true;

	/**
	 * \if English Editable nodes\endif \if Chinese 可编辑节点\endif
	 */
	private List editNodes = new ArrayList();

	/**
	 * \if English Paging mode\endif \if Chinese 翻页模式 \endif
	 */
	private PageMode pageMode = PageMode.MultiPage;

	/**
	 * \if English Whether to apply transparency to the white color\endif \if Chinese
	 * 白色是否使用透明度 \endif
	 */
	private boolean isAlpha = false;
	
	/**
	 * \if English default Whether to use the pop-up view \endif \if Chinese
	 * 是否自动使用默认的输入框弹出层 \endif
	 */
	private boolean isUseDefaultPopView = false;

	private int clickPage = 0;
	private int clickNodeX = 0;
	private int clickNodeY = 0;
	private int clickNodeWidth = 0;
	private int clickNodeHeight = 0;

	private Timer timer_drag;

	/**
	 * Despite the name, this keeps certificate checks: init(null) loads the platform default trust
	 * store. The resulting factory becomes the default for every HttpsURLConnection opened
	 * afterwards in the process. On any failure the stack trace is printed and the previous
	 * default stays.
	 */
	private static void trustAllHosts() {
		// Use the platform's default certificate validation
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries identifiers in a fixed order: getImei(0) via reflection, then getDeviceId(), then the
	 * Wi-Fi MAC. Returns an empty string when none yields a value.
	 */
	public String getserialno() {
		 String serialno = "";
	        TelephonyManager phone=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (phone != null) {
	        	Class clazz = phone.getClass();
	        	Method method;
				try {
					method = clazz.getDeclaredMethod("getImei", int.class);
					serialno = (String)method.invoke(phone, 0);
					
					if (serialno != null  && !serialno.equals("")  && false == "".equals(serialno)) {
						Log.i("设备序列号：", "IMEI:" + serialno);
					}
						
				} catch (IllegalAccessException | IllegalArgumentException
						| InvocationTargetException | NoSuchMethodException e1) {
					// Reflection failure, including a missing getImei(int) method, falls back to
					// getDeviceId().
					serialno = getDeviceId();
				}

				
	        }
				
			if (serialno == null || serialno.equals("")) {
		        serialno = getDeviceId();
		        if (serialno != null && false == "".equals(serialno)) {
					Log.i("设备序列号：", serialno);
				}
		    }

		    //2、采用 WIFI 的MAC地址
		    if (serialno == null || serialno.equals("")) {
		        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		        if (wm != null) {
		            serialno = wm.getConnectionInfo().getMacAddress();
		       
		            if (serialno == null || serialno.equals("")) {
		                serialno = "";
		            } else if("02:00:00:00:00:00".equals(serialno)) {
		            	serialno = "";
		            } else {
		            	 Log.i("设备序列号：", "MAC地址" + serialno);
		            }
		        }
		    }
	        
			return serialno;
	      
	  
	}
	
	private String getDeviceId() {
		String serialno = "";
		TelephonyManager phone=(TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
		if (null != phone) {
			serialno = phone.getDeviceId();
		}
	
		return serialno;
}

	

	/**
	 * \if English Gets the editor controls \endif \if Chinese 获取编辑器的控件
	 * \endif
	 * 
	 * @param editTest
	 *            \if English Form input components \endif \if Chinese 表单输入组件
	 *            \endif
	 */
	public void setEditTextNote(EditText editTest) {
		this.editTextNote = editTest;
	}

	/**
	 * \if English Save document to a local file\endif \if Chinese 保存单据到本地
	 * \endif
	 * 
	 * @param savePath
	 *            \if English Document save path\endif \if Chinese 单据保存路径
	 *            \endif
	 * @return \if English State value\endif \if Chinese 状态值 \endif
	 */
	public int saveFile(String savePath) {
		int i = 0;

		// 标志取消界面刷新；
		cancle = 1;
		core.cancelDrawPage(core.docHandle);
		if (timer_drag != null) {
			try {
				timer_drag.cancel();
			} catch (Exception e) {

			}
			timer_drag = null;
		}

		// 最多等待30次，直到绘制与页面准备结束
		while (i < 30) {
			i++;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (busy == 0 && !isdrawing && !ispreparepage) {
				break;
			}
		}
		cancle = 0;

		isopened = false;
		currPageNum = 0;
		// The page bitmap is detached and the draft page reset before saving. The document is
		// treated as closed from here on (isopened false, page 0).
		core.detachPageBmp(bitmap, core.docHandle);
		core.prepareDraftPage(core.docHandle, -1);

		i = core.saveFile(core.docHandle, savePath);
		// A zero handle marks that no document is open after the save.
		core.docHandle = 0;
		return i;
	}

	public int saveFileEx(String savePath, int pageNo) {

		return core.saveFileEx(core.docHandle, savePath, pageNo);

	}

	/**
	 * \if English Get the current page number\endif \if Chinese 获取当前页码
	 * \endif
	 * 
	 * @return \if English Page address\endif \if Chinese 返回页码 \endif
	 */
	public int getCurrPage() {
		return currPageNum;
	}

	/**
	 * \if English Refresh display\endif \if Chinese 刷新显示 \endif
	 */
	public void freshPDF() {
		draw();
	}

	/**
	 * \if English Jump to the given page and position in the page\endif \if
	 * Chinese 跳转到指定页的指定位置 \endif
	 * 
	 * @param pageNum
	 *            \if English Page number to jump to\endif \if Chinese
	 *            跳转到的页码 \endif
	 * @param nextpage
	 *            \if English Not used\endif \if Chinese 未使用 \endif
	 * @param contentHeight
	 *            \if English Intercepted page position New Height\endif \if
	 *            Chinese 截取页面位置新高度 \endif
	 * @param x1
	 *            \if English X coordinate\endif \if Chinese X坐标 \endif
	 * @param y1
	 *            \if English Y coordinate fixes\endif \if Chinese Y坐标定值 \endif
	 */
	public void gotoPostion(int pageNum, int nextpage, int contentHeight,
			int x1, int y1) {

		int i = 0;
		currPageNum = pageNum;
		showpages = new ArrayList<ShowPageInfo>();
		core.setValue(core.docHandle, "SET_CURRPDF_PAGE", ""
				+ currPageNum);

		sendPrepareOrder();
		temphasHeight = 0;
		temphasWeight = i;

		float x = 0, y = 0, h = 0;
		x = x1;
		y = y1;
		// 化为显示坐标（左上角）
		x = x / 50000 * pagesinfo.get(currPageNum).pageW;
		y = y / 50000 * pagesinfo.get(currPageNum).pageH;
		h = (y1 + contentHeight) / 50000.0f
				* pagesinfo.get(currPageNum).pageH;
		// When the page is taller than the screen, y is clamped so the last screenful is never
		// passed. For example, pageH 3000 and screenH 1900 cap y at 1100. When the target region
		// ends within one screen height, the page is not scrolled.
		if (pagesinfo.get(currPageNum).pageH > screenH && y > pagesinfo.get(currPageNum).pageH - screenH) {
			y = pagesinfo.get(currPageNum).pageH - screenH;
		} else {
			if (h < screenH) {// 高度小于屏幕时，使页面不动
				y = 0;
			}
		}

		float xmove = 0, ymove = 0;
		// Single-page mode centres a page smaller than the screen. For example, screenW 1080 and
		// pageW 800 give xmove 140.
		if (pageMode == PageMode.SinglePage) {
			if (pagesinfo.get(currPageNum).pageW < screenW) {
				xmove = (screenW - pagesinfo.get(currPageNum).pageW) / 2.0f;
			} else {
				xmove = 0;
			}
			if (pagesinfo.get(currPageNum).pageH < screenH) {
				ymove = (screenH - pagesinfo.get(currPageNum).pageH) / 2.0f;
			} else {
				ymove = 0;
			}

		}
		// 计算显示页面信息
		computeShowPageInfo(x, y, xmove, ymove, currPageNum);
	}

	/**
	 * 
	 * 根据可用内存设置页面图像缓存大小
	 */
	private void setMemoryInfo() {
		// An eighth of available memory is rounded down to a 32, 16 or 8 MiB cache cap. For
		// example, 300 MB available gives 37.5 MB, so the cap is 33554432. Below 64 MiB available,
		// no cap is set.
		double availmem = getmem_UNUSED(context) / 8.0;
		if (availmem > 33554432) {
			core.setValue(core.docHandle, "SET_PAGEIMGCACHE_MAXSIZE",
					"" + 33554432);
		} else if (availmem > 16777216) {
			core.setValue(core.docHandle, "SET_PAGEIMGCACHE_MAXSIZE",
					"" + 16777216);
		} else if (availmem > 8388608) {
			core.setValue(core.docHandle, "SET_PAGEIMGCACHE_MAXSIZE",
					"" + 8388608);
		}
	}

	/**
	 * \if English Gets the current point position coordinate information view
	 * \endif \if Chinese 根据当前点获取控件坐标信息 \endif
	 * 
	 * @param pg
	 *            \if English Current page\endif \if Chinese 当前页面 \endif
	 * @param x
	 *            \if English X coordinate\endif \if Chinese 当前页面的X坐标 \endif
	 * @param y
	 *            \if English Y coordinate\endif \if Chinese 当前页面的Y坐标 \endif
	 * @return \if English Control Coordinate values\endif \if Chinese
	 *         控件坐标值 \endif
	 */
	private float[] getScreenXYFormPageXY(int pg, int x, int y) {
		// This is the inverse of getPageXY. It uses the show page chosen by showinfotoken (set in
		// hasNode) for the origin and offset, and pg only for the page size.
		float[] ret = new float[2];

		float xx = pagesinfo.get(pg).pageW / 50000.0f * x
				- showpages.get(showinfotoken).orix + showpages.get(showinfotoken).x;
		float yy = pagesinfo.get(pg).pageH / 50000.0f * y
				- showpages.get(showinfotoken).oriy + showpages.get(showinfotoken).y;

		ret[0] = xx;
		ret[1] = yy;
		return ret;
	}

	/**
	 * \if English Calculated from the current focus is on the page number
	 * \endif \if Chinese 计算出当前焦点所在的页码 \endif
	 * 
	 * @param x
	 *            \if English X coordinate control\endif \if Chinese Android控件的X坐标
	 *            \endif
	 * @param y
	 *            \if English Y coordinate control\endif \if Chinese Android控件的Y坐标
	 *            \endif
	 * @return \if English Coordinate values\endif \if Chinese 坐标值 \endif
	 */
	public int[] getPageXY(float x, float y) {
		int[] ret = new int[2];

		int tpage = 0;
		int pg = 0;

		// Picks the show page whose top lies above y and whose successor's top lies below it, or
		// the last entry when none matches. showpages must hold at least one entry, because the
		// lookups below index it directly.
		if (showpages != null && showpages.size() > 0) {
			for (int i = 0; i < showpages.size(); i++) {
				if (i == showpages.size() - 1) {
					tpage = i;
					pg = showpages.get(i).pageIndex;
					break;
				} else if (showpages.get(i).y < y && y < showpages.get(i + 1).y) {
					tpage = i;
					pg = showpages.get(i).pageIndex;
					break;
				}
			}
		}

		// Screen to page units: for example, x 400 with orix 0, offset 0 and pageW 800 gives
		// 25000.
		int xx = (int) ((x + showpages.get(tpage).orix - showpages.get(tpage).x)
				* 50000 / pagesinfo.get(pg).pageW);
		int yy = (int) ((y + showpages.get(tpage).oriy - showpages.get(tpage).y)
				* 50000 / pagesinfo.get(pg).pageH);

		ret[0] = xx;
		ret[1] = yy;

		return ret;
	}

	/**
	 * \if English Gets the system current available memory\endif \if Chinese
	 * 获取系统可用内存 \endif
	 * 
	 * @param context
	 *            \if English context\endif \if Chinese 当前Activity中的 \endif
	 * @return \if English Long Type Memory\endif \if Chinese 长类型，字节数
	 *         \endif
	 */
	private long getmem_UNUSED(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * \if English Take the current page hit node information, after a long
	 * press, it will be set to move mode\endif \if Chinese
	 * 获取当前页点击节点信息，若为长按状态，则设置为移动模式 \endif
	 * 
	 * @return \if English Whether there is a corresponding mode node\endif \if
	 *         Chinese 是否命中有相对应模式节点 \endif
	 */
	private boolean hasNodeUp() {
		// have is never set, so every path returns false. Callers act on the canEditText,
		// canInsertText and currAction flags instead.
		boolean have = false;
		luruText.right = (int) x;
		luruText.bottom = (int) y;

		// luruText.left/top hold the press point set in hasNode. right/bottom were just set to the
		// release point.
		int[] coor1 = getPageXY(luruText.left, luruText.top);// 坐标：按下位置
		int[] coor2 = getPageXY(luruText.right, luruText.bottom);// 坐标：释放位置

		// 记录下选框所在的页码 - 在创建、缩放、移动节点时可用。
		clickPage = calculateClickPage(luruText.left, luruText.top);
		clickNodeX = coor1[0];
		clickNodeY = coor1[1];
		clickNodeWidth = coor2[0] - coor1[0];
		clickNodeHeight = coor2[1] - coor1[1];

		// 判断当前操作是否为编辑操作
		if (6 == currAction && !isLongPress) {
			removeCallbacks(mLongPressRunnable);
			isLongPress = false;
			canEditText = false;
			canInsertText = true;

			if (isUseDefaultPopView) {
				DJEditViewUtil editView = new DJEditViewUtil(context);
				editView.showEditView(editView.getEditView(null, this,
						6));
			}

			return false;
		}

		if (currNodeName.equals("")) {
			isLongPress = false;
			canEditText = false;
			if (currAction == 6) {
				canInsertText = true;

				if (isUseDefaultPopView) {
					DJEditViewUtil editView = new DJEditViewUtil(context);
					editView.showEditView(editView.getEditView(null, this,
							6));
				}
			} else {
				canInsertText = false;
			}

		} else {

			// Releasing before the long-press timeout cancels the pending mLongPressRunnable.
			removeCallbacks(mLongPressRunnable);

			if (isLongPress == false) {
				String[] info = nodeInfos.split(";");

				// 添加节点操作的权限判断
				String nodeFlag = core.getValueEx(core.docHandle, currNodeName,
						21, "", 0, "");
				// && binds tighter than ||. The node's owner may always edit it, while a sys_admin
				// node is editable only when it is in editNodes.
				if (!isPicNode(currNodeName) && !isCoverNode(currNodeName)
						&& (nodeFlag.equals(currUserName)
						|| nodeFlag.equals("sys_admin")
						&& editNodes.contains(currNodeName))) {
					String nodeText = core.getValueEx(core.docHandle,
							currNodeName, 2,
							currUserName, 0, "");

					if (currNodeType == 10) {
						String width = core.getValueEx(core.docHandle,
								currNodeName, 8, "",
								0, "");
						String height = core.getValueEx(core.docHandle,
								currNodeName, 9, "",
								0, "");
						String startx = core.getValueEx(core.docHandle,
								currNodeName, 6, "",
								0, "");
						String starty = core.getValueEx(core.docHandle,
								currNodeName, 7, "",
								0, "");
						String standy = core.getValueEx(core.docHandle,
								currNodeName, 17, "",
								0, "");
						String pagenum = core.getValueEx(core.docHandle,
								currNodeName, 20, "",
								0, "");
						// Fields 5 and 7 of the hit-test string are read as the node's top and
						// bottom, and their difference is the edit box height. Non-numeric values
						// throw NumberFormatException.
						String u = info[5];
						String v = info[7];
						int starty1 = Integer.parseInt(u);
						int endy1 = Integer.parseInt(v);

						// Width in page units is scaled to screen pixels. For example, pageOriW
						// 600, width 25000 and scale 1.5 give 450 px.
						int canvasW = (int) (pagesinfo.get(currPageNum).pageOriW
								* (Integer.parseInt(width) / 50000f) * scale);

						int nodex = Integer.parseInt(startx);
						int nodey = Integer.parseInt(starty);

						float[] xyy = getScreenXYFormPageXY(
								Integer.parseInt(pagenum), nodex, nodey);

						if (nodeText.startsWith("errorcode")) {
							nodeText = "";
						}

						luruText.left = (int) xyy[0];
						if (luruText.left < 0) {
							luruText.left = 0;
						}
						luruText.top = (int) xyy[1];
						luruText.bottom = (int) xyy[1] + endy1 - starty1;

						// The edit box is clipped at the right screen edge.
						if (luruText.left + canvasW > screenW) {
							canvasW = screenW - luruText.left;
						}
						if (editTextNote != null) {
							editTextNote.setText(nodeText);
							editTextNote.setWidth(canvasW);
							editTextNote.setHeight(endy1 - starty1);
						}

						// 记录编辑文本框所在的页码及坐标值
						clickPage = calculateClickPage(luruText.left,
								luruText.top);
						clickNodeX = luruText.left;
						clickNodeY = luruText.top;
						clickNodeWidth = canvasW;
						clickNodeHeight = endy1 - starty1;

						canEditText = true;
					}

				} else {
					// 当前用户不可编辑的节点

					if (currAction == 6) {
						canInsertText = true;
					} else if (currAction == 7
							&& currNodeName.startsWith("cover")) {

						// 将命中节点设为选中状态并刷新画面，进入节点移动状态

						currAction = 8;

						xukuangDraw = 2;
						xukuangnode = currNodeName;
						freshPDF();
					} else {
						isLongPress = false;
						canEditText = false;
						canInsertText = false;
						currNodeName = "";
					}
				}

				// 使用默认弹出层进行编辑
				if (isUseDefaultPopView && !isLongPress) {
					if (7 == currAction && canEditText) {
						if (isDateNode(currNodeName) ||isChineseDateNode(currNodeName)) {
							String strValue = getValueEx(currNodeName,
									2, "", 1, "");
							DJEditViewUtil editView = new DJEditViewUtil(context);
							editView.showCalendarView(editView.getCalendarView(
									strValue, this));

						} else {
							String strValue = getValueEx(currNodeName,
									2, "", 1, "");
							DJEditViewUtil editView = new DJEditViewUtil(context);
							editView.showEditView(editView.getEditView(
									strValue, this, 7));
						}
					}
				}
			} else {
				// After a long press, only the node's creator enters move mode (action 8). The
				// previous action is kept in oldCurrAction.
				if (isLongPress == true) {
					// 当前用户是节点创建者才可进行 移动、删除、编辑等操作
					String nodeFlag = core.getValueEx(core.docHandle,
							currNodeName, 21, "", 0,
							"");
					if (nodeFlag.equals(currUserName)) {
						if (oldCurrAction != currAction) {
							oldCurrAction = currAction;
						}
						currAction = 8;
					}

					isLongPress = false;

					canEditText = false;
					canInsertText = false;
				}

				canInsertText = true;
			}
		}
		return have;
	}
	
	 
     
    /**
     * Runs after the long-press timeout unless hasNodeUp removes it first. It marks the node as
     * selected for the dashed-frame drawing.
     */
    private Runnable mLongPressRunnable = new  Runnable(){  
        
        @Override
        public void run(){
            isLongPress = true;
            // 长按后标记节点为可编辑状态
            xukuangDraw = 2;
            xukuangnode = currNodeName;

            freshPDF();
        }
 };
 
 /**
  * Set only by mLongPressRunnable. hasNodeUp clears it when the finger is released.
  */
 private boolean isLongPress = false;



	/**
	 * \if English Calculate the hit node at the given coordinates\endif \if
	 * Chinese 根据给定坐标，计算命中节点 \endif
	 * 
	 * @param x
	 *            \if English X coordinate\endif \if Chinese 横坐标 \endif
	 * @param y
	 *            \if English Y coordinate\endif \if Chinese 纵坐标 \endif
	 */
	private void hasNode(int x, int y) {
		String[] info;
		int pg = currPageNum;
		int tpage;
		// The page is chosen by the field y (the current touch), not the parameter. If no page
		// contains it, the last show page is used.
		for (tpage = 0; tpage < showpages.size(); tpage++) {
			if (this.y > showpages.get(tpage).y
					&& this.y < showpages.get(tpage).y + showpages.get(tpage).h) {
				pg = showpages.get(tpage).pageIndex;
				break;
			}
		}
		// 未命中任何页面时使用最后一页
		if (tpage >= showpages.size()) {
			tpage = showpages.size() - 1;
		}
		showinfotoken = tpage;
		core.navigateToPage(pg);
		ShowPageInfo onepageinfo = showpages.get(tpage);
		// The chosen page's scale, origin and size are handed to core before hitTest is called.
		core.setAndroidPageInfo(core.docHandle, scale, scale,
				(int) (onepageinfo.orix), (int) (onepageinfo.oriy),
				(int) (onepageinfo.w), (int) (onepageinfo.h));
		core.drawDraftPageEx(core.docHandle, (int) onepageinfo.x,
				(int) onepageinfo.y);

		luruText.left = 0;
		luruText.top = 0;
		luruText.right = 0;
		luruText.bottom = 0;

		luruText.left = x;
		luruText.top = y;
		canEditText = false;
		canInsertText = true;
		nodeInfos = core.hitTest(core.docHandle, x, y);
		// hitTest reports a miss as a string starting with "errorcode". Otherwise the string is
		// split on ';' into name, type and further fields.
		if (nodeInfos.startsWith("errorcode") == false) {
			canInsertText = false;

			mLastMotionX = x;
			mLastMotionY = y;
			isMoved = false;

			info = nodeInfos.split(";");

			currNodeName = info[0];
			currNodeType = Integer.parseInt(info[1]);
			if (currNodeType == 10) {
				int lockflag = Integer
						.parseInt(core.getValueEx(core.docHandle, currNodeName,
								25, "", 0, ""));
				// A type-10 node keeps type 10 only when this bit of value 25 is set; otherwise it
				// is handled as type 1.
				if ((lockflag & 0x800000) == 8388608) {
					currNodeType = 10;
				} else {
					currNodeType = 1;
				}
			} else if (currNodeType == 5) {
				// In action 7, a checkbox listed in editNodes is toggled and redrawn. The texts of
				// its checked items, joined by two spaces, are then sent as message 10009.
				if (currAction == 7 && editNodes.contains(currNodeName)) {
					core.setValue(core.docHandle, currNodeName, "TAG");
					List<String> list = new ArrayList<String>();
					// 获取选中项
					freshPDF();
					list = getCheckboxInfo(currNodeName);
					String stateValue = "";
					for (int i = 0; i < list.size(); i++) {
						String statevalue = list.get(i);
						stateValue += statevalue + "  ";
					}
					if (myhandler != null) {
						Message msg = myhandler.obtainMessage();
						msg.what = 10009;
						msg.obj = stateValue;
						myhandler.sendMessage(msg);
					}
					// 复选框节点处理后，把该节点名置为无效
					currNodeName = "";
					currNodeType = -1;
				} else {
					currNodeName = "";
					currNodeType = -1;
				}

			}
			if (currNodeType == 10) {
				if (!TextUtils.isEmpty(currNodeName)) {
					String nodeUserName = core.getValueEx(core.docHandle,
							currNodeName, 21, "", 0,
							"");
					// Long press is armed only for nodes owned by the current user. Empty and
					// sys_admin owners never arm it.
					if (!TextUtils.isEmpty(nodeUserName)
							&& !"sys_admin".equals(nodeUserName)) {
						if (nodeUserName.equals(currUserName)) {
							postDelayed(mLongPressRunnable,
									ViewConfiguration.getLongPressTimeout());
						}
					}
				}
			}
		} else {

			currNodeName = "";
			currNodeType = -1;
		}
	}
	
	public List<String> getCheckboxInfo(String nodeName) {
		List<String> stateInfo = new ArrayList<String>();
		String checkbox_Result=core.getValueEx(core.docHandle, nodeName, 3, "", 0, "");
		// Value 3 is a bitmask of checked items, and bit i-1 maps to item index i. For example, 5
		// (binary 101) returns the texts at indexes 1 and 3. A non-numeric value throws
		// NumberFormatException.
		int result=Integer.valueOf(checkbox_Result);
		
		int length = Integer.toBinaryString(result).length();
		
		for (int i = 1;i <= length; i++) {
			 if ((result&(1<<(i-1))) != 0) {
				 int index = i;
				 stateInfo.add(core.getValueEx(core.docHandle, nodeName, 2, "", index, ""));
			 }
		}
		return stateInfo;
	}

	public int getCurrAction() {
		return currAction;
	}

	/**
	 * 
	 * \if English 
	 *            获取手写编辑框的左上角坐标点、右下角坐标点值。
	 *            \endif
	 *            \if Chinese 
	 *            获取手写编辑框的左上角坐标点、右下角坐标点值。
	 *            \endif
	 */
	public Rect getLuruText() {
		return luruText;
	}


	/**
	 * 
	 * 
	 * \if English 
	 *            获取预设透明度后的白色值
	 *            \endif
	 * 
	 * \if Chinese 
	 *            获取预设透明度后的白色值
	 *            \endif
	 * @param i
	 *            透明度 0-255的值
	 * @return int 透明度后对应的颜色值
	 */
	private int getTransparentWhite(int i) {
		// Opaque white unless isAlpha is set.
		if (!isAlpha) {
			return 0xffffffff;
		}
		// i must be 0-255 so it pads to exactly two hex digits. For example, 10 gives "#0affffff".
		// Values outside that range give more digits, and parseColor rejects them.
		int n = i;
		String str = Integer.toHexString(n);
		if (str.length() == 1) {
			str = "0" + str;
		}
		return Color.parseColor("#" + str + "ffffff");
	}

	/**
	 * \if English 
	 *            获取预设透明度后的16进制颜色值
	 *            \endif
	 * 
	 * \if Chinese 
	 *            获取预设透明度后的16进制颜色值
	 *            \endif
	 * @param color 颜色值
	 * @param i 透明度
	 *          没有传递颜色信息时，使用默认颜色
	 * @return int  获取透明色后的int型
	 */
	private int getTransparentColor(String color, int i) {
		if (TextUtils.isEmpty(color)) {
			return 0xffffffff;
		}
		String c = "";
		// Only "#RRGGBB" or bare "RRGGBB" is accepted. Any other form yields opaque white.
		if (color.startsWith("#") && color.length() == 7) {
			c = color.substring(1);
		} else if (!color.startsWith("#") && color.length() == 6) {
			c = color;
		} else {
			return 0xffffffff;
		}
		int n = i;
		String str = Integer.toHexString(n);
		if (str.length() == 1) {
			str = "0" + str;
		}
		return Color.parseColor("#" + str + c);
	}

	/**
	 * \if English 
	 *            获取预设透明度后的int型颜色值
	 *            \endif
	 * 
	 * 
	 * \if Chinese 
	 *            获取预设透明度后的int型颜色值
	 *            \endif
	 * @param color 颜色值
	 * @param i 透明度
	 *          透明度不在0-255之间时，返回原颜色值
	 * @return int  获取透明色后的int型
	 */
	private int getTransparentColor(int color, int i) {
		// Out-of-range alpha returns the colour unchanged. The colour's own alpha is dropped and
		// replaced by i.
		if (i < 0 || i > 255) {
			return color;
		}
		int n2 = Color.red(color);
		int n3 = Color.green(color);
		int n4 = Color.blue(color);
		String str1 = "";
		// Each channel is padded to two hex digits. For example, 0xFF102030 with i 128 becomes
		// "#80102030".
		str1 += Integer.toHexString(n2);
		if (str1.length() == 1) {
			str1 = "0" + str1;
		}
		String str2 = "";
		str2 += Integer.toHexString(n3);
		if (str2.length() == 1) {
			str2 = "0" + str2;
		}
		String str3 = "";
		str3 += Integer.toHexString(n4);
		if (str3.length() == 1) {
			str3 = "0" + str3;
		}
		return getTransparentColor(str1 + str2 + str3, i);
	}
}
