package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.widget.EditText;
import com.caltemex.editutil.DJMusicPlayer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import dallaVex.DallaVexUtil;
import android.graphics.Matrix;
import android.text.TextUtils;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import dallaVex.Base64Utils;
import android.os.StrictMode;
import android.util.Log;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import dallaVex.SealBase64;
import dallaVex.SealCodec;
import android.app.ActivityManager;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.ViewConfiguration;
import com.caltemex.editutil.DJEditViewUtil;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff.Mode;
import android.view.MotionEvent;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import java.util.TimerTask;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.text.NumberFormat;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String AUTHORIZATION_FILENAME = "djserial";
	private static final int TOUCH_SLOP = 20;
	/**
	 * Folder on external storage where a voice attachment is written before it is played; the
	 * player callbacks set up in initMediaPlayer delete the file again once playback ends or
	 * fails.
	 */
	private static final String JAR_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "caltemex"
            + File.separator;
	// 使用系统默认的主机名校验
	static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	/**
	 * Off-screen frame of screenW by screenH pixels, recreated by initOpen and attached to core;
	 * draw and draw(Rect) copy it to the surface, and the image export methods read it. Every open
	 * method sets it to null until initOpen runs, which makes draw return early in the meantime.
	 */
	private Bitmap bitmap;
	private int currNodeType;
	private int doubleBuffer;
	private float downx;
	private float downy;
	private EditText editTextNote;
	private int fingerType;
	/**
	 * Value of temphastotalHeight right after opening at the first page; dragPDF treats it as the
	 * top scroll limit and startDragTimer starts no inertia at or above it.
	 */
	private float initalShowHeight;
	private boolean isMoved;
	private int mLastMotionX;
	private int mLastMotionY;
	private DJMusicPlayer mediaPlayer;
	private String nodeInfos;
	private String pfxPath;
	private String pfxPwd;
	private int screenH;
	private int screenW;
	private int sealMode;
	private String sealPath;
	private List<String> signData;
	private Timer t_hand;
	/**
	 * Distance in scaled pixels from the top of the first page down to the bottom of the visible
	 * area, as computed by computeHasHeight; reaching totalHeight means the bottom of the last
	 * page is on screen.
	 */
	private float temphastotalHeight;
	private Timer timer_drag;
	/**
	 * Height in pixels of all pages at the current scale plus the gaps between them, kept by
	 * computeTotalHeight.
	 */
	private float totalHeight;
	private float touchDragStartX;
	private float touchDragStartY;
	private float touchInitialScale;
	private float touchInitialSpacing;
	private String voiceName;
	private VelocityTracker vt;
	private String xukuangnode;
	/**
	 * Vertical step for dragPDF: the finger's move since the previous event, positive when the
	 * finger goes down, or during inertia the shrinking step set by the drag timer.
	 */
	private float distance = 0;
	private int downres = 0;
	private boolean isdrawing = false;
	/**
	 * Screen rectangle whose left/top hold the touch-down point and right/bottom the current or
	 * release point; hasNode, hasNodeUp and mode 13 use it, and hasNodeUp may move it onto the
	 * text node being edited so the host can place its editor there.
	 */
	private Rect luruText = new Rect();
	/**
	 * Selection frame state read by draw: 0 draws none, 1 the frame of xukuangnode, 2 the frame
	 * plus the round resize handle at its bottom-right corner.
	 */
	private int xukuangDraw = 0;
	/**
	 * Radius in pixels of that resize handle, and the tolerance around a node's right edge within
	 * which a touch in mode 8 starts resizing instead of moving.
	 */
	private int nodeSizeChange = 30;
	private String currUserName = "";
	private boolean isRecordSignData = false;
	/**
	 * Recorded strokes while isRecordSignData is on: one list per stroke, each entry
	 * "x,y,pressure,milliseconds" in screen pixels, as built by drawPenHistoryAll.
	 */
	private List<List<String>> signDatas = new ArrayList<>();
	private int oldPage = 0;
	public boolean allzoom = true;
	/**
	 * Previous pen sample; drawPenHistoryAll tests every new sample against it to find strokes
	 * that leave the screen, and drawPen resets it to 0,0 at each ACTION_DOWN.
	 */
	private PointF oldPenPoint = new PointF();
	private int oldPenPress = 0;
	/**
	 * Indexes of pages to re-prepare after a zoom or drag ends; sendClearPageOrderToSoThread fills
	 * it and preparepage removes each page once it has handled it.
	 */
	private List<Integer> clearPages = new ArrayList<>();
	/**
	 * When true, dragPDFSinglePage skips the first-page and last-page edge stops, and
	 * dragPDFSinglePageUp reports PAGE_INTO with page -1 or pageNum when a swipe goes past the
	 * first or last page.
	 */
	public boolean zsh_changepagetoken = false;
	private int pageNum;

	private boolean isCallbackOpen = false;// 回调接口打开
	private Context context;
	private DallaVexUtil core;
	private SOThread sothread = null;
	private boolean isopened = false;
	private List<PageInfo> pagesinfo;// 所有的页面信息
	private boolean insertPageMode = false;//是否是插入模式
	/**
	 * Pixels per unit of core's page size; -1 until initOpen sets it to screenW / pageOriWMax so
	 * the widest page fills the width. computeTotalHeight derives every PageInfo pageW and pageH
	 * from it.
	 */
	private float scale = -1;//缩放因子
	private float pageOriWMax = 0;
	private int currPageNum = 0;
	/**
	 * Each entry is one slice of a page: orix/oriy is the slice's top-left inside the scaled page,
	 * x/y where it lands on screen and w/h its size. Entries are ordered top to bottom, which
	 * getPageXY and calculateClickPage rely on.
	 */
	private List<ShowPageInfo> showpages;//当前显示的页面信息
	/**
	 * Index into showpages of the slice hasNode last hit; getScreenXYFormPageXY converts through
	 * that slice, so its results only fit the page hasNode chose.
	 */
	private int showinfotoken = 0;
	private int oldCurrPage = 0;
	private int oldCurrAction = 0;
	
	/**
	 * Set false by preparepage when any page still needed preparing or the view changed during the
	 * pass; SOThread keeps looping until it stays true and clearPages is empty.
	 */
	private boolean allPrepared = true;//所有页面预处理标志
	private int time_dragCount;
	private int pageSplit = 20;//每页之间的间隙
	private int pageSplitColor = Color.GRAY;//页面切换界限颜色
	/**
	 * Screen height already filled while computeShowPageInfo adds MultiPage slices; callers in
	 * MultiPage mode zero it first, because a leftover value makes fewer slices fit.
	 */
	private int temphasHeight = 0;// 这个是计算已经走了多少
	private int temphasWeight = 0;// 这个是计算已经走了多少
	/**
	 * Pinch zoom limits; initOpen sets minzoom to the fit-width scale, so a user cannot zoom out
	 * further than fitting the widest page to the width.
	 */
	private float maxzoom = 4;//最大缩放系数
	private float minzoom;//最小缩放系数
	public boolean canZoom = true;//允许缩放
	
	private int viewNo;//调用此控件时设置的标识号
	//记录触摸数据
	private float oldx;
	private float oldy;
	
	private float x, y;
	private int currAction = 0;// 当前操作 0  ----> drag 拖动 1 -----> write 书写 2 ------> line 画线 3 -----> rect 方形 
	public boolean needDrawPageNum = true;//是否显示页码 
	private boolean isDrawBackgroud = false;
	private int backgroundColor = Color.GRAY;//背景颜色
	
	private boolean isUseFingerWrite = true;
	private boolean allowGesture = true;
	/**设置是否允许水平翻页*/
	private boolean allowHorizontalTrunPage = false;
	private int time_dragCountInit = 200;//拖拽频率
	private int drag_flag = 1;
	private float drag_distance = 200;
	
	/**
	 * 1 asks draw, preparepage, SOThread, initOpen and openHttpFile's download loop to stop;
	 * initOpen turns it into 2 when it aborts, and initOpen and saveFile reset it to 0.
	 */
	private int cancle = 0;//终止正常状态下所有绘制
	
	/**
	 * Also 1 while draw, initOpen and the bitmap export methods run; saveFile and disposeResource
	 * poll it before touching the bitmap or closing the document.
	 */
	private int busy = 0;// pdf文件切换期间 停止绘制

	/**
	 * True from surfaceChanged until surfaceDestroyed; an open that finds it false either polls
	 * until it turns true or leaves the work to surfaceChanged through isCallbackOpen.
	 */
	private boolean viewend = false;
	
	/**
	 * Re-entry guard for dragPDF and dragPDFSinglePage, which both the touch thread and the
	 * inertia timer thread call.
	 */
	private boolean isdragpdf = false;
	/**
	 * True while preparepage runs; saveFile waits for it to clear before saving.
	 */
	private boolean ispreparepage = false;
	/**
	 * True while SOThread is parked in wait(); sendPrepareOrder then notifies it.
	 */
	private boolean iswait = false;
	
	private boolean isChaoxie = false;
	private String chaoxieContent = "";

	
	private boolean isSetbackGround = false;
	private Bitmap background = null;
	
	/**
	 * Delay in milliseconds after a writing stroke ends before the host Handler receives a message
	 * whose what is viewNo; each new stroke restarts the delay.
	 */
	public int up_time_togethand = 500;
	public String currNodeName = "";
	public boolean canEditText = false;//允许在互动模式下实时编辑
	public boolean canInsertText = true;//是否允许在互动模式下插入文字
	/**
	 * Names of nodes the user may change in mode 7: only listed checkbox nodes toggle on a tap,
	 * and nodes owned by sys_admin are editable only when listed here.
	 */
	private List editNodes = new ArrayList();
	private PageMode pageMode = PageMode.MultiPage;//多页、单页

	public int xukuangColor = Color.BLUE;
	/**
	 * Single-page layout and dragging act only while this is true: computeShowPageInfo adds no
	 * single-page slice and dragPDFSinglePage and dragPDFSinglePageUp change nothing when it is
	 * false.
	 */
	public boolean left_rigntPage = true;
	private boolean isAlpha = false;
	private int alpha = 75;

	// 长按时标记当前标注并刷新
	private Runnable mLongPressRunnable = new Runnable() {
		// Posted by hasNode for the long-press timeout only when the hit text node belongs to
		// currUserName; a move of more than 20 px or hasNodeUp removes it. Once it has run,
		// isLongPress makes hasNodeUp switch to node move mode 8.
		public void run() {
			isLongPress = true;
			xukuangDraw = 2;
			xukuangnode = currNodeName;
			freshPDF();
		}
	};
	/**
	 * Posted from the prepare thread so the redraw runs on the UI thread once a page is ready;
	 * skipped while the inertia timer runs, because each timer tick redraws anyway.
	 */
	private Runnable freshRunnable = new Runnable(){
		public void run() {
			if(timer_drag == null){
				freshPDF();
			}
		}
	};
	private boolean isLongPress = false;
	/**
	 * Code-created view in normal mode; init creates a fresh core and registers for surface
	 * callbacks, and nothing is shown until one of the open methods is called.
	 */
	public DJContentView(Context context) {
		super(context);
		this.context = context;
		viewType = 0;
		init();
	}
	 
	/**
	 * Layout-inflated constructor; viewType keeps its default 0 and no document is opened.
	 */
	public DJContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	
	
	/**
	 * With 1, inverseCompute and inverseComputeSinglePDF keep the page from sliding below the top
	 * or past the bottom of the screen while zooming.
	 */
	private int viewType = 0;//0 ---正常， 1---添加空页面
	/**
	 * 插入空页面时调用
	 * @param context
	 * @param isInsertPage
	 */
	public DJContentView(Context context, boolean isInsertPage, int w, int h, int position) {
		// Builds a view over one blank page: core opens an empty document, background clearing is
		// switched on, a w by h page is inserted at position, handwriting mode 4 is selected and
		// the page badge hidden. openFileThread finishes the layout once the surface exists, so
		// the constructor returns before anything is drawn.
		super(context);
		insertPageMode = true;
		this.context = context;
		viewType = 1;
		init();
		core.openEmptyDocument();
		core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertBlankPage(w, h, position);
		currAction = 4; //设置默认操作
		needDrawPageNum = false;
		pageNum = core.pageCount;
		setMemoryInfo();
		openFileThread();
	}
	
	
	/**
	 * 插入空页面时调用
	 * @param context
	 * @param isInsertPage
	 */
	public DJContentView(Context context, boolean isInsertPage, int w, int h, int position, int alpha) {
		// Same blank-page setup, but the surface is placed on top of the window and made
		// translucent, and clfPaint copies the frame with the given alpha (0 to 255) so what lies
		// underneath shows through.
		super(context);
		viewType = 1;
		isAlpha = true;
		this.alpha = alpha;
		clfPaint = new Paint();
    	clfPaint.setStyle(Style.STROKE);
    	clfPaint.setAlpha(alpha);
    	setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
		insertPageMode = true;
		this.context = context;
		init();
		core.openEmptyDocument();
		core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertBlankPage(w, h, position);
		currAction = 4; //设置默认操作
		needDrawPageNum = false;
		pageNum = core.pageCount;
		setMemoryInfo();
		openFileThread();
	}
	
	
	
	/**
	 * Paint used when copying the frame to the surface; null gives a plain copy, and with an alpha
	 * set the frame is copied with that alpha.
	 */
	private Paint clfPaint = null;
	/**
	 * When false, no clfPaint is created; draw then clears the bitmap to transparent and fills the
	 * surface with white at alpha before copying the frame, so strokes stay opaque over a
	 * translucent page.
	 */
	private Boolean isTransparentPen = true;
	
	public DJContentView(Context context, boolean isInsertPage, int w, int h, int position, int alpha, boolean isTransparentPen) {
		// With isTransparentPen true this matches the alpha constructor above; with false it gives
		// the opaque-stroke variant described at isTransparentPen.
		super(context);
		if(isTransparentPen){
			clfPaint = new Paint();
	    	clfPaint.setStyle(Style.STROKE);
	    	clfPaint.setAlpha(alpha);
		}
		this.isTransparentPen = isTransparentPen;
		viewType = 1;
		isAlpha = true;
		this.alpha = alpha;
		setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
		insertPageMode = true;
		this.context = context;
		init();
		core.openEmptyDocument();
		core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "1");
		core.insertBlankPage(w, h, position);
		currAction = 4; //设置默认操作
		needDrawPageNum = false;
		pageNum = core.pageCount;
		setMemoryInfo();
		openFileThread();
	}
	
	/**
	 * 
	 * @param context
	 * @param isInsertPage
	 * @param isGraffiti 是添加批注
	 * @param background
	 */
	public DJContentView(Context context, boolean isInsertPage, int w, int h, int position, boolean isGraffiti, Bitmap background) {
		// Blank-page view for annotating over a picture: with isGraffiti the page background is
		// not cleared and isSetbackGround makes draw paint background, scaled to the surface
		// width, under the page. Without isGraffiti it behaves like the plain blank-page view and
		// background is stored but never drawn.
		super(context);
		viewType = 1;
		insertPageMode = true;
		this.context = context;
		this.background = background;
		init();
		core.openEmptyDocument();
		if(isGraffiti){//是批注模式，则背景透明
			core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "0");
			isSetbackGround = true;
		}else{
			core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "1");
		}
		core.insertBlankPage(w, h, position);
		currAction = 4; //设置默认操作
		needDrawPageNum = false;
		pageNum = core.pageCount;
		setMemoryInfo();
		openFileThread();
	}
	
	public DJContentView(Context context, boolean isInsertPage, int w, int h, int position, boolean isGraffiti, Bitmap background, int alpha) {
		// Combines the picture annotation setup above with the translucent, on-top surface and
		// alpha paint of the alpha constructor.
		super(context);
		viewType = 1;
		isAlpha = true;
		this.alpha = alpha;
		clfPaint = new Paint();
    	clfPaint.setStyle(Style.STROKE);
    	clfPaint.setAlpha(alpha);
    	setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
		insertPageMode = true;
		this.context = context;
		this.background = background;
		init();
		core.openEmptyDocument();
		if(isGraffiti){//是批注模式，则背景透明
			core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "0");
			isSetbackGround = true;
		}else{
			core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "1");
		}
		core.insertBlankPage(w, h, position);
		currAction = 4; //设置默认操作
		needDrawPageNum = false;
		pageNum = core.pageCount;
		setMemoryInfo();
		openFileThread();
	}

	private boolean isAutoPlayVoice = false;
	/**
	 * Text surfaceCreated shows until the first frame is drawn; views built for inserted pages
	 * show an empty white screen instead.
	 */
	private String loadPrompt="加载中...";
	public String getLoadPrompt() {
		return loadPrompt;
	}

	public void setLoadPrompt(String loadPrompt) {
		this.loadPrompt = loadPrompt;
	}

	public boolean isAutoPlayVoice() {
		return isAutoPlayVoice;
	}

	public void setAutoPlayVoice(boolean isAutoPlayVoice) {
		this.isAutoPlayVoice = isAutoPlayVoice;
	}

	/**
	 * While true onTouchEvent consumes every touch without acting on it; setCurrAction clears it
	 * for any action other than 6 and 7.
	 */
	private boolean lockScreen = false;

	public void lockScreen(){
		lockScreen = true;
	}

	public void unLockScreen(){
		lockScreen = false;
	}

	public boolean isLockScreen(){
		return lockScreen;
	}

	private boolean isUseDefaultPopView = false;

	public boolean isUseDefaultPopView() {
		return isUseDefaultPopView;
	}

	public void setUseDefaultPopView(boolean useDefaultPopView) {
		isUseDefaultPopView = useDefaultPopView;
	}

	/**
	 * Page and page-unit rectangle of the last selection, set by hasNodeUp and the mode 13 release
	 * so the host can create, size or place a node there; in hasNodeUp's text-edit path they hold
	 * screen pixels instead.
	 */
	private int clickPage = 0;
	private int clickNodeX = 0;
	private int clickNodeY = 0;
	private int clickNodeWidth = 0;
	private int clickNodeHeight = 0;

	public int getClickPage() {
		return clickPage;
	}

	public int getClickNodeX() {
		return clickNodeX;
	}

	public int getClickNodeY() {
		return clickNodeY;
	}

	public int getClickNodeWidth() {
		return clickNodeWidth;
	}

	public int getClickNodeHeight() {
		return clickNodeHeight;
	}

	@Override
	public void setBackgroundColor(int backgroundColor){
		// Only stores the colour draw fills the frame with behind the pages; the SurfaceView
		// implementation is not called.
		this.backgroundColor = backgroundColor;
	}

	/**
	 *
	 * @param width pdf坐标系下的宽度
	 * @param height pdf坐标系下的高度
	 * @param position 插入位置
	 * @param isGraffiti 是添加批注
	 * @param background 批注时使用的背景图
	 * @return 插入结果
	 */
	public int insertEmptyPage(int width, int height, int position, boolean isGraffiti, Bitmap background) {
		insertPageMode = true;
		this.background = background;
		// init() replaces core with a new DallaVexUtil and adds this view as a holder callback
		// again. The earlier core is no longer used by this view.
		init();
		core.openEmptyDocument();
		if(isGraffiti){//是批注模式，则背景透明
			core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "0");
			isSetbackGround = true;
		}else{
			core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "1");
		}
		// Returns core's insertBlankPage result; the page count and layout are completed later by
		// openFileThread once the surface is ready.
		int pno = core.insertBlankPage(width, height, position);
		currAction = 4; //设置默认操作
		needDrawPageNum = false;
		pageNum = core.pageCount;
		setMemoryInfo();
		openFileThread();
		return pno;
	}

	public int insertEmptyPage(int position) {
		// 在第0页基础上放大1.33倍
		int pno = core.insertBlankPage((int)(pagesinfo.get(0).pageOriW * 1.33), (int)(pagesinfo.get(0).pageOriH * 1.33), position);
		// core's cached count is refreshed first because reComput and computeTotalHeight iterate
		// up to pageNum.
		core.pageCount = core.getPageCount(core.docHandle);
		pageNum = core.pageCount;
		// The view always returns to page 0, whatever position was used: one PageInfo is inserted
		// at position and showpages is rebuilt from the top, centred in SinglePage mode and
		// vertically centred in MultiPage mode when all pages together are shorter than the
		// screen.
		currPageNum = 0;
		reComput(position, 1);
		showpages.clear();
		if(pageMode == PageMode.SinglePage){
			computeShowPageInfo(0, 0, pagesinfo.get(0).pageW < screenW ? (screenW - pagesinfo.get(0).pageW) / 2f : 0,
					pagesinfo.get(0).pageH < screenH ? (screenH - pagesinfo.get(0).pageH) / 2f : 0, 0);
		}else{
			temphastotalHeight = 0;
			temphasHeight = 0;
			if(totalHeight < screenH){
				computeShowPageInfo(0, 0, 0, (screenH - totalHeight) / 2, 0);
			}else{
				computeShowPageInfo(0, 0, 0, 0, 0);
			}
			computeHasHeight();
			initalShowHeight = temphastotalHeight;
		}
		return pno;
	}

	/**
	 * Called by every constructor and by the five-argument insertEmptyPage; besides replacing core
	 * it resets isUseDefaultPopView, lockScreen and allzoom, so values set before the call are
	 * lost.
	 */
	private void init() {
		this.core = new DallaVexUtil();
		holder = this.getHolder();
		holder.addCallback(this);
		isUseDefaultPopView = false;
		lockScreen = false;
		allzoom = true;
	}
	
	private void openFileThread() {
		// Finishes an open on a new thread: it polls every 300 ms until surfaceChanged has set
		// viewend, because screenW and screenH are only known then, builds the layout in initOpen
		// and starts page preparation unless an abort was requested meanwhile.
		new Thread(){
			@Override
			public void run() {
				try {
					currPageNum = 0;
					while(!viewend){
						Thread.sleep(300);
					}
					initOpen();
					if(cancle != 1){
						sendPrepareOrder();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private int openFileSYN(){
		// Synchronous tail of the SYN open methods and of the deferred open in surfaceChanged;
		// callers must already know the surface is ready. Always returns 0.
		currPageNum = 0;
		initOpen();
		sendPrepareOrder();
		return 0;
	}

	/**
	 * 打开临时文件
	 * @param filePath
	 */
	public int openTempFile(String filePath){
		// Opens a temporary-format file through core and returns core's result; the layout is
		// built on another thread, so the document is not showing yet when this returns, and
		// nothing is started for a result of 0 or less.
		oldPage = 0;
		busy = 1;
		bitmap = null;
		int ret = 0;
		ret = core.openTempFile(filePath);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){
			openFileThread();
		}
		busy = 0;
		return ret;
	}
	
	public int openTempFileSYN(String filePath){
		// When the surface is ready the layout is built on the calling thread before returning;
		// otherwise isCallbackOpen makes surfaceChanged finish the open later.
		oldPage = 0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempFile(filePath);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){//文件打开成功
			if(!viewend){//还没初始化完成
				isCallbackOpen = true; 
			}else{//初始化完成
				openFileSYN();
				busy = 0;
			}
		}
		busy = 0;
		return ret;
	}
	
	public int openTempFile(byte[] buffer){
		// Same as the path variant, except that core reads the temporary-format data from buffer.
		oldPage = 0;
		busy = 1;
		bitmap = null;
		int ret = 0;
		ret = core.openTempBuffer(buffer);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){
			openFileThread();
		}
		busy = 0;
		return ret;
	}
	
	public int openTempFileSYN(byte[] buffer){
		oldPage = 0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempBuffer(buffer);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){//文件打开成功
			if(!viewend){//还没初始化完成
				isCallbackOpen = true; 
			}else{//初始化完成
				openFileSYN();
				busy = 0;
			}
		}
		busy = 0;
		return ret;
	}

	/**
	 * 设置页码之间的间隙大小
	 * @param pageSplit 单位：像素
	 */
	public void setPageSplit(int pageSplit){
		this.pageSplit = pageSplit;
	}

	/**
	 * 设置页码之间的间隙颜色
	 * @param pageSplitColor
	 */
	public void setPageSplitColor(int pageSplitColor){
		this.pageSplitColor = pageSplitColor;
	}

	/**
	 * 直接指定文件路径
	 * @param filePath
	 */
	public int openFile(String filePath){
		// Opens a regular document by path and returns core's result; for a positive result
		// openFileThread builds the layout once the surface exists. oldPage 0 makes the next move
		// report PAGE_SWITCH from the start again.
		oldPage = 0;
		busy = 1;
		bitmap = null;
		int ret = 0;
		ret = core.openFile(filePath);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){
			openFileThread();
		}
		busy = 0;
		return ret;
	}
	
	public int openFileSYN(String filePath){
		// Unlike the temporary-file variant, busy is not cleared when the open is deferred; it
		// stays 1 until surfaceChanged completes the open and clears it.
		oldPage = 0;
		busy = 1;
		bitmap = null;
		int ret = core.openFile(filePath);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){//文件打开成功
			if(!viewend){//还没初始化完成
				isCallbackOpen = true; 
			}else{//初始化完成
				openFileSYN();
				busy = 0;
			}
		}
		return ret;
	}
	
	/**
	 * 存储在内存中 byte流
	 * @param buffer
	 */
	public int openFile(byte[] buffer){
		// Opens a document held in memory; otherwise the same as the path variant.
		oldPage = 0;
		bitmap = null;
		busy = 1;
		int ret = core.openDocument(buffer);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){
			openFileThread();
		}
		busy = 0;
		return ret;
	}
	
	public int openFileSYN(byte[] buffer){
		oldPage = 0;
		bitmap = null;
		busy = 1;
		int ret = core.openDocument(buffer);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){//文件打开成功
			if(!viewend){//还没初始化完成
				isCallbackOpen = true; 
			}else{//初始化完成
				openFileSYN();
				busy = 0;
			}
		}
		return ret;
	}

	/** 
	 * 按偏移量翻页
	 * @param offset
	 */
	public void changePage(int offset){
		// Moves offset pages away from the current one and shows the target from its top; an
		// offset leaving the document only redraws. Example: with currPageNum 3 and pageNum 5,
		// offset 1 goes to page 4 but offset 2 is ignored, because 3 + 2 is not below 5.
		if (offset > 0 && currPageNum + offset < pageNum) {
			gotoPostion(currPageNum + offset, 0 , 0, 0, 0);
		} else if (offset < 0 && currPageNum + offset >= 0) {
			gotoPostion(currPageNum + offset, 0, 0, 0, 0);
		}
		freshPDF();
	}
	
	/**
	 * 翻到指定页
	 * @param number
	 */
	public void gotoPage(int number){
		// Jumps to a zero-based page and redraws; numbers outside 0..pageNum-1 are ignored.
		if (number >= 0 && number < pageNum) {
			gotoPostion(number, 0 , 0, 0, 0);
			freshPDF();
		}
	}
	
	public void gotoPageBottom(int number){
		// y 50000 is the page's full height in page units; gotoPostion clamps it so a page taller
		// than the screen shows its bottom edge at the bottom of the screen. No redraw is
		// triggered here.
		if (number >= 0 && number < pageNum) {
			gotoPostion(number, 0, 0, 0, 50000);
		}
	}
	
	public PageMode getPageMode() {
		return pageMode;
	}

	public void setPageMode(PageMode pageMode) {
		this.pageMode = pageMode;
	}

	public void setAllowHorizontalTrunPage(boolean allowHorizontalTrunPage) {
		this.allowHorizontalTrunPage = allowHorizontalTrunPage;
	}
	
	/**
	 * 清理内存
	 */
	public void clearMemerty(){
		// Page index -1 is passed to prepareDraftPage; saveFile makes the same call before saving.
		core.prepareDraftPage(core.docHandle, -1);
	}
	
	/**
	 * 插入标注（批注）
	 * @param content 批注内容，字符串类型
	 * @param pageNumber 指定所在页
	 * @param type 不同的操作方式 ，根据操作方式，批注内容类型可能不同。
	 * @param x  水平位置 
	 * @param y	 垂直位置 
	 * @param objW 内容的宽度，为0时使用默认宽度
	 * @param objH 内容的高度，为0时使用默认高度
	 * @return 执行结果
	 */
	public int insertNote(String content, int pageNumber, int type, int x, int y, int objW, int objH) {
	    // Positions and sizes are in page units, 50000 per page side; the minimum and maximum note
	    // size come from defalutNodeW/H and defalutNodeHMax against fixed divisors. Example: objW
	    // 5000 is raised to 200 * 50000 / 793 = 12610; with x 40000 the right end 52610 passes
	    // 49990, so the note is moved to x = 49990 - 12610 = 37380 instead of being narrowed.
	    int w = objW;
	    if (objW < defalutNodeW * 50000 / 793) {
	        w = defalutNodeW * 50000 / 793;
	    }
	    if (w > 49990) {
	        w = 49990;
	    }
	    
	    if (x + w >= 49990) {
	        if (w <= defalutNodeW * 50000 / 793) {
	            x = 49990 - w;
	        } else {
	            w = 49990 - x;
	        }
	    }
	    
	    int h = objH;
	    // In integer arithmetic the height floor is 100 * 50000 / 1123 = 4452 and the cap 280 *
	    // 50000 / 1123 = 12466 page units.
	    if (objH < defalutNodeH * 50000 / 1123) {
	        h = defalutNodeH * 50000 / 1123;
	    }
	    
	    if (h > defalutNodeHMax * 50000 / 1123) {
	        h = defalutNodeHMax * 50000 / 1123;
	    }
	    
	    if (y > 49980) {
	        y = 49980;
	    }
	    int drawX = x;
	    if (x <= 10) {
	        drawX = 10;
	    }
	    
	    // The note is placed 700 units above y. When objW or objH is 0 the fixed sizes 8000 and
	    // 1500 are sent instead of w and h; otherwise the height is cut so the note ends at 49990,
	    // for example y 49000 with h 4452 gives dy 990.
	    int drawY = y - 700;
	    int dx = objW == 0 ? 8000 : w;
	    int dy = objH == 0 ? 1500 : (y + h >= 49990 ? 49990 - y : h);
	    return core.insertNote(core.docHandle, content, pageNumber, type, drawX, drawY, dx, dy);
	}
	
	//插入标注时内容宽高  距离屏幕边缘距离
	public int insertNoteByWH(String content, int pageNumber, int type, int x, int y, int w, int h) {
		// Clamps the position to 10..49980 page units and cuts the size so the note ends at 49990,
		// with no minimum size. Example: x 49000 and w 2000 send dx 990.
		if(x < 10){
			x = 10;
		}
		if(x > 49980){
			x = 49980;
		}
		if(y < 10){
			y = 10;
		}
		if(y > 49980){
			y = 49980;
		}
		int dx = x + w >= 49990 ? 49990 - x : w;  
		int dy = y + h >= 49990 ? 49990 - y : h;  
		return core.insertNote(core.docHandle, content, pageNumber, type, x, y, dx, dy);
	}

	/**
	 * 设置当前绘制类型
	 * @param type 绘制类型，6、7以外的类型会解除锁屏
	 * @return 1
	 */
	public int setCurrAction(int type) {
		// oldCurrAction is cleared so a later zoom or node move does not return to the action used
		// before this call.
		this.currAction = type;
		oldCurrAction = 0;
		
		if(type != 6 && type != 7){
			lockScreen = false;
		}
		return 1;
	}
	
	/**
	 * 设置是否是抄写模式
	 * @param isChaoxie
	 */
	public void setChaoxie(boolean isChaoxie){
		this.isChaoxie = isChaoxie;
	}
	
	public void setChaoxieContent(String chaoxieContent){//抄写内容
		this.chaoxieContent = chaoxieContent;
	}
	
	public void setViewNo(int viewNo){
		this.viewNo = viewNo;
	}

	/**
	 * 设置属性
	 * @param name
	 * @param value
	 */
	public int setValue(String name, String value){
		return core.setValue(core.docHandle, name, value);
	}
	
	public int setValueEx(String name, int formdata, int formdata1, String formdata2) {
		return core.setValueEx(core.docHandle, name, formdata, formdata1, formdata2);
	}

	public void setMaxZoom(float maxzoom) {
		this.maxzoom = maxzoom;
	}

	public float getMaxZoom() {
		return maxzoom;
	}

	public float getMinZoom() {
		return minzoom;
	}

	public void setZoom(float scale) {
		// Applies a scale directly, recomputing page sizes and total height; showpages keeps its
		// slice offsets, all shown pages are queued for re-preparation, and unlike pinch zoom no
		// limits apply.
		this.scale = scale;
		computeTotalHeight();
		freshPDF();
		sendClearPageOrderToSoThread();
	}

	private int sealZoom = 100;
	private Handler myhandler = null;
	/**
	 * Default note size in screen pixels; insertNote converts it to page units, and zoomNode keeps
	 * text nodes at least defalutNodeW wide.
	 */
	private int defalutNodeW = 200;
	private int defalutNodeH = 100;
	private int defalutNodeHMax = 280;
	/**
	 * True while the t_hand delayed message is pending, so the next touch or stroke can cancel it
	 * first.
	 */
	private boolean b_t_hand = false;
	
	/**
	 * Seal permission bits: addSeal and addHandSeal only enter their modes when bit 8 is set. The
	 * default 12 has it; the login methods replace the value with the number the server sends, or
	 * with 0 on most failures.
	 */
	private int seal_handwriting = 12;
	
	private SurfaceHolder holder = null;

	// 获取当前缩放值
	public float getCurrZoom() {
		return scale;
	}

	public int pasteNodesToArea(String nodes, String area) {
		return core.pasteNodesToArea(core.docHandle, nodes, area);
	}

	public int openHttpFile(final String fileurl, final String filetype)
			throws Exception {
		// Downloads fileurl on a worker thread to a uniquely named file on external storage, opens
		// it in core and deletes it. The caller blocks only until the open result is known;
		// waiting for the surface and building the layout continue on the worker. Returns core's
		// open result, or 0 when the download failed or was cancelled.
		busy = 1;
		final String filepath = Environment.getExternalStorageDirectory() + "/tempdj" + UUID.randomUUID().toString();
		downres = 0;
		// 下载并打开后（或失败时）才返回结果；等待视图就绪和页面准备仍在线程里
		final CountDownLatch opened = new CountDownLatch(1);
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
						// An empty filetype means the download is in core's temporary format; any
						// other value, including null, opens it as a regular document.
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
						opened.countDown();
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
				} finally {
					// Counting down again after the success path has no effect; here it releases
					// the caller on every early return and exception.
					opened.countDown();
				}

			}
		}).start();
		opened.await();
		busy = 0;
		return downres;
	}

	/**
	 * When false, finger touches (tool type 1) are ignored completely; stylus, mouse and eraser
	 * input still works.
	 */
	public void setAllowGesture(boolean res) {
		allowGesture = res;
	}

	private void writeWord(FileOutputStream fos, int i) throws IOException {
		// Little-endian 16-bit write as the BMP format needs; writeDword writes 32 bits the same
		// way and writeLong is the same 32-bit write.
		fos.write(new byte[] {(byte) i, (byte) (i >> 8)});
	}

	private void writeDword(FileOutputStream fos, long i) throws IOException {
		fos.write(new byte[] {(byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)});
	}

	private void writeLong(FileOutputStream fos, long i) throws IOException {
		writeDword(fos, i);
	}

	/**
	 * 将位图保存为24位BMP文件
	 */
	public void saveBmp(Bitmap bitmap, final String filepath) {
		if (bitmap == null)
			return;
		// Writes the bitmap as an uncompressed 24-bit BMP, dropping alpha; failures are only
		// printed. Each row is 3W bytes plus W mod 4 padding bytes, which always adds up to a
		// multiple of 4: for W 5 that is 15 + 1 = 16 bytes.
		int W = bitmap.getWidth();
		int H = bitmap.getHeight();
		int w = W * 3;
		// 每行字节数要是4的倍数，不足补0
		int iBitWidth = w + W % 4;

		try {
			// 54 header bytes are the 14-byte file header followed by the 40-byte (0x28) info
			// header; the height is written as a positive value, so rows are stored bottom-up.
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
				// Bitmap row y goes to file row H - y - 1; padding bytes stay 0 from the array
				// allocation.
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
		// Writes temp.bmp inside sealpath, replacing any earlier one.
		String filepath = sealpath + "/temp.bmp";
		saveBmp(bitmap, filepath);
	}

	/**
	 * 删除节点
	 */
	public int delNode(String nodeID) {
		return core.delNode(core.docHandle, nodeID);
	}

	/**
	 * 获取透明底的印章图片，白色及灰色像素设为透明
	 */
	public String getTransparentPngBase64() {
		// Works on a mutable ARGB copy so the view bitmap is untouched; white and near-white
		// pixels (every channel at least 220, see colorInRange) become fully transparent white,
		// 0x00FFFFFF = 16777215. Returns null while no frame exists.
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
					if (color == Color.WHITE || colorInRange(color)) {
						tempBitmap.setPixel(w, h, 16777215);
					}
				}
			}
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 50 does not change the output.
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
		// Exports the frame as PNG with its white background kept, Base64 encoded on a single
		// line; null while no frame exists.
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
		// Crops to the smallest rectangle holding every pixel that is not exactly opaque white,
		// scanning column by column. Example: ink only at (10,5) and (30,40) gives a crop at 10,5
		// of 21 by 36 pixels. Unlike the two exporters above, line breaks are not stripped from
		// the Base64 text.
		busy = 1;
		if (bitmap == null || bitmap.isRecycled()) {
			busy = 0;
			return null;
		}
		Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		tempBitmap.setHasAlpha(true);
		int bw = tempBitmap.getWidth();
		int bh = tempBitmap.getHeight();

		int[] pix = new int[bw * bh];
		tempBitmap.getPixels(pix, 0, bw, 0, 0, bw, bh);
		int vstart = bw;// left
		int vend = 0;// right
		int hstart = bh;// top
		int hend = 0;// bottom
		boolean first = true;
		for (int i = 0; i < bw; i++) {
			for (int j = 0; j < bh; j++) {
				if (pix[i + j * bw] != Color.WHITE) {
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
		// 边界含首尾像素；全白时没有可裁的白边，保留原图
		Bitmap tempBitmap2 = first ? tempBitmap : Bitmap.createBitmap(tempBitmap, vstart, hstart,
				vend - vstart + 1, hend - hstart + 1);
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
		// Redraws the current page with background clearing on, then crops the white side margins
		// through zoomBitmap at the bitmap's own height. With ispng the transparent result is made
		// from the whole view bitmap rather than the cropped one. Returns null without a frame or
		// when the page is entirely white.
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
					if (color == Color.WHITE || colorInRange(color)) {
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
		return Base64Utils.encode(imgData);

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
		// Draws the current page with background clearing into the attached view bitmap and
		// returns it cropped and scaled by zoomBitmap; null when the page is entirely white.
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

		// Finds the first and last columns containing a pixel that is not opaque white, crops to
		// them at full height, then scales both axes by placeH / height so the result is placeH
		// tall. Example: a frame 800 high with ink in columns 100 to 499 is cropped to 400 by 800
		// and, with placeH 200, scaled by 0.25 to 100 by 200.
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
					if (color != Color.WHITE) {
						changeW = true;
						startW = w;
						break endss;
					}
				}

		}
		// w runs from bw down to startW while column w - 1 is tested, so endW ends one past the
		// last inked column and endW - startW is the crop width.
		ends: for (int w = bw; w >= startW; w--) {
			if (w > 0)
				if (changeW)
					for (int h = 0; h < bh; h++) {
						int color = pixel[w - 1 + h * bw];
						if (color != Color.WHITE) {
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
		return core.getNoteNum(core.docHandle, -1, pagenumber);
	}

	/**
	 * 根据页与索引获取批注信息
	 */
	public String getNoteByIndex(int page, int noteindex) {
		return core.getNoteByIndex(core.docHandle, page, noteindex);
	}

	/**
	 * 查询下一个批注信息
	 */
	public String getNextNote(String user, String getex) {
		return core.getNextNote(core.docHandle, user, 0, getex);
	}

	/**
	 * 查询下一个用户
	 */
	public String getNextUser(String getex) {
		return core.getNextUser(core.docHandle, getex, 0);
	}

	public List<String> getAllNodeInfo() {
		// Walks core's chains: getNextUser(previous) and getNextNote(user, previous) each return
		// the entry after previous, and an empty string at the end. Both loops append to the list
		// they are iterating, so they continue until core answers with an empty string. An empty
		// list is returned when getNextUser returns null.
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
		// Returns null, not an empty list, when the user has no notes.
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
		return core.copyNodes(core.docHandle);
	}

	/**
	 * 按页与坐标范围返回节点数据
	 */
	public String getNodesEx(int page, String rect) {
		return core.copyNodesEx(core.docHandle, page, rect);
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

		// currUserName is what the ownership checks in hasNode and hasNodeUp compare against, so
		// it changes only when core accepts the login with result 1.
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
		// Inserts another file before page, clamped to 0..pageCount, then adds PageInfo entries
		// for the new pages. Example: with 5 pages and a 3-page file at page 2 the count becomes 8
		// and reComput inserts three entries at indexes 2, 3 and 4.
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
		// Reads each inserted page's size from core and inserts it into pagesinfo at its own
		// index, keeping the list in document order; core is then moved back to currPageNum and
		// the total height recomputed, while showpages is left as it was.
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
		// Returns one map per seal in core's order, holding verifyRes and the signer certificate
		// under certInfo. A seal whose PKCS#7 data cannot be parsed throws and ends the whole
		// call.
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
			// The seal's signature is CMS signed data; only its first signer and the first
			// certificate matching that signer's identifier are used.
			CMSSignedData cms = new CMSSignedData(p7);
			SignerInformation signer = (SignerInformation) cms.getSignerInfos()
					.getSigners().iterator().next();
			@SuppressWarnings("unchecked")
			Iterator it = cms.getCertificates().getMatches(signer.getSID())
					.iterator();
			X509CertificateHolder holder = (X509CertificateHolder) it.next();
			CertificateFactory factory = CertificateFactory.getInstance("");
			java.security.cert.Certificate cert = factory
					.generateCertificate(new ByteArrayInputStream(holder
							.getEncoded()));
			result = signer.verify(cert.getPublicKey(),
					new BouncyCastleProvider());
			if (result) {
				// A valid signature is not enough: the hash core recomputes from the current
				// document must equal the signed content, so a document changed after sealing
				// fails here.
				byte[] reSHA = core.getSealSignSHAData(core.docHandle,
						nextsealid);
				byte[] sgnSHA = (byte[]) cms.getSignedContent().getContent();
				result = Arrays.equals(reSHA, sgnSHA);
			}

			int verifyres = -1;
			// verifyRes ends up true only when both checks passed and core's own seal status, item
			// 0, is "0".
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
		// Decides whether a finger writes or drags in mode 4; a stylus always writes.
		this.isUseFingerWrite = isUseFingerWrite;
	}

	/**
	 * 设置批注属性
	 * 
	 * @param penprop
	 * @param btpennum
	 */
	public int setPenProp(int penprop, int btpennum) {
		return core.setPenProperty(penprop, btpennum);
	}

	/**
	 * 设置批注属性，颜色按BGR顺序传给底层
	 * 
	 * @param penprop
	 * @param btpennum
	 */
	public int setPenAttr(int penprop, int btpennum) {
		// Swaps red and blue before setPenProp, so core receives the colour in BGR order. Example:
		// 0xFF112233 is sent as Color.rgb(0x33, 0x22, 0x11), that is 0xFF332211.
		int int_r = Color.red(btpennum);
		int int_g = Color.green(btpennum);
		int int_b = Color.blue(btpennum);
		return setPenProp(penprop, Color.rgb(int_b, int_g, int_r));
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
		// Places a signed seal at once at the given page and page-unit position and redraws;
		// locking on this view keeps concurrent calls from overlapping.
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
		// Places nothing itself: it stores the seal settings and, when permission bit 8 is set,
		// switches to mode 5 so the next touch-up calls the private addSeal at that point. Returns
		// 1 when the mode was entered, 0 otherwise.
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
		// Loads the seal image data named drawSealName with tdata2, sets the seal mode from ornate
		// and adds the seal from the joined directory and file name, returning the last core
		// result. The private addHandSeal fills these eight parameters with the stored seal path,
		// certificate path, password, mode, page, page x, page y and zoom, in that order.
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
	
	
	
	
	public int addHandSeal(String sealPath, String pfxPath, String pfxPwd, int sealMode, int sealZoom) {

		// Handwritten counterpart of addSeal: it stores the settings and, when permission bit 8 is
		// set, switches to mode 501 so the next touch-up places the seal.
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
		// Adds a seal whose signature comes from a server: core prepares the seal, the document
		// hash is sent Base64-encoded in the oridata query parameter, and the server's Base64
		// answer is written into the document bytes. Returns the signed document, or null when a
		// core step does not return 1, the server answers with a status other than 200, or
		// anything throws.
		byte[] filedata = null;
		try {
		
		URL url;
		String loginURL = "";
		
		String strAdd = resUserId + "," + sealMode + "," + "0" + "," + x + ",";
		core.setSealMode(core.docHandle, 1);

		int ret = core.setSealBmpData(core.docHandle, token, 20);

		if (ret != 1) {
			return null;
		}

		ret = core.addSeal(core.docHandle, strAdd, "", "AUTO_ADD_SEAL_FROM_PATH");

		if (ret != 1) {
			return null;
		}		 
		// Document bytes, the hash to sign and the offset of the signature area are read after
		// addSeal, so they describe the document including the new seal.
		byte[] fileD = core.getData(core.docHandle);
		byte[] signData = core.getSignSHAData(core.docHandle); 
		int startPos = core.getSignPos(core.docHandle);
		
			loginURL = httpServerUrl + "/Paperless/servlet/TestSign";			
			url = new URL(loginURL + "?oridata=" +  URLEncoder.encode(SealBase64.encode(signData), "UTF-8"));
			
			
			 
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
		 
		// The decoded signature is written as hexadecimal text at startPos; see chgBs.
		filedata = chgBs(fileD, startPos, filedata);
		
		} catch (Exception e) {
			e.printStackTrace();
			filedata = null;
		}		
		return filedata;

	}
	
	private static byte[] chgBs(byte[] oriBs,int pos,byte[] newBs){
		// Writes newBs as lowercase hexadecimal text into oriBs from pos onward, two characters
		// per byte, and returns oriBs itself, now changed. Example: 128 signature bytes become 256
		// characters at pos to pos + 255.
		byte[] result = oriBs;
		byte[] fiBs = new byte[newBs.length*2];
		try {
			for (int i = 0; i < newBs.length; i++) {
				byte[] twoBs = encodeByteToHex(newBs[i]);
				fiBs[i*2] = twoBs[0];
				fiBs[i*2+1] = twoBs[1];
			}
			
			int len = fiBs.length;
			for (int i = pos; i < pos+len; i++) {
				oriBs[i] = fiBs[i-pos];
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 签名值放不下（或转换失败）时不返回改了一半的文档
			result = null;
		}
		
		return result;
	}
	
	private static byte[] encodeByteToHex(byte oneBt) throws Exception{
		// High nibble first. Example: byte 0x3C gives '3' then 'c'; byte -1 is masked to 0xF0 and
		// 0x0F and gives 'f' then 'f'.
		byte[] twoBt = new byte[2];
		twoBt[0] = toHexChar((oneBt & 0xF0)>>4);
		twoBt[1] = toHexChar(oneBt & 0x0F);
		return twoBt;		
	}
	
	public void disposeResource() {

		// Stops the prepare thread, waits up to ten rounds of 100 ms for any drawing or export to
		// clear busy, then recycles the frame bitmap and frees the voice player. Drawing stays off
		// until an open creates a new bitmap.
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
		// Used by undoAll(true) to drop every recorded stroke along with core's full undo.
		if (signData != null) {
			signData.clear();
		}
		signDatas.clear();
	}
	
	private void clearLastSignDatas() {
		// After a single undo the last recorded stroke is dropped; with only one stroke recorded
		// the list is left as it is.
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
		// bAll true undoes everything in core and false only the last step; recorded sign data
		// follows when recording is on. The selection frame is cleared because the selected node
		// may have been undone.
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
		// pageNum mirrors core's page count after each open, insert and merge.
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
		// Line breaks the encoder may insert are removed so the result is one line.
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
		// core reports some failures as text starting with errorcode=-3; those become an empty
		// string, and other error texts are returned unchanged.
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
		// Checks a license string for a device id through core with the STR: prefix added; -999
		// (ERROR_UNDEFINED) when the id is empty.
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
		// Same check against this device's id from getserialno.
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
		// Checks the license stored locally for this device: -996 when the device id or the stored
		// license is empty, -997 when reading it fails, otherwise core's result.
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
		// Checks the license stored under a key made from the device id and userId: -998 when
		// InternalUtil reports no file, -996 for an empty key or license, -997 for a read failure,
		// otherwise core's result, where 1 means valid.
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
		// Returns "ok" at once when a valid license is already stored for userId; otherwise it
		// requests one for this device and user by form POST, verifies it and stores it on
		// success. Failures return a message starting with x-, while I/O errors propagate as
		// exceptions.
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
		// The request runs on the calling thread; permitting everything in that thread's
		// StrictMode policy keeps the platform from rejecting network use on the main thread.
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
				// The server prefixes its answer with the eight characters android:; an answer
				// starting android:x- is an error message and is returned without the prefix.
				if (lic.startsWith("android:x-") || lic.startsWith("android:X-")) {
					return lic.substring(8);
				}
				if (lic.startsWith("android:")) {
					lic = lic.substring(8);
				}
				System.out.println("授权号：" + deviceId);

				// Only a license core accepts for this device id (result 1) is stored under the
				// user's key.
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
		

		// Same exchange as getLicOnline without first checking the stored license; failures start
		// with error- and success returns ok- followed by the license text.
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
		// Logs userId in through the server: a good answer holds semicolon-separated fields after
		// the android: prefix, where field 2 is the license checked for this device and field 1
		// the seal permission bits. Example: field 1 of 12 enables addSeal and addHandSeal because
		// 12 & 8 = 8, while 4 would not.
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
				// An answer without the prefix is returned to the caller as the message, and the
				// permissions are cleared.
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
					// core login with auth type 2 follows only a valid license; seal_handwriting
					// is set only when that login returns 1, and a field 1 that is not a number
					// makes Integer.valueOf throw.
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

		// Variant of httpLogin that posts to the full URL ip and encodes both request and answer
		// with SealCodec over GBK text. The request carries device id, user and the current time
		// in milliseconds, and the answer must repeat that time in field 3 or it is rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		String deviceId = getserialno();
		String time = new Date().getTime() + "";
		// Layout: device id, user id and time joined by semicolons, with a trailing semicolon.
		String p = deviceId + ";" + userId + ";" + time + ";";

		SealCodec ndBase64 = new SealCodec();
		String pBase64 = ndBase64.encode(p.getBytes("gbk"));

		URL url = new URL(ip);
		HttpURLConnection connection;
		// An https URL yields an HttpsURLConnection using the default socket factory and host name
		// verifier; both kinds of connection are then handled alike.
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

				// Field 3 must parse as a number; anything else throws NumberFormatException out
				// of this method.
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

	private static void trustAllHosts() {
		// Use the platform's default certificate validation
		try {
			// Replaces the process-wide default socket factory used by later HttpsURLConnection
			// objects with one built from the platform's default trust store; failures are only
			// printed.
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

	public String getserialno() {
		 // Device identifier for licensing, tried in order: the IMEI of slot 0 through a
		 // reflective getImei(int) call, then getDeviceId, then the Wi-Fi MAC address. The
		 // platform's fixed placeholder MAC counts as none, so the result can be empty, which the
		 // license checks treat as missing.
		 String serialno = "";
	        TelephonyManager phone=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (phone != null) {
	        	Class clazz = phone.getClass();
	        	Method method;
				try {
					// getDeclaredMethod only finds the method when the concrete TelephonyManager
					// class declares it; otherwise the exception path falls back to getDeviceId.
					method = clazz.getDeclaredMethod("getImei", int.class);
					serialno = (String)method.invoke(phone, 0);
					
					if (serialno != null  && !serialno.equals("")  && false == "".equals(serialno)) {
						Log.i("设备序列号：", "IMEI:" + serialno);
					}
						
				} catch (IllegalAccessException | IllegalArgumentException
						| InvocationTargetException | NoSuchMethodException e1) {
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
		// Empty string when the device has no telephony service.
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
		// Saves and closes: drawing and preparation are told to stop, inertia ends, and the method
		// waits up to 30 rounds of 200 ms for draw, initOpen and preparepage to finish. The frame
		// bitmap is then detached, core's drafts released and the document saved. Returns core's
		// result.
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

		// isopened false makes draw and onTouchEvent ignore the view from here on.
		isopened = false;
		currPageNum = 0;
		core.detachPageBmp(bitmap, core.docHandle);
		core.prepareDraftPage(core.docHandle, -1);

		i = core.saveFile(core.docHandle, savePath);
		// core.docHandle 0 is what the prepare thread and initOpen treat as no document, so a new
		// open is needed before anything is shown again.
		core.docHandle = 0;
		return i;
	}

	public int saveFileEx(String savePath, int pageNo) {

		// Passes pageNo straight to core without stopping drawing first, unlike saveFile.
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
		// Runs draw on the calling thread; the UI thread, runnables posted by the prepare thread
		// and the inertia timer all call it.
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

		// Shows page pageNum with the page-unit point (x1, y1) at the top-left of the screen,
		// rebuilding showpages from that slice downward; nextpage is not read. The prepare thread
		// is woken for the new page before the layout is built.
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
		// Example: pageH 2000 px, screenH 800 and y1 50000 give y 2000, beyond 2000 - 800, so y
		// becomes 1200 and the page bottom meets the screen bottom. When the point plus
		// contentHeight maps above screenH, the page is shown from its top.
		h = (y1 + contentHeight) / 50000.0f
				* pagesinfo.get(currPageNum).pageH;
		if (pagesinfo.get(currPageNum).pageH > screenH && y > pagesinfo.get(currPageNum).pageH - screenH) {
			y = pagesinfo.get(currPageNum).pageH - screenH;
		} else {
			if (h < screenH) {// 高度小于屏幕时，使页面不动
				y = 0;
			}
		}

		float xmove = 0, ymove = 0;
		// SinglePage mode centres a page narrower or shorter than the screen here; in MultiPage
		// mode horizontal centring happens inside computeShowPageInfo.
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
		// Caps core's page image cache at the largest of 32, 16 or 8 MiB below an eighth of the
		// available memory. Example: 200 MiB available gives 25 MiB, so the cap is 16 MiB; at 64
		// MiB or less available no cap is set.
		double availmem = getAvailMem(context) / 8.0;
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
		// Inverse of getPageXY through slice showinfotoken: page units become pixels of the scaled
		// page, minus the slice's source offset, plus its screen origin. Example: pageW 1000, x
		// 25000, orix 0 and slice x 40 give 540.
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
		// Converts a screen point into page units, 0 to 50000 across the page, of the slice under
		// it: the first slice whose top is above y while the next slice's top is below it, else
		// the last slice. showpages must hold at least one slice. Example: screen x 540, slice x
		// 40, orix 0 and pageW 1000 give (540 - 40) * 50000 / 1000 = 25000.
		int[] ret = new int[2];

		int tpage = 0;
		int pg = 0;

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
	private long getAvailMem(Context context) {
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
		// Handles the touch-up in modes 6 (insert text) and 7 (edit nodes) after hasNode picked
		// the node at the touch-down point. It records the selection in the click fields, then
		// opens insert or edit, enters node move mode 8 for cover nodes and long presses, or
		// clears the selection. Every path returns false, which onTouchEvent passes on.
		boolean have = false;
		luruText.right = (int) x;
		luruText.bottom = (int) y;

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
			// In insert mode a short tap always means inserting, whatever it hit, so the
			// long-press timer is removed and editing disabled.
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

			removeCallbacks(mLongPressRunnable);

			if (isLongPress == false) {
				// nodeInfos is core's hit-test text split on semicolons: field 0 is the node name,
				// 1 its type, 3 its page and 4 to 7 its left, top, right and bottom, compared with
				// touch coordinates elsewhere.
				String[] info = nodeInfos.split(";");

				// 添加节点操作的权限判断
				String nodeFlag = core.getValueEx(core.docHandle, currNodeName,
						21, "", 0, "");
				// Java precedence groups this as owner equals the current user, or owner is
				// sys_admin and the node is listed in editNodes; picture and cover nodes are never
				// editable here.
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
						int starty1 = Integer.parseInt(info[5]);
						int endy1 = Integer.parseInt(info[7]);

						// Node width converted from page units to screen pixels. Example: pageOriW
						// 600, width 25000 (half the page) and scale 1.8 give 540 px, which is cut
						// back if the box would pass the right screen edge.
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
				// Long press on the user's own node: the action in force is saved so ending the
				// move can restore it, and mode 8 lets the next touch drag or resize the node.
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
	 * \if English Calculate the hit node at the given coordinates\endif \if
	 * Chinese 根据给定坐标，计算命中节点 \endif
	 * 
	 * @param x
	 *            \if English X coordinate\endif \if Chinese 横坐标 \endif
	 * @param y
	 *            \if English Y coordinate\endif \if Chinese 纵坐标 \endif
	 */
	private void hasNode(int x, int y) {
		// Runs on touch-down in modes 6 and 7: finds the slice under the touch, sets core up for
		// that page and slice, and asks core which node lies at the screen point. It sets
		// currNodeName and currNodeType (-1 for none), toggles checkboxes in edit mode, and starts
		// the long-press timer for the user's own text nodes.
		String[] info;
		int pg = currPageNum;
		int tpage;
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
		// core receives the hit page's scale and slice before hitTest, so the screen point is
		// interpreted against that page.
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
		if (nodeInfos.startsWith("errorcode") == false) {
			canInsertText = false;

			mLastMotionX = x;
			mLastMotionY = y;
			isMoved = false;

			info = nodeInfos.split(";");

			currNodeName = info[0];
			currNodeType = Integer.parseInt(info[1]);
			// A type 10 node keeps that type only when bit 0x800000 of item 25 is set; otherwise
			// it becomes type 1, which hasNodeUp's edit path and the long-press timer both skip.
			if (currNodeType == 10) {
				int lockflag = Integer
						.parseInt(core.getValueEx(core.docHandle, currNodeName,
								25, "", 0, ""));
				if ((lockflag & 0x800000) == 8388608) {
					currNodeType = 10;
				} else {
					currNodeType = 1;
				}
			} else if (currNodeType == 5) {
				// Type 5 is a checkbox: in edit mode and when listed in editNodes it gets the TAG
				// value, the view is redrawn, and the checked labels go to the Handler as
				// CHECKBOX_CHANGE joined by two spaces. The node is then forgotten so the touch-up
				// does nothing more.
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
						msg.what = DJCode.CHECKBOX_CHANGE;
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
		// Item 3 is a bit mask of checked entries; bit i - 1 set means the label at index i, read
		// as item 2, is checked. Example: value 5 is binary 101, so the labels at indexes 1 and 3
		// are returned. A value that is not a number throws.
		List<String> stateInfo = new ArrayList<String>();
		String checkbox_Result=core.getValueEx(core.docHandle, nodeName, 3, "", 0, "");
		int result=Integer.valueOf(checkbox_Result);
		
		int length = Integer.toBinaryString(result).length();
		
		for (int i = 1;i <= length; i++) {
			 if ((result&(1<<(i-1))) != 0) {
				 stateInfo.add(core.getValueEx(core.docHandle, nodeName, 2, "", i, ""));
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
	 * @param alpha
	 *            透明度 0-255的值
	 * @return int 透明度后对应的颜色值
	 */
	private int getTransparentWhite(int alpha) {
		if (!isAlpha) {
			return Color.WHITE;
		}
		// alpha must be 0-255 so it pads to exactly two hex digits. For example, 10 gives "#0affffff".
		// Values outside that range give more digits, and parseColor rejects them.
		String str = Integer.toHexString(alpha);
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
	 * @param alpha 透明度
	 *          没有传递颜色信息时，使用默认颜色
	 * @return int  获取透明色后的int型
	 */
	private int getTransparentColor(String color, int alpha) {
		// Accepts "#rrggbb" or "rrggbb" and prefixes alpha as two hex digits; an empty string or
		// any other form gives opaque white. Example: "#102030" with alpha 10 parses "#0a102030".
		if (TextUtils.isEmpty(color)) {
			return Color.WHITE;
		}
		String c = "";
		if (color.startsWith("#") && color.length() == 7) {
			c = color.substring(1);
		} else if (!color.startsWith("#") && color.length() == 6) {
			c = color;
		} else {
			return Color.WHITE;
		}
		String str = Integer.toHexString(alpha);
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
	 * @param alpha 透明度
	 *          透明度不在0-255之间时，返回原颜色值
	 * @return int  获取透明色后的int型
	 */
	private int getTransparentColor(int color, int alpha) {
		// Out-of-range alpha returns the colour unchanged. The colour's own alpha is dropped and
		// replaced by alpha.
		if (alpha < 0 || alpha > 255) {
			return color;
		}
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		String redHex = "";
		// Each channel is padded to two hex digits. For example, 0xFF102030 with alpha 128 becomes
		// "#80102030".
		redHex += Integer.toHexString(red);
		if (redHex.length() == 1) {
			redHex = "0" + redHex;
		}
		String greenHex = "";
		greenHex += Integer.toHexString(green);
		if (greenHex.length() == 1) {
			greenHex = "0" + greenHex;
		}
		String blueHex = "";
		blueHex += Integer.toHexString(blue);
		if (blueHex.length() == 1) {
			blueHex = "0" + blueHex;
		}
		return getTransparentColor(redHex + greenHex + blueHex, alpha);
	}

	private void initOpen() {
		// Builds the layout for the document core has open: one PageInfo per page, the fit-width
		// scale, showpages for the top of page 0, a fresh frame bitmap attached to core, and
		// drafts for the shown pages. On success isopened turns true, the first frame is drawn and
		// the Handler gets OPEN_FILE with arg1 1. It runs on whichever thread finishes the open.
		busy = 1;
		cancle = 0;
		pageOriWMax = 0;
		// A handle below 1 means core failed to open; isopened is still set in that case so that
		// surfaceChanged shows the failure text again instead of a page.
		if (core.docHandle >= 1 && cancle != 1) {
			pagesinfo = new ArrayList<PageInfo>();
			PageInfo pageinfo = null;
			for (int i = 0; i < pageNum; i++) {
				if (cancle == 1) {
					cancle = 2;
					busy = 0;
					return;
				}
				core.navigateToPage(i);
				pageinfo = new PageInfo();
				pageinfo.pageOriW = core.getPageWidth(core.docHandle);
				pagesinfo.add(pageinfo);
				pageinfo.pageOriH = core.getPageHeight(core.docHandle);
				if (pageOriWMax < pageinfo.pageOriW) {
					pageOriWMax = pageinfo.pageOriW;
				}
			}
			// Example: screenW 1080 and a widest page of 540 units give scale 2.0; all pages share
			// that factor, so narrower pages are centred with margins.
			scale = screenW / pageOriWMax;
			core.setAndroidPageInfo(core.docHandle, scale, scale, 0, 0, screenW, screenH);
			core.setValue(core.docHandle, "SET_CURRPDF_PAGE", "0");
			minzoom = scale;
			computeTotalHeight();
			showpages = new ArrayList<ShowPageInfo>();
			if (pageMode == PageMode.SinglePage) {
				computeShowPageInfo(
						0,
						0,
						pagesinfo.get(0).pageW < screenW ? (screenW - pagesinfo
								.get(0).pageW) / 2f : 0,
						pagesinfo.get(0).pageH < screenH ? (screenH - pagesinfo
								.get(0).pageH) / 2f : 0, 0);
			} else {
				temphastotalHeight = 0;
				temphasHeight = 0;
				if (totalHeight < screenH) {
					this.computeShowPageInfo(0, 0, 0, (screenH - totalHeight) / 2f, 0);
				} else {
					this.computeShowPageInfo(0, 0, 0, 0, 0);
				}
				computeHasHeight();
				initalShowHeight = temphastotalHeight;
			}
			if (bitmap != null && bitmap.isRecycled() != true) {
				bitmap.recycle();
			}
			// The frame is sized to the surface here, which is why an open has to wait for
			// surfaceChanged.
			bitmap = Bitmap.createBitmap(screenW, screenH,
					Bitmap.Config.ARGB_8888);
			bitmap.setHasAlpha(true);
			core.attachPageBmp(bitmap, core.docHandle);

			for (int i = 0; i < showpages.size(); i++) {
				core.prepareDraftPage(core.docHandle,
						showpages.get(i).pageIndex);
			}
			// When page 0 has no usable draft after preparation the open is abandoned: the failure
			// text is shown, saveFile("") closes the document, resources are released and
			// OPEN_FILE goes out with arg1 0.
			if (core.getDraftPageState(core.docHandle, 0) < 1) {
				busy = 0;
				drawText("准备第一页失败", this.holder);
				saveFile("");
				disposeResource();
				if (myhandler != null) {
					Message msg = myhandler.obtainMessage();
					msg.what = DJCode.OPEN_FILE;
					msg.arg1 = 0;
					myhandler.sendMessage(msg);
				}
				return;
			}
			isopened = true;
			busy = 0;

			freshPDF();

			if (myhandler != null) {
				Message msg = myhandler.obtainMessage();
				msg.what = DJCode.OPEN_FILE;
				msg.arg1 = 1;
				myhandler.sendMessage(msg);
			}

		} else {
			if (core.docHandle < 1) {
				drawText("文档打开失败:" + core.docHandle, this.holder);
				isopened = true;
			}
			busy = 0;
		}
	}

	/**
	 * One preparation pass run by SOThread: it checks the current page, the next three pages and
	 * the page before, in that order, asking core to prepare any whose draft state is not above 0.
	 * Pages in clearPages are re-prepared when their state is below 2 and then removed from the
	 * list. The pass stops once the current page or scale has changed, leaving allPrepared false
	 * so SOThread runs another pass.
	 */
	private void preparepage() {
		if (cancle == 1) {
			return;
		}
		ispreparepage = true;
		allPrepared = true;
		int temp_currPageNum = currPageNum;
		// The scale is compared to three decimals, so tiny float differences do not count as a
		// change.
		int temp_scale = (int) (scale * 1000);
		int pre_pageNumIndex = currPageNum;
		int preparestate = core.getDraftPageState(core.docHandle,
				pre_pageNumIndex);
		if (cancle == 1) {
			return;
		}
		// The current and next page post a redraw whenever they are prepared or re-prepared; the
		// two pages after them post one only when re-prepared from clearPages, and the page before
		// never does.
		if (preparestate > 0) {
			if (clearPages.contains(new Integer(pre_pageNumIndex))) {
				if (preparestate < 2) {
					core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
				}
				this.post(freshRunnable);
			}
			if (clearPages.contains(new Integer(pre_pageNumIndex))) {
				try {
					clearPages.remove(new Integer(pre_pageNumIndex));
				} catch (Exception ee) {
				}
			}
		} else {
			allPrepared = false;
			core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
			this.post(freshRunnable);
		}
		// Example: currPageNum 5 with pageNum 7 checks pages 5 and 6, skips 7 and 8, then checks
		// page 4.
		pre_pageNumIndex = pre_pageNumIndex + 1;
		if (pre_pageNumIndex >= pageNum) {
		} else {
			if (temp_currPageNum == currPageNum
					&& temp_scale == (int) (scale * 1000)) {
			} else {
				allPrepared = false;
				return;
			}
			preparestate = core.getDraftPageState(core.docHandle,
					pre_pageNumIndex);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (preparestate > 0) {
				if (clearPages.contains(new Integer(pre_pageNumIndex))) {
					if (preparestate < 2) {
						core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
					}
					this.post(freshRunnable);
				}
				if (clearPages.contains(new Integer(pre_pageNumIndex))) {
					try {
						clearPages.remove(new Integer(pre_pageNumIndex));
					} catch (Exception ee) {
					}
				}
			} else {
				allPrepared = false;
				core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
				this.post(freshRunnable);
			}
		}
		pre_pageNumIndex = pre_pageNumIndex + 1;
		if (pre_pageNumIndex >= pageNum) {
		} else {
			if (temp_currPageNum == currPageNum
					&& temp_scale == (int) (scale * 1000)) {
			} else {
				allPrepared = false;
				return;
			}
			preparestate = core.getDraftPageState(core.docHandle,
					pre_pageNumIndex);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (preparestate > 0) {
				if (clearPages.contains(new Integer(pre_pageNumIndex))) {
					if (preparestate < 2) {
						core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
					}
					this.post(freshRunnable);
				}
				if (clearPages.contains(new Integer(pre_pageNumIndex))) {
					try {
						clearPages.remove(new Integer(pre_pageNumIndex));
					} catch (Exception ee) {
					}
				}
			} else {
				allPrepared = false;
				core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
			}
		}
		pre_pageNumIndex = pre_pageNumIndex + 1;
		if (pre_pageNumIndex >= pageNum) {
		} else {
			if (temp_currPageNum == currPageNum
					&& temp_scale == (int) (scale * 1000)) {
			} else {
				allPrepared = false;
				return;
			}
			preparestate = core.getDraftPageState(core.docHandle,
					pre_pageNumIndex);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (preparestate > 0) {
				if (clearPages.contains(new Integer(pre_pageNumIndex))) {
					if (preparestate < 2) {
						core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
					}
					this.post(freshRunnable);
				}
				if (clearPages.contains(new Integer(pre_pageNumIndex))) {
					try {
						clearPages.remove(new Integer(pre_pageNumIndex));
					} catch (Exception ee) {
					}
				}
			} else {
				allPrepared = false;
				core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
			}
		}
		// pre_pageNumIndex is currPageNum + 3 here, so subtracting 4 gives the page before the
		// current one; it is prepared only when it has no draft, and clearPages is not consulted
		// for it.
		pre_pageNumIndex = pre_pageNumIndex - 4;
		if (pre_pageNumIndex < 0) {

		} else {
			if (temp_currPageNum == currPageNum
					&& temp_scale == (int) (scale * 1000)) {
			} else {
				allPrepared = false;
				return;
			}
			preparestate = core.getDraftPageState(core.docHandle,
					pre_pageNumIndex);
			if (cancle == 1) {
				ispreparepage = false;
				return;
			}
			if (preparestate < 1) {
				allPrepared = false;
				core.prepareDraftPage(core.docHandle, pre_pageNumIndex);
			}
		}
		if (temp_currPageNum == currPageNum
				&& temp_scale == (int) (scale * 1000)) {
		} else {
			allPrepared = false;
		}
		ispreparepage = false;
	}

	private void computeHasHeight() {
		// Distance in scaled pixels from the document top to the bottom of the visible area:
		// heights and gaps of all pages before currPageNum, plus each shown slice's source offset
		// and height, plus the gaps between shown slices. Example: 1000 px pages, gap 20,
		// currPageNum 2 and one slice with oriy 300 and h 800 give 2000 + 40 + 1100 = 3140.
		temphastotalHeight = 0;
		PageInfo pagetemp = null;

		for (int i = 0; i < currPageNum; i++) {
			pagetemp = pagesinfo.get(i);
			temphastotalHeight = temphastotalHeight + pagetemp.pageH;
		}
		temphastotalHeight = temphastotalHeight + pageSplit * currPageNum;
		ShowPageInfo showpage = null;
		for (int i = 0; i < showpages.size(); i++) {
			showpage = showpages.get(i);
			temphastotalHeight = temphastotalHeight + showpage.h + showpage.oriy;
		}
		temphastotalHeight = temphastotalHeight
				+ pageSplit * (showpages.size() - 1);
	}

	private void computeTotalHeight() {
		// 计算总高度（所有页）
		totalHeight = 0;
		PageInfo page = null;
		// Every page's scaled size is refreshed here too, so a scale change must pass through this
		// before pagesinfo widths or heights are read. Example: three 800 px pages with a 20 px
		// gap give 2440.
		for (int i = 0; i < pageNum; i++) {
			page = pagesinfo.get(i);
			page.pageW = page.pageOriW * scale;
			page.pageH = page.pageOriH * scale;
			totalHeight = totalHeight + page.pageH;
		}
		totalHeight = totalHeight + pageSplit * (pageNum - 1);
	}

	private void computeShowPageInfo(float orix, float oriy, float x, float y,
			int step) {
		// Adds slices to showpages starting with page step, whose scaled content from (orix, oriy)
		// is placed at screen (x, y). SinglePage adds one slice clipped to both page and screen;
		// MultiPage adds a slice and recurses to the next page, from its top and one gap lower,
		// while screen height remains. Callers clear showpages first.
		switch (pageMode) {
		case SinglePage:
			ShowPageInfo page_onePage = new ShowPageInfo();
			page_onePage.pageIndex = step;
			if (left_rigntPage) {
				page_onePage.orix = orix;
				page_onePage.oriy = oriy;
				page_onePage.x = x;
				page_onePage.y = y;
				if (pagesinfo.get(step).pageW - orix <= screenW - x) {
					page_onePage.w = pagesinfo.get(step).pageW - orix;
				} else {
					page_onePage.w = screenW - x;
				}
				if (pagesinfo.get(step).pageH - oriy <= screenH - y) {
					page_onePage.h = pagesinfo.get(step).pageH - oriy;
				} else {
					page_onePage.h = screenH - y;
				}
				showpages.add(page_onePage);
			}
			break;
		case MultiPage:
			ShowPageInfo page = new ShowPageInfo();
			page.pageIndex = step;
			// MultiPage slices are at most screenW wide and orix is pulled back so the slice never
			// passes the page's right edge; narrower pages are centred and the passed x is
			// ignored.
			page.w = pagesinfo.get(step).pageW < screenW ? pagesinfo.get(step).pageW
					: screenW;
			page.orix = page.w + orix < pagesinfo.get(step).pageW ? orix
					: (pagesinfo.get(step).pageW - page.w);

			page.oriy = oriy;
			// The height is what remains of the page below oriy or of the unfilled screen,
			// whichever is smaller. Example: screenH 1000 and a 1000 px page from oriy 300 give
			// 700; with a 20 px gap the next page gets 1000 - 720 = 280 px at y 720.
			page.h = pagesinfo.get(step).pageH - oriy < screenH
					- temphasHeight ? pagesinfo.get(step).pageH - oriy
					: screenH - temphasHeight;
			page.x = pagesinfo.get(step).pageW < screenW ? (screenW - pagesinfo
					.get(step).pageW) / 2f : 0;
			page.y = y;
			temphasHeight = (int) (temphasHeight + (page.h + pageSplit));
			showpages.add(page);
			if (temphasHeight < screenH && step < pageNum - 1) {
				this.computeShowPageInfo(orix, 0, 0, y + page.h + pageSplit,
						step + 1);
			}
			break;
		default:
			break;
		}
	}

	// 返回数组：0-orix,1-oriy,2-x,3-y,4-显示页面
	public float[] inverseCompute(PointF pointF, float scale) {
		// Computes where to put the view after a pinch so the document point under the fingers'
		// midpoint stays under it at the new scale: the midpoint is converted to unscaled page
		// coordinates with the old scale, then scaled by the new one. Returns orix, oriy, x, y and
		// the page index for computeShowPageInfo.
		int showIndex = 0;
		int pageIndex = 0;
		if (showpages != null && showpages.size() > 0) {
			for (int i = 0; i < showpages.size(); i++) {
				if (i == showpages.size() - 1) {
					showIndex = i;
					pageIndex = showpages.get(i).pageIndex;
					break;
				} else if (showpages.get(i).y < pointF.y
						&& pointF.y < showpages.get(i + 1).y) {
					showIndex = i;
					pageIndex = showpages.get(i).pageIndex;
					break;
				}
			}
		}
		PointF realPointF = new PointF();
		realPointF.x = (pointF.x + showpages.get(showIndex).orix - showpages
				.get(showIndex).x)
				/ this.scale;
		realPointF.y = (pointF.y + showpages.get(showIndex).oriy - showpages
				.get(showIndex).y)
				/ this.scale;
		float orix = 0, oriy = 0;
		float x = 0, y = 0;
		// Example: midpoint y 500 over a slice with oriy 200 at y 0 and old scale 1 is page y 700;
		// at scale 2 that point lies 1400 down the page, so oriy becomes 1400 - 500 = 900.
		if (realPointF.y * scale >= pointF.y) {
			oriy = realPointF.y * scale - pointF.y;
		} else {
			float comoriy = realPointF.y * scale;
			y = pointF.y - comoriy;
			// Otherwise the page's top would fall below the midpoint; a gap larger than pageSplit
			// means earlier pages must fill the space above, so the loop walks back page by page
			// until the midpoint falls inside a page or the first page's top is reached, leaving y
			// as the empty space above page 0.
			if (y > this.pageSplit) {
				if (pageIndex - 1 >= 0) {
					int foundIndex = pageIndex;
					y = 0;
					// 向前逐页查找点所在的页面
					while (pointF.y - comoriy > this.pageSplit && pageIndex - 1 >= 0) {
						float pageTop = comoriy + pageSplit;
						pageIndex = pageIndex - 1;
						float pageHeight = pagesinfo.get(pageIndex).pageOriH * scale;
						float remain = pointF.y - pageTop;
						if (pageHeight >= remain) {
							oriy = pageHeight - remain;
							comoriy = pointF.y;
							foundIndex = pageIndex;
							continue;
						}
						comoriy = pageTop + pageHeight;
						if (pageIndex == 0) {
							y = pointF.y - comoriy;
							oriy = 0;
							foundIndex = 0;
							continue;
						}
						if (pointF.y - comoriy <= this.pageSplit) {
							foundIndex = pageIndex;
							y = pointF.y - comoriy;
							oriy = 0;
						}
					}
					pageIndex = foundIndex;
				} else {
					pageIndex = 0;
				}
			} else {
				y = 0;
			}
		}
		// Pages narrower than the screen are centred; wider ones keep the midpoint's x in place.
		if ((pagesinfo.get(pageIndex).pageOriW * scale) < screenW) {
			x = (screenW - pagesinfo.get(pageIndex).pageOriW * scale) / 2;
		} else {
			orix = realPointF.x * scale - pointF.x;
		}

		if (viewType == 1 && y > 0) {
			y = 0;
		} else if (viewType == 1
				&& oriy + this.screenH > pagesinfo.get(pageIndex).pageOriH
						* scale) {
			oriy = pagesinfo.get(pageIndex).pageOriH * scale - this.screenH;
		}
		float[] returnData = new float[5];
		returnData[0] = orix;// 源摘要X位置
		returnData[1] = oriy;
		returnData[2] = x;// 目标位置
		returnData[3] = y;
		returnData[4] = pageIndex;// 当前页面
		return returnData;
	}

	public float[] inverseComputeSinglePDF(PointF pointF, float scale) {
		// Single-page counterpart of inverseCompute that keeps the midpoint fixed on the current
		// page only, and also returns the visible width and height (indexes 5 and 6) clipped to
		// page and screen, since zoomPDFSinglePDF builds the slice from them directly.
		int pageIndex = this.currPageNum;
		PointF realPointF = new PointF();
		realPointF.x = (pointF.x + showpages.get(0).orix - showpages.get(0).x)
				/ this.scale;
		realPointF.y = (pointF.y + showpages.get(0).oriy - showpages.get(0).y)
				/ this.scale;
		float orix = 0, oriy = 0;
		float x = 0, y = 0;
		if ((pagesinfo.get(pageIndex).pageOriW * scale) < screenW) {
			x = (screenW - pagesinfo.get(pageIndex).pageOriW * scale) / 2;
		} else {
			orix = realPointF.x * scale - pointF.x;
		}
		if (realPointF.y * scale < pointF.y) {
			y = pointF.y - realPointF.y * scale;
		} else {
			oriy = realPointF.y * scale - pointF.y;
		}

		float desw = pagesinfo.get(pageIndex).pageOriW * scale - orix;
		float desw_w = screenW - x;
		float desh = pagesinfo.get(pageIndex).pageOriH * scale
				- oriy;
		float desh_h = screenH - y;
		if (desw_w < desw) {
			desw = desw_w;
		}
		if (desh_h < desh) {
			desh = desh_h;
		}
		if (viewType == 1 && y > 0) {
			y = 0;
		} else if (viewType == 1
				&& oriy + this.screenH > pagesinfo.get(pageIndex).pageOriH
						* scale) {
			oriy = pagesinfo.get(pageIndex).pageOriH * scale - this.screenH;
		}
		float[] returnData = new float[7];
		returnData[0] = orix;// 源摘要X位置
		returnData[1] = oriy;
		returnData[2] = x;// 目标位置
		returnData[3] = y;
		returnData[4] = pageIndex;// 当前页面
		returnData[5] = desw;
		returnData[6] = desh;
		return returnData;
	}

	private synchronized void dragPDF() {
		// Scrolls the MultiPage view vertically by distance and horizontally by the finger's move,
		// then rebuilds showpages from the new top slice and redraws. It stops at the first page's
		// top and the last page's bottom, ending inertia and sending DRAW_TOP or DRAW_BOTTOM
		// there.
		if (isdragpdf) {
			return;
		}
		isdragpdf = true;
		if (cancle==1 || (!isopened) || showpages == null || showpages.size() < 1
				|| pagesinfo == null || pagesinfo.size() < 0) {
			isdragpdf = false;
			return;
		}
		core.setValue(core.docHandle, "SET_CURRPDF_PAGE", "" + currPageNum);
		sendPrepareOrder();

		int pageIndex;
		float orix;
		float oriy;
		ShowPageInfo showpage = showpages.get(0);
		orix = showpage.orix;
		oriy = showpage.oriy;
		pageIndex = showpage.pageIndex;
		computeHasHeight();
		// When all pages fit on screen only horizontal panning applies and the pages stay
		// vertically centred.
		if (totalHeight < screenH) {
			orix = orix + oldx - x;
			if (orix < 0) {
				orix = 0;
			}
			oriy = showpage.oriy;
		} else {
			if (distance <= 0) { // 上拉->向下移动预览点
				// temphastotalHeight - distance is where the bottom of the view would move to; at
				// or past totalHeight the last page is already fully shown.
				if ((temphastotalHeight - distance) >= totalHeight) {
					temphastotalHeight = totalHeight;
					oriy = showpage.oriy;
					if (timer_drag != null) {
						try {
							timer_drag.cancel();
						} catch (Exception e) {
						}
						timer_drag = null;
					}
					if (myhandler != null) {
						myhandler.sendEmptyMessage(DJCode.DRAW_BOTTOM);
					}
				} else {
					oriy = showpage.oriy - distance;
					if (oriy < 0) {
						oriy = 0;
					}
				}
				orix = orix + oldx - x;
				if (orix < 0) {
					orix = 0;
				}
				// Once the top slice has scrolled past its page's full height, the next page
				// becomes the top slice and is shown from its top edge.
				if (currPageNum < pageNum - 1 && showpage.oriy - distance >= pagesinfo.get(showpage.pageIndex).pageH) {
					pageIndex = pageIndex + 1;
					currPageNum = pageIndex;
					core.setValue(core.docHandle, "SET_CURRPDF_PAGE", ""
							+ currPageNum);
					sendPrepareOrder();
					oriy = 0;
				}
			} else { // 向下拉->向上移动预览点
				if ((temphastotalHeight - distance) <= initalShowHeight) {
					temphastotalHeight = initalShowHeight;
					oriy = showpage.oriy;
					if (timer_drag != null) {
						try {
							timer_drag.cancel();
						} catch (Exception e) {
						}
						timer_drag = null;
					}
					if (myhandler != null) {
						myhandler.sendEmptyMessage(DJCode.DRAW_TOP);
					}
				} else {
					oriy = showpage.oriy - distance;
					// Scrolling above a page's top moves to the previous page with oriy at its
					// full height; a move above page 0 is dropped.
					if (oriy < 0) {
						pageIndex = pageIndex - 1;
						if (pageIndex < 0) {
							isdragpdf = false;
							return;
						}
						currPageNum = pageIndex;
						oriy = pagesinfo.get(pageIndex).pageH;
					}
				}
				orix = orix + oldx - x;
				if (orix < 0) {
					orix = 0;
				}
			}
		}
		showpages = new ArrayList<ShowPageInfo>();
		temphasHeight = 0;
		this.computeShowPageInfo(orix, oriy, 0,
				totalHeight < screenH ? (screenH - totalHeight) / 2f : 0,
				pageIndex);
		freshPDF();
		isdragpdf = false;
	}

	
	private synchronized void dragPDFSinglePage() {
		// Pans the single page with the finger. Horizontally the page first scrolls within its
		// width; past an edge it slides away (x grows), revealing the gap dragPDFSinglePageUp uses
		// to decide a page turn, except at the outer edges of the first and last page. Vertically
		// a page taller than the screen scrolls within its height and a shorter one stays centred.
		if (isdragpdf) {
			return;
		}
		isdragpdf = true;
		if (cancle == 1) {
			isdragpdf = false;
			return;
		}
		if (isopened == false) {
			isdragpdf = false;
			return;
		}
		if (showpages == null || showpages.size() < 1) {
			isdragpdf = false;
			return;
		}
		if (pagesinfo == null || pagesinfo.size() < 0) {
			isdragpdf = false;
			return;
		}
		core.setValue(core.docHandle, "SET_CURRPDF_PAGE", currPageNum + "");
		sendPrepareOrder();

		// dx and dy are positive when the finger moves right or down; the local x and y below
		// shadow the touch fields and hold the slice's screen position.
		float dx = x - oldx;// 滑动的距离
		float dy = y - oldy;
		ShowPageInfo showpageinfo = showpages.get(0);
		float orix = showpageinfo.orix;
		float oriy = showpageinfo.oriy;
		float x = showpageinfo.x;
		float y = showpageinfo.y;
		int pageIndex = showpageinfo.pageIndex;
		if (left_rigntPage == true) {

			if (dx > 0) {
				// 往左滑动
				if (orix > dx)// 往左，在可移动范围内直接移动
				{
					orix -= dx;
				} else {
					if (!zsh_changepagetoken) {
						if (pageIndex == 0) {
							if (pagesinfo.get(pageIndex).pageW > screenW
									&& showpages.get(0).x >= 0) {

							} else if (pagesinfo.get(pageIndex).pageW <= screenW
									&& showpages.get(0).x >= screenW
											- pagesinfo.get(pageIndex).pageW) {

							} else {
								x += dx;
								orix = 0;
							}
						} else {
							x += dx;
							orix = 0;
						}
					} else {
						x += dx;
						orix = 0;
					}

				}
			} else if (dx < 0) {
				// 往右边滑动
				float tempdx = 0 - dx;
				if (x > tempdx)// 往右，在可移动范围内直接移动
				{
					x -= tempdx;
				} else {
					// Same edge stop for the last page when swiping the other way: a wider page
					// scrolls on until its right edge meets the screen's right edge.
					if (pageIndex == pageNum - 1 && !zsh_changepagetoken) {
						if (pagesinfo.get(pageIndex).pageW > screenW) {
							// Example: pageW 1500, screenW 1080, orix 300 and a 200 px move to the
							// left give min(500, 420) = 420, so the right edge meets the screen
							// edge.
							orix = Math.min(orix + tempdx, pagesinfo.get(pageIndex).pageW - screenW);
							x = 0;
						} else if (pagesinfo.get(pageIndex).pageW <= screenW
								&& showpages.get(0).orix <= 0) {

						} else {
							x += dx;
							orix = 0;
						}
					} else {
						orix += tempdx;
						x = 0;
					}

				}
			}

			// 垂直方向
			if (pagesinfo.get(currPageNum).pageH > screenH) {
				if (dy > 0) {
					if (oriy > dy)// 在可移动范围内直接移动
					{
						oriy -= dy;
					} else {
						oriy = 0;
						y = 0;
					}
				} else if (dy < 0) {
					float tempdy = 0 - dy;
					if (y > tempdy)// 在可移动范围内直接移动
					{
						y -= tempdy;
					} else {
						if (pagesinfo.get(currPageNum).pageH - oriy - screenH > dy) {
							oriy += tempdy;
							if (oriy > pagesinfo.get(currPageNum).pageH
									- screenH) {
								oriy = pagesinfo.get(currPageNum).pageH
										- screenH;
							}
						}
						y = 0;
					}
				}
			} else {
				y = (float) ((screenH - pagesinfo.get(currPageNum).pageH) / 2.0);
				oriy = 0;
			}

			showpages.clear();
			computeShowPageInfo(orix, oriy, x, y, pageIndex);
			freshPDF();

		}

		isdragpdf = false;
	}

	private void dragPDFSinglePageUp() {
		
		// Decides on release whether a single-page swipe turns the page: the page must have been
		// pulled more than a third of the screen width past its edge. Otherwise the page snaps
		// back so its edge meets the screen edge. Example: with screenW 1080 a page as wide as the
		// screen needs a gap over 360 px.
		if (left_rigntPage)
		{

			float htemp = screenW / 3.0f;
			float dhtemp = htemp;
			if (pagesinfo.get(currPageNum).pageW < screenW) {
				dhtemp = pagesinfo.get(currPageNum).pageW - screenW + htemp;
			}
			// 判断是否需要切页
			if (downx - x > 0)// 判断是否要切页
			{
				if (showpages.get(0).x == 0 && showpages.get(0).orix > htemp
						&& (screenW - showpages.get(0).w) > dhtemp
						&& (currPageNum + 1) <= pageNum - 1) {
					changePage(1);
					// 切页
					if (myhandler != null) {
						Message msg = myhandler.obtainMessage();
						msg.what = DJCode.PAGE_INTO;
						msg.arg1 = currPageNum;
						myhandler.sendMessage(msg);
					}

				} else {
					// 当设置不能切换上下页的时候，需要获取切换上下页的信息
					if (zsh_changepagetoken) {
						if (showpages.get(0).x == 0
								&& showpages.get(0).orix > htemp
								&& (screenW - showpages.get(0).w) > dhtemp
								&& (currPageNum + 1) > pageNum - 1) {
							if (myhandler != null) {
								Message msg = myhandler.obtainMessage();
								msg.what = DJCode.PAGE_INTO;
								msg.arg1 = currPageNum + 1;
								myhandler.sendMessage(msg);
							}
						}
					}
					// 在不允许切换页的状态
					if (showpages.get(0).x == 0 && showpages.get(0).orix > 0
							&& screenW - showpages.get(0).w > dhtemp - htemp) {
						// Snap-back after a left swipe: a wider page's right edge is aligned with
						// the right screen edge, a narrower page goes back to the left.
						float orix = showpages.get(0).orix;
						float oriy = showpages.get(0).oriy;
						float y = showpages.get(0).y;
						int pageIndex = showpages.get(0).pageIndex;
						if (pagesinfo.get(currPageNum).pageW - screenW < 0) {
							orix = 0;
						} else {
							orix = pagesinfo.get(currPageNum).pageW - screenW;
						}
						showpages.clear();
						computeShowPageInfo(orix, oriy, 0, y, pageIndex);
					}

				}
			} else if (downx - x < 0) {
				// 往右边滑动
				if (showpages.get(0).orix == 0
						&& (showpages.get(0).x + showpages.get(0).w == screenW)
						&& screenW - showpages.get(0).w > dhtemp
						&& currPageNum - 1 >= 0) {

					changePage(-1);
					// 切页
					if (myhandler != null) {
						Message msg = myhandler.obtainMessage();
						msg.what = DJCode.PAGE_INTO;
						msg.arg1 = currPageNum;
						myhandler.sendMessage(msg);
					}

				} else {
					// 当设置不能切换上下页的时候，需要获取切换上下页的信息
					if (zsh_changepagetoken) {
						if (showpages.get(0).orix == 0
								&& (showpages.get(0).x + showpages.get(0).w == screenW)
								&& screenW - showpages.get(0).w > dhtemp
								&& currPageNum - 1 < 0) {
							if (myhandler != null) {
								Message msg = myhandler.obtainMessage();
								msg.what = DJCode.PAGE_INTO;
								msg.arg1 = currPageNum - 1;
								myhandler.sendMessage(msg);
							}
						}
					}
					// 在不允许切换页的状态
					if ((showpages.get(0).orix == 0)
							&& (showpages.get(0).x + showpages.get(0).w == screenW)
							&& screenW - showpages.get(0).w > dhtemp - htemp) {

						float oriy = showpages.get(0).oriy;
						float x = showpages.get(0).x;
						float y = showpages.get(0).y;
						int pageIndex = showpages.get(0).pageIndex;
						if (pagesinfo.get(currPageNum).pageW - screenW < 0) {
							x = screenW - pagesinfo.get(currPageNum).pageW;
						} else {
							x = 0;
						}
						showpages.clear();
						computeShowPageInfo(0, oriy, x, y, pageIndex);
					}

				}
			}
		}

	}

	public void zoomPDF(boolean firstzoom, MotionEvent event) {
		// Pinch zoom in MultiPage mode: the new scale is the starting scale times current over
		// starting finger spacing, clamped to minzoom..maxzoom. Example: fingers moving from 200
		// to 300 px apart at starting scale 1.5 give 2.25. Nothing happens when the current scale
		// already lies outside the limits.
		if (cancle == 1) {
			busy = 0;
			return;
		}
		if (scale > maxzoom) {
			return;
		}
		if (scale < minzoom) {
			return;
		}

		float tempScale = spacing(event) / touchInitialSpacing
				* touchInitialScale;
		if (tempScale > maxzoom) {
			tempScale = maxzoom;
		} else if (tempScale < minzoom) {
			tempScale = minzoom;
		}

		// 暂存的双指中点坐标
		PointF averageMidPoint = new PointF();
		averageMidPoint.x = (event.getX(0) + event.getX(1)) / 2;
		averageMidPoint.y = (event.getY(0) + event.getY(1)) / 2;
		float[] result = inverseCompute(averageMidPoint, tempScale);
		currPageNum = (int) result[4];
		float oriy = result[1];
		float orix = result[0];
		float x = result[2];
		float y = result[3];
		scale = tempScale;

		computeTotalHeight();
		showpages = new ArrayList<ShowPageInfo>();
		temphastotalHeight = 0;
		temphasHeight = 0;
		computeShowPageInfo(orix, oriy, x, y, currPageNum);
		computeHasHeight();
		freshPDF();

	}

	public void zoomPDFSinglePDF(boolean firstzoom, MotionEvent event) {
		// Single-page pinch zoom with the same scale rule; the one slice is built straight from
		// inverseComputeSinglePDF's seven values.
		if (cancle == 1) {
			busy = 0;
			return;
		}
		if (scale > maxzoom) {
			return;
		}
		if (scale < minzoom) {
			return;
		}

		float tempScale = spacing(event) / touchInitialSpacing
				* touchInitialScale;
		if (tempScale > maxzoom) {
			tempScale = maxzoom;
		} else if (tempScale < minzoom) {
			tempScale = minzoom;
		}

		// 暂存的双指中点坐标
		PointF averageMidPoint = new PointF();
		averageMidPoint.x = (event.getX(0) + event.getX(1)) / 2;
		averageMidPoint.y = (event.getY(0) + event.getY(1)) / 2;
		float[] result = inverseComputeSinglePDF(averageMidPoint, tempScale);
		if (result == null) {
			return;
		}
		float oriy = result[1];
		float orix = result[0];
		float x = result[2];
		float y = result[3];
		scale = tempScale;

		computeTotalHeight();
		computeHasHeight();
		ShowPageInfo page;
		showpages.clear();
		page = new ShowPageInfo();
		page.orix = orix;
		page.oriy = oriy;
		page.x = x;
		page.y = y;
		page.pageIndex = currPageNum;
		page.w = result[5];
		page.h = result[6];
		showpages.add(page);
		freshPDF();
	}

	private void drawClose() {
		// Fills the whole surface grey; nothing happens when the surface cannot be locked.
		Canvas canvas = null;
		synchronized (holder) {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.GRAY);
			}
		}
		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	private void drawText(String content, SurfaceHolder sfh) {

		// Shows content centred in 60 px text on a white surface; null or empty content just
		// clears to white. Used for prompts and errors while no page is drawn.
		Canvas canvas = sfh.lockCanvas();
		synchronized (sfh) {
			if (canvas == null) {
				return;
			}
			canvas.drawColor(Color.WHITE);
			if (content != null && !content.equals("")) {
				Paint p = new Paint();
				p.setTextAlign(Align.CENTER);
				p.setAlpha(100);
				p.setTextSize(60);
				canvas.drawText(content, canvas.getWidth() / 2,
						canvas.getHeight() / 2, p);
			}
		}

		sfh.unlockCanvasAndPost(canvas);
	}

	private void drawBackground() {
		// Copies the frame shifted vertically by the last finger move, draws grey lines along
		// slice bottoms inside the screen and the page badge.
		Canvas canvas = null;
		synchronized (holder) {

			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(bitmap, 0, y - oldy, clfPaint);

				Paint paint = new Paint();
				paint.setStrokeWidth(pageSplit);
				paint.setColor(Color.GRAY);
				ShowPageInfo showpageinfo;
				for (int i = 0; i < showpages.size(); i++) {
					showpageinfo = showpages.get(i);
					if (showpageinfo.y + showpageinfo.h < screenH) {
						canvas.drawLine(showpageinfo.x, showpageinfo.y
								+ showpageinfo.h, showpageinfo.x
								+ showpageinfo.w, showpageinfo.y
								+ showpageinfo.h, paint);
					}

				}
				//页数显示
				if (needDrawPageNum) {
					String str = currPageNum + 1 + "/" + pageNum;
					// 设置画笔抗锯齿
					paint.setAntiAlias(true);// 去除锯齿
					// 设置矩形颜色
					paint.setColor(Color.DKGRAY);
					
					// 画矩形
					canvas.drawRect(0, 100, paint.measureText(str) + 10, 125, paint);
					
					// 设置字母颜色
					paint.setColor(Color.WHITE);
					// 设置字号
					paint.setTextSize(18);
					// 绘制页码
					canvas.drawText(str, 10, 120, paint);
				}
				
			}
		}
		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}

	}

	private synchronized void draw() {
		// Renders the frame in layers and copies it to the surface: the fill (background colour,
		// transparency or the background picture), each slice drawn by core from its prepared
		// draft, then the selection frame. Pages without a draft get a white area with a rendering
		// notice. isdrawing makes overlapping calls return at once, and cancle is checked between
		// pages so saveFile can stop it early.
		if (isdrawing == true) {
			return;
		}
		busy = 1;
		if (cancle == 1) {
			busy = 0;
			return;
		}
		if (isopened == false) {
			busy = 0;
			return;
		}
		if (bitmap == null || bitmap.isRecycled() == true) {
			busy = 0;
			return;
		}
		if (showpages == null || showpages.size() < 1) {
			busy = 0;
			return;
		}
		// A new Canvas over the same bitmap that is attached to core, so this fill lies under what
		// core draws.
		Canvas mCanvas = new Canvas(bitmap);// 画笔锁定画布于画板bitmap上
		ShowPageInfo showpageinfo;
		
		Paint splitPaint = new Paint();
		splitPaint.setStrokeWidth(pageSplit);
		
		Paint clearPaint = new Paint();
		clearPaint.setColor(Color.WHITE);
		
		isdrawing = true;
		if (isAlpha && !isTransparentPen) {
			mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		}else{
			mCanvas.drawColor(backgroundColor);
		}
		// 背景图（及抄写字）先画进位图，页面再画在它上面
		if(isSetbackGround && background!=null)
		{
			// Background clearing is switched off so core draws the page over the picture instead
			// of erasing it. Example: a 540 px wide picture on a 1080 px surface is scaled by 2.
			core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "0");
			Matrix mt = new Matrix();
			Canvas backGroundCanvas = new Canvas(bitmap);
			float scale = (float)screenW/background.getWidth(); 
			mt.setScale(scale, scale);
			backGroundCanvas.drawColor(Color.WHITE);
			backGroundCanvas.drawBitmap(background,mt,null);
			if (isChaoxie && !chaoxieContent.equals("")) {

				Paint p = new Paint();
				p.setAlpha(100);
				p.setTextSize(160);
				backGroundCanvas.drawText(chaoxieContent,
						bitmap.getWidth() / 2 - 80,
						bitmap.getHeight() / 2 + 40, p);
			}
		}
		
		for (int i = 0; i < showpages.size(); i++) {
			if (cancle == 1) {
				busy = 0;
				isdrawing = false;
				return;
			}
			
			showpageinfo = showpages.get(i);
			if (core.getDraftPageState(core.docHandle,
					showpageinfo.pageIndex) > 0) {
				core.navigateToPage(showpageinfo.pageIndex);
				if (showpageinfo.orix < 0)
					showpageinfo.orix = 0;
				if ((int) showpageinfo.orix >= 0
						&& (int) showpageinfo.oriy >= 0) {
					// The white backing goes under the page only when drawing opaque and no
					// background is set (the background shows through the page).
					if ((!isAlpha || isTransparentPen) && (!isSetbackGround || background == null)) {
						mCanvas.drawRect(showpageinfo.x, showpageinfo.y,
								showpageinfo.x + showpageinfo.w, showpageinfo.y
										+ showpageinfo.h, clearPaint);
					}

					// core receives the slice's source offset and size before drawing and draws it
					// at the slice's screen position.
					core.setAndroidPageInfo(core.docHandle, scale, scale,
							(int) showpageinfo.orix, (int) showpageinfo.oriy,
							(int) showpageinfo.w, (int) showpageinfo.h);
					core.drawDraftPageEx(core.docHandle,
							(int) showpageinfo.x, (int) showpageinfo.y);
				}
			} else {
				// The placeholder covers from the slice's top-left corner to the screen's
				// bottom-right.
				splitPaint.setColor(Color.WHITE);
				mCanvas.drawRect(showpageinfo.x, showpageinfo.y, screenW, screenH, splitPaint);
				Paint p = new Paint();
				p.setTextAlign(Align.CENTER);
				p.setAlpha(100);
				p.setTextSize(60);
				mCanvas.drawText("正在渲染", mCanvas.getWidth() / 2,
						(screenH - showpageinfo.y) / 2, p);
				
			}
			// A separator line pageSplit thick in pageSplitColor is drawn along the bottom of
			// every slice that ends above the screen bottom, except below the last page.
			if (showpageinfo.y + showpageinfo.h < screenH
					&& showpageinfo.pageIndex < pageNum - 1) {
				splitPaint.setColor(pageSplitColor);
				mCanvas.drawLine(showpageinfo.x, showpageinfo.y
						+ showpageinfo.h, showpageinfo.x + showpageinfo.w,
						showpageinfo.y + showpageinfo.h, splitPaint); 
			}
		
		}

		if (cancle == 1) {
			busy = 0;
			isdrawing = false;
			return;
		}
		switch (xukuangDraw) {
		case 1:
			this.drawxukuang(xukuangnode, false);
			break;
		case 2:
			this.drawxukuang(xukuangnode, true);
			break;
		}

		
		Canvas canvas = null;
		try {
			// Only the surface copy runs under the holder lock; errors here are printed and the
			// canvas is always posted back.
			canvas = holder.lockCanvas();
			synchronized (holder) {

				if (canvas != null) {
					if(isAlpha)
					{
						canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
						if (!isTransparentPen) {
							canvas.drawColor(getTransparentColor(Color.WHITE,
								alpha));
						}
					}
					canvas.drawBitmap(bitmap, 0, 0, clfPaint);

					if(needDrawPageNum){
						// Badge with the one-based current page over the page count, white 18 px
						// text on a dark grey box between y 100 and 125.
						String str = currPageNum + 1 + "/" + pageNum;
						// 设置画笔抗锯齿
						splitPaint.setAntiAlias(true);// 去除锯齿
						// 设置矩形颜色
						splitPaint.setColor(Color.DKGRAY);
						// 画矩形
						canvas.drawRect(0, 100, splitPaint.measureText(str) + 30, 125,
								splitPaint);
						// 设置字母颜色
						splitPaint.setColor(Color.WHITE);
						// 设置字号
						splitPaint.setTextSize(18);
						// 绘制页码
						
						canvas.drawText(str, 10, 120, splitPaint);
						}
					// Mode 13 shows the rectangle being dragged out, taken from luruText.
					if (isDrawBackgroud) {
						Paint borderPaint = new Paint();
						// 设置画笔颜色
						borderPaint.setColor(xukuangColor);
						// 设置画笔为空心矩形
						borderPaint.setStyle(Paint.Style.STROKE);	
						canvas.drawRect(luruText.left, luruText.top,
								luruText.right, luruText.bottom, borderPaint);
					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {

			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}

		}

		isdrawing = false;
		busy = 0;
		return;
	}

	public void drawxukuang(String node, boolean cleardraw) {

		// Reads the node's rectangle in page units (width item 8, height 9, x 6, y 7, page 20),
		// converts both corners to screen pixels through the slice hasNode chose, and draws the
		// frame into the bitmap. A value that is not a number throws.
		String szXNum = "", szYNum = "", ptX = "", ptY = "", ptPNum = "";
		szXNum = core.getValueEx(core.docHandle, node, 8, "", 0, "");// 图示框宽度（程序坐标）
		szYNum = core.getValueEx(core.docHandle, node, 9, "", 0, "");// 图示框高度（程序坐标）
		ptX = core.getValueEx(core.docHandle, node, 6, "", 0, "");// 图示框第一点x坐标（程序坐标）
		ptY = core.getValueEx(core.docHandle, node, 7, "", 0, "");// 图示框第一点y坐标（程序坐标）
		ptPNum = core.getValueEx(core.docHandle, node, 20, "", 0, "");// 图示页所在的页码

		int startX = Integer.parseInt(ptX);
		int startY = Integer.parseInt(ptY);
		int wid = Integer.parseInt(szXNum);
		int hig = Integer.parseInt(szYNum);
		int pno = Integer.parseInt(ptPNum);

		// 虚框第一点
		float[] firstPoint = getScreenXYFormPageXY(pno, startX, startY);
		// 虚框第二点
		float[] secondPoint = getScreenXYFormPageXY(pno, startX + wid, startY + hig);

		int pageViewW = (int) pagesinfo.get(currPageNum).pageW;
		int pageViewH = (int) pagesinfo.get(currPageNum).pageH;

		// In SinglePage mode the centring offset of a page smaller than the screen is taken off
		// both corners.
		if (pageMode == PageMode.SinglePage) {
			if (pageViewW < screenW) {
				firstPoint[0] -= ((screenW - pageViewW) / 2);
				secondPoint[0] -= ((screenW - pageViewW) / 2);
			}
			if (pageViewH < screenH) {
				firstPoint[1] -= ((screenH - pageViewH) / 2);
				secondPoint[1] -= ((screenH - pageViewH) / 2);
			}

		}
		this.drawxukuang((int) firstPoint[0], (int) firstPoint[1], (int) secondPoint[0], (int) secondPoint[1],
				cleardraw);

	}
	
	public void drawxukuang(int sx, int sy, int ex, int ey,boolean needShowNode){
		// Draws the four sides in xukuangColor on the bitmap, not the surface, so they appear with
		// the next copy; with needShowNode a filled circle of radius nodeSizeChange marks the
		// bottom-right resize handle that onTouchEvent tests in mode 8.
		Canvas canvas = null;
        canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setAlpha(125);
    	p.setColor(xukuangColor);
    	Rect rc = new Rect();
    	rc.left = sx - 2;
    	rc.top = sy - 2;
    	rc.right = ex + 2;
    	rc.bottom = ey + 2;
    	
        canvas.drawLine(sx, sy, ex, sy, p);
        canvas.drawLine(sx, sy, sx, ey, p);
        canvas.drawLine(sx, ey, ex, ey, p);
        canvas.drawLine(ex, sy, ex, ey, p);
        if(needShowNode){
            RectF rcNode = new RectF();
            rcNode.left = ex - nodeSizeChange;
            rcNode.top = ey - nodeSizeChange;
            rcNode.right = ex + nodeSizeChange;
            rcNode.bottom = ey + nodeSizeChange;
            canvas.drawOval(rcNode, p);
        }
        //等高线
        if(currAction==11){
    		String paraXType="", paraYType="", paraX="", paraY="";
    		String paraPageNo = "";
    		String PdfObjValue = core.getValueEx(core.docHandle, xukuangnode, 120, "", 0, "");
    		if(!PdfObjValue.startsWith("errorcode")){
    			paraXType = core.getValueEx(core.docHandle, PdfObjValue, 8, "", 0, "");
    			paraYType = core.getValueEx(core.docHandle, PdfObjValue, 9, "", 0, "");
    			paraX = core.getValueEx(core.docHandle, PdfObjValue, 6, "", 0, "");
    			paraY = core.getValueEx(core.docHandle, PdfObjValue, 7, "", 0, "");
    			paraPageNo = core.getValueEx(core.docHandle, PdfObjValue, 20, "", 0, "");
    			int PX = Integer.parseInt(paraX);
    			int PY = Integer.parseInt(paraY);
    			int PW = Integer.parseInt(paraXType);
    			int PH = Integer.parseInt(paraYType);
    			int pageNum = Integer.parseInt(paraPageNo);
    			// The line runs along the right edge of the object linked through item 120, 10 px
    			// to its right, from its top to its bottom.
    			PX = PX+PW;
    			float[]  startPoint = getScreenXYFormPageXY(pageNum, PX, PY);
    			float[]  endPoint = getScreenXYFormPageXY(pageNum, PX, PY+PH);
    			canvas.drawLine(startPoint[0] + 10, startPoint[1], endPoint[0] + 10, endPoint[1], p);
    		}  
        }
	}

    @SuppressWarnings("unused")
	private synchronized void draw_left_right()//左右滑动的绘制函数
    {
    	// Variant of draw that keeps the grey fills off when a background picture is set and draws
    	// vertical grey lines at the right edge of every slice ending before the screen's right
    	// edge. It follows the same busy, isdrawing and cancle rules as draw.
    	if(isdrawing) return;
    	busy = 1;
		if (cancle == 1) {
			busy = 0;
			return;
		}
        if(!isopened || bitmap == null || bitmap.isRecycled())
        {
			busy = 0;
            return;
        }
        if(null == showpages || showpages.size() < 1)
        {
			busy = 0;
            return;
        }
        Canvas canvas = null;
        canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setStrokeWidth(pageSplit);
        isdrawing = true;
		// With a background set, the bitmap is filled white and the background is
		// scaled to screen width, e.g. 1080 / 540 gives 2.0, before the pages are
		// drawn over it.
		if (isSetbackGround && background != null) {
			core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK","0");
			Matrix matrix = new Matrix();
			Canvas localCanvas = new Canvas(bitmap);
			float f;
			f = screenW / (float) background.getWidth();
			matrix.setScale(f, f);
			localCanvas.drawColor(Color.WHITE);
			localCanvas.drawBitmap(background, matrix, null);
			if(isChaoxie&&(!chaoxieContent.equals("")))
			{
				Paint p3 = new Paint();
				p3.setAlpha(100);
				p3.setTextSize(160);
				localCanvas.drawText(chaoxieContent, bitmap.getWidth() / 2 - 80,bitmap.getHeight() / 2 + 40, p3);
			}
		}
        for(int i = 0;i < showpages.size();i++)
        {
			if (cancle == 1) {
				busy = 0;
				isdrawing = false;
				return;
			}
            ShowPageInfo pg = showpages.get(i);
            if(core.getDraftPageState(core.docHandle, pg.pageIndex) > 0){
            	// The grey fill and backing would cover a background set above.
            	if (totalHeight < screenH && i == 0 && (!isSetbackGround || background == null)) {
    				canvas.drawColor(Color.GRAY);
    			}
            	core.navigateToPage(pg.pageIndex);
             	if((int)pg.orix>=0 && (int)pg.oriy>=0)
             	{
              		core.setAndroidPageInfo(core.docHandle,scale,scale, (int)pg.orix, (int)pg.oriy, (int)pg.w, (int)pg.h);
              		Paint p2 = new Paint();
              		p2.setColor(Color.GRAY);
              		if (!isSetbackGround || background == null)
              			canvas.drawRect((int)pg.x-pageSplit, (int)pg.y, (int)(pg.x+pg.w), (int)(pg.y+pg.h), p2);
              		core.drawDraftPageEx(core.docHandle,(int)pg.x,(int)pg.y);
             	}
            }
            else{
        		p.setColor(Color.WHITE);
        		canvas.drawRect(pg.x, pg.y, screenW, screenH,p);
        		Paint p2 = new Paint();
        		p2.setTextAlign(Paint.Align.CENTER);   
        		p2.setAlpha(100);
                p2.setTextSize(60);
                canvas.drawText("正在渲染", canvas.getWidth()/2, (screenH-pg.y)/2.0f, p2);
            }
            if(pg.x+pg.w < screenW && pg.pageIndex < this.pageNum -1)
            {
                p.setColor(Color.GRAY);
                canvas.drawLine(pg.x+pg.w, 0, pg.x+pg.w, screenH,p);
            }
        }
		if (cancle == 1) {
			busy = 0;
			isdrawing = false;
			return;
		}
        canvas = null;
        try {
            canvas = holder.lockCanvas();
            synchronized (holder)
            {
                if (canvas != null)
                {
                    canvas.drawBitmap(bitmap, 0, 0, clfPaint);
                    if(needDrawPageNum)
                    {
                        String pageNumStr = (currPageNum + 1)+"/"+pageNum;
                        p.setAntiAlias(true);
                        p.setColor(Color.DKGRAY);
                        canvas.drawRect(0, 100, p.measureText(pageNumStr) + 30, 125, p);
                        p.setColor(Color.WHITE);
                        p.setTextSize(18);
                        canvas.drawText(pageNumStr, 10, 120,p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
		busy = 0;
		isdrawing = false;
    }
    
    /**
     * @param event  two points
     */
    private float spacing(MotionEvent event)
    {
        // Distance in pixels between the first two pointers; callers use it only while two
        // pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
    private int getPressure(MotionEvent event)
    {
    	return getPressure(event.getPressure(0));
    }
    
    private void drawPen(float x,float y,int action, int press)
    {
    	// Sends one pen sample to core and refreshes the surface; at ACTION_DOWN the previous
    	// point is reset to 0,0 and the pressure to 0. When core returns a four-value rectangle
    	// the frame is copied, or fully redrawn for the eraser (mode 3) during a move; a
    	// write-mode ACTION_DOWN is copied even without a rectangle.
    	if(action==MotionEvent.ACTION_DOWN)
    	{
    		oldPenPoint.x = 0.0f;
    		oldPenPoint.y = 0.0f;
    		oldPenPress = 0;
    	}
		int[] rc = core.drawPen(core.docHandle,action, x, y, press);
		if(isRecordSignData)
		{
			if(action==MotionEvent.ACTION_DOWN)//手指按下时创建签名数据列表
			{
				signData = new ArrayList<String>();
			}
			else if(action==MotionEvent.ACTION_UP)//手指抬起时将签名数据列表加入到数组中
			{
				if(signData!=null&&signData.size()>0)
				{
					signDatas.add(signData);
				}
			}
		}
		if(rc!=null&&rc.length==4)
		{
			if(action==MotionEvent.ACTION_MOVE && currAction==3)
			{
				freshPDF();
			}
			else
			{
				draw((Rect)null);
			}
		}
		else if(action == MotionEvent.ACTION_DOWN && currAction==4)
		{
			draw((Rect)null);
		}
    }

    private void addSeal( final float x, final float y )
    {
 		// Places the formal seal at the touch-up point taken from the fields this.x and this.y: it
 		// is converted to page units, and the page is the slice under it, or currPageNum when none
 		// matches.
 		int[] p = this.getPageXY(this.x, this.y);
 		int pageIndex = this.currPageNum;
 		for(int k=0; k<this.showpages.size(); k++)
 		{
 			ShowPageInfo pg = this.showpages.get(k);
 			float top = pg.y;
 			float bottom = pg.y + pg.h;
 			if(this.y>top && this.y<bottom)
 			{
 				pageIndex = pg.pageIndex;
 				break;
 			}
 		}
 		core.signAndAddSeal(pageIndex, p[0], p[1], sealPath, pfxPath, pfxPwd, "",  sealMode);
    }
    
	private void addHandSeal( final float x, final float y )
    {
		// Same page and position lookup as addSeal, then addHandSealEx with the stored settings.
		int[] p = this.getPageXY(this.x, this.y);
 		int pageIndex = this.currPageNum;
 		for(int k=0; k<this.showpages.size(); k++)
 		{
 			ShowPageInfo pg = this.showpages.get(k);
 			float top = pg.y;
 			float bottom = pg.y + pg.h;
 			if(this.y>top && this.y<bottom)
 			{
 				pageIndex = pg.pageIndex;
 				break;
 			}
 		}
		addHandSealEx(sealPath, pfxPath, pfxPwd, sealMode, pageIndex, p[0], p[1], sealZoom);
    }
	
	private void startDragTimer()
	{
		// Starts inertial scrolling after a drag ends, unless the view is at its top or bottom
		// limit or the fling is slow. Velocity is measured in pixels per 200 ms and must exceed
		// 500 (2500 px per second); a 10 ms timer then calls the drag method with a step that
		// starts at 80 px and shrinks by 2% per tick, for at most 200 ticks.
		if(vt==null) return; // 没有触屏事件
		if(this.temphastotalHeight >=  this.totalHeight) return; // 没有超出总页高
		if(this.temphastotalHeight <=  this.initalShowHeight) return; // 没有超出初始显示高度
		// 计算当前惯性速度
		vt.computeCurrentVelocity(200);
		float velocity = vt.getYVelocity();
		// 速度不超过 500 就不执行惯性滚屏了
		if(Math.abs(velocity) > 500)
		{
			// 向上还是向下
			this.drag_flag = velocity >= 0 ? 1 : -1;
			// 初始 drag_distance,可根据不同设定设置初始值
			this.drag_distance = 80f;
			// Example: the step falls to 80 * 0.98^200, about 1.4 px, so the 200-tick limit (2 s)
			// ends the fling, after roughly 3850 px in total.
			this.time_dragCount = time_dragCountInit;
			/**
			 * timer_drag 初始化
			 */
			this.timer_drag = new Timer();
			this.timer_drag.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread; the drag methods are synchronized and guard
					// against re-entry, and ACTION_DOWN cancels this timer.
					if( time_dragCount <= 0 || drag_distance < 1)
					{
						// 计数 <=0 || drag_distance <1 惯性结束
						try{timer_drag.cancel();}catch(Exception e){}
						timer_drag = null;
						distance = 0;
						return;
					}
					//此处收缩参数可调
					drag_distance *= 0.98f;
					distance = drag_flag * drag_distance;
					time_dragCount--;
					// 位移处理
					switch (pageMode) {
					case MultiPage:
						dragPDF();
						break;
					case SinglePage:
						dragPDFSinglePage();
						break;
					default:
						break;
					}
				}
			}, 0, 10);
		}
	}

	/**
	 * 绘制历史笔迹点；上一个点在屏幕内而连线穿出屏幕时补画与屏幕边界的交点，最后只刷新笔迹覆盖的区域
	 */
	private void drawPenHistoryAll(MotionEvent event, int action)
	{
		// The extra edge points come from getIntersection and getThreePoints: three points one
		// step apart inside the edge, then the edge point itself, all with the mean of the two
		// pressures. Each rectangle core returns widens left, top, right and bottom, where -1
		// means not set yet; recorded sign data gets every point sent.
		int historySize = event.getHistorySize();
		int right = -1;
		int bottom = -1;
		int left = -1;
		int top = -1;
		for(int h = 0; h < historySize; h++)
		{
			float hx = event.getHistoricalX(h);
			float hy = event.getHistoricalY(h);
			float hpress = event.getHistoricalPressure(h);
			RectF screenRect = new RectF(0, 0, getWidth(), getHeight());
			PointF newPoint = new PointF(hx, hy);
			if(isCriticalPoint(screenRect, oldPenPoint, newPoint) && isInnerPoint(screenRect, oldPenPoint))
			{
				double[] intersection = getIntersection(screenRect, oldPenPoint, newPoint, oldPenPress, getPressure(hpress));
				if(intersection != null)
				{
					double[] threePoints = getThreePoints(screenRect, oldPenPoint, intersection);
					for(int k = 0; k < 4; k++)
					{
						int xIndex = k * 2;
						int yIndex = xIndex + 1;
						int[] rc = core.drawPen(core.docHandle, action, (float)threePoints[xIndex], (float)threePoints[yIndex], (int)threePoints[8]);
						if(rc!=null&&rc.length==4)
						{
							if(left == -1 || left > rc[0]) left = rc[0];
							if(top == -1 || top > rc[1]) top = rc[1];
							if(right == -1 || right < rc[2]) right = rc[2];
							if(bottom == -1 || bottom < rc[3]) bottom = rc[3];
						}
						if(isRecordSignData)
						{
							if(signData == null)
							{
								signData = new ArrayList<String>();
							}
							signData.add((int)threePoints[xIndex]+","+(int)threePoints[yIndex]+","+(int)threePoints[8]+","+System.currentTimeMillis());
						}
					}
				}
			}
			oldPenPoint.x = hx;
			oldPenPoint.y = hy;
			oldPenPress = getPressure(hpress);
			int[] rc = core.drawPen(core.docHandle, action, hx, hy, getPressure(hpress));
			if(isRecordSignData)
			{
				int pr = getPressure(hpress);
				long ts = System.currentTimeMillis();
				signData.add((int)hx+","+(int)hy+","+pr+","+ts);
			}
			if(rc!=null&&rc.length==4)
			{
				if(left == -1 || left > rc[0]) left = rc[0];
				if(top == -1 || top > rc[1]) top = rc[1];
				if(right == -1 || right < rc[2]) right = rc[2];
				if(bottom == -1 || bottom < rc[3]) bottom = rc[3];
			}
		}
		Rect dirty = new Rect(left, top, right, bottom);
		if(!dirty.isEmpty() && (dirty.left > 0 || dirty.top > 0 || dirty.right > 0 || dirty.bottom > 0))
		{
			// 限制在屏幕范围内
			if(dirty.left < 0) dirty.left = 0;
			if(dirty.right > screenW) dirty.right = screenW;
			if(dirty.top < 0) dirty.top = 0;
			if(dirty.bottom > screenH) dirty.bottom = screenH;
			draw(dirty);
		}
	}
	
	private synchronized void draw(Rect dirty) {
		Canvas canvas = null;
		try {
			if (dirty == null) {
				canvas = this.holder.lockCanvas();
			} else {
				canvas = this.holder.lockCanvas(dirty);
			}
			synchronized (this.holder) {
				if (canvas != null) {
					if (this.isAlpha) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						if (!this.isTransparentPen) {
							int argb = getTransparentColor(Color.WHITE,
									this.alpha);
							canvas.drawColor(argb);
						}
					}
					if (dirty == null) {
						canvas.drawBitmap(bitmap, 0, 0, clfPaint);
					} else {
						// lockCanvas(dirty) may have enlarged dirty; the whole locked area is
						// copied 1:1 from the bitmap.
						canvas.drawBitmap(bitmap, dirty, dirty, clfPaint);
					}
					if (needDrawPageNum) {
						Paint p = new Paint();
						String pageNumStr = (currPageNum + 1) + "/" + pageNum;
						p.setAntiAlias(true);
						p.setColor(Color.DKGRAY);
						canvas.drawRect(0, 100,
								30 + p.measureText(pageNumStr), 125, p);
						p.setColor(Color.WHITE);
						p.setTextSize(18);
						canvas.drawText(pageNumStr, 10, 120, p);
					}
				}
			}
		} finally {
			if (canvas != null) {
				this.holder.unlockCanvasAndPost(canvas);
			}
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockScreen) {
            return true;
        }
        int pCount = event.getPointerCount();
        if (pCount >= 3) {
            return false;
        }
        if (!isopened || showpages == null || showpages.size() < 1 || pagesinfo == null || pagesinfo.size() < 0) {
            return false;
        }
        int action = event.getAction();
        fingerType = event.getToolType(0);  //0:unknown   1:finger   2:stylus  3:mouse  4:eraser
        if (!allowGesture && fingerType == 1) {
            return false;
        }
        oldx = x;
        oldy = y;
        x = event.getX();
        y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pCount == 2 && canZoom && currAction != 6 && currAction != 7 && currAction != 8 && currAction != 9 && allzoom) {
                    currAction = 2;
                    touchInitialSpacing = spacing(event);
                    touchInitialScale = scale;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downx = x;
                downy = y;
                time_dragCount = 0;
                if (timer_drag != null) {
                    try {
                        timer_drag.cancel();
                    } catch (Exception e) {
                    }
                    timer_drag = null;
                }
                System.gc();
                if (b_t_hand) {
                    t_hand.cancel();
                }
                if (fingerType == 4) { //橡皮
                    oldCurrAction = currAction;
                    currAction = 3;
                }

                if (fingerType == 2 && currAction == 2 && oldCurrAction == 4) {
                    currAction = 4;
                    oldCurrAction = 0;
                }
                switch (currAction) {
                    case 0:
                        if (vt == null) {
                            vt = VelocityTracker.obtain();  //这个是个捕捉速率的类的实例
                        } else {
                            vt.clear();
                        }
                        if (vt != null) {
                            vt.addMovement(event);  //这个是向vt对象里面加入捕捉的事件
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        int pageNo = currPageNum;
                        float pageTop;
                        float pageBottom;
                        int i = 0;
                        while (i < showpages.size()) {
                            ShowPageInfo temp = showpages.get(i);
                            pageTop = temp.y;
                            pageBottom = temp.y + temp.h;
                            if (y > pageTop && y < pageBottom) {
                                pageNo = temp.pageIndex;
                                break;
                            }
                            i++;
                        }
                        if (i >= showpages.size()) {
                            i = showpages.size() - 1;
                        }
                        core.navigateToPage(pageNo);
                        ShowPageInfo currPage = showpages.get(i);
                        core.setAndroidPageInfoEx(core.docHandle, scale, scale,
                                (int) currPage.orix, (int) currPage.oriy, (int) currPage.w,
                                (int) currPage.h, (int) currPage.x, (int) currPage.y);
                        drawPen(x, y, 2, 0);
                        break;
                    case 4:
                        oldCurrAction = currAction;
                        if (fingerType == 2 || isUseFingerWrite) {  //笔
                            pageNo = currPageNum;
                            i = 0;
                            while (i < showpages.size()) {
                                ShowPageInfo temp = showpages.get(i);
                                pageTop = temp.y;
                                pageBottom = temp.y + temp.h;
                                if (y > pageTop && y < pageBottom) {
                                    pageNo = temp.pageIndex;
                                    break;
                                }
                                i++;
                            }
                            if (i >= showpages.size()) {
                                i = showpages.size() - 1;
                            }
                            if (showpages.size() > 1) {
                                core.navigateToPage(pageNo);
                            }
                            currPage = showpages.get(i);
                            core.setAndroidPageInfoEx(core.docHandle, scale, scale,
                                    (int) currPage.orix, (int) currPage.oriy, (int) currPage.w,
                                    (int) currPage.h, (int) currPage.x, (int) currPage.y);
                            drawPen(x, y, 0, getPressure(event));
                        } else if (fingerType == 1) {  //手指
                            if (vt == null) {
                                vt = VelocityTracker.obtain();  //这个是个捕捉速率的类的实例
                            } else {
                                vt.clear();
                            }
                            if (vt != null) {
                                vt.addMovement(event);  //这个是向vt对象里面加入捕捉的事件
                            }
                        }
                        break;
                    case 5:
                        break;
                    case 6:
                    case 7:
                        oldCurrAction = currAction;
                        hasNode((int) x, (int) y);
                        break;
                    case 8:
                        // 当前已选中文字节点

                        // 判断是否触摸到了一个节点
                        String[] coords = nodeInfos.split(";");
                        int left = Integer.parseInt(coords[4]);
                        int top = Integer.parseInt(coords[5]);
                        int right = Integer.parseInt(coords[6]);
                        int bottom = Integer.parseInt(coords[7]);
                        pageNo = Integer.parseInt(coords[3]);  //获得对应节点得所在页

                        core.gotoPageWithSize(pageNo);  //跳转页

                        for (int j = 0; j < showpages.size(); j++) {
                            if (showpages.get(j).pageIndex == pageNo) {
                                core.setAndroidPageInfoEx(core.docHandle, scale,
                                        scale, (int) showpages.get(j).orix,
                                        (int) showpages.get(j).oriy,
                                        (int) showpages.get(j).w,
                                        (int) showpages.get(j).h,
                                        (int) showpages.get(j).x,
                                        (int) showpages.get(j).y);
                                break;
                            }
                        }
                        boolean isDot = currNodeType == 3 ? false : true;
                        if (isDot && (x >= right - nodeSizeChange)
                                && x <= nodeSizeChange + right
                                && (y >= top - nodeSizeChange)
                                && y <= nodeSizeChange + bottom) {
                            core.setNotePosEx(core.docHandle, currNodeName, left, top,
                                    right, bottom, 1);
                            currAction = 9; // 旋转动作
                            touchDragStartX = x;
                            touchDragStartY = y;
                            // 框选节点
                            xukuangDraw = 2;
                            xukuangnode = currNodeName;

                        } else if (x >= left && x <= right && y >= top
                                && y <= bottom) {
                            core.setNotePosEx(core.docHandle, currNodeName, left, top,
                                    right, bottom, 1);
                            // 框选节点
                            touchDragStartX = x;
                            touchDragStartY = y;

                            xukuangDraw = 2;
                            xukuangnode = currNodeName;
                        } else {
                            xukuangDraw = 0;
                            xukuangnode = "";
                            currNodeName = "";
                            nodeInfos = "";
                        }

                        break;
                    case 9:

                        break;
                    case 13:
                        isDrawBackgroud = true;
                        luruText.left = (int) x;
                        luruText.top = (int) y;
                        break;
                    case 501:
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (currAction) {
                    case 0:  //拖动
                        float dragDistanceX = x - downx;
                        float dragDistanceY = y - downy;
                        if (allowHorizontalTrunPage
                                && pageMode == PageMode.MultiPage
                                && Math.abs(dragDistanceX) > screenW / 2
                                && Math.abs(dragDistanceY) <= 200) {
                            if (dragDistanceX > 0 && currPageNum > 0) {
                                changePage(-1);
                            } else if (dragDistanceX < 0
                                    && currPageNum < pageNum - 1) {
                                changePage(1);
                            }
                        } else {
                            if (pageMode == PageMode.MultiPage) {
                                startDragTimer();
                            } else if (pageMode == PageMode.SinglePage) {
                                dragPDFSinglePageUp();
                            }
                        }

                        if (isAutoPlayVoice) {
                            String hitTest = core.hitTest(core.docHandle, (int) x, (int) y);
                            if (!TextUtils.isEmpty(hitTest) && !hitTest.startsWith("errorcode")) {
                                String[] result = hitTest.split(";");
                                if ("4".equals(result[1]) && isVoiceNode(result[0])) {
                                    if (mediaPlayer != null && mediaPlayer.getState() == 1) {
                                        mediaPlayer.stopMusic();
                                        File lastVoice = new File(JAR_PATH + voiceName);
                                        if (lastVoice.exists()) {
                                            lastVoice.delete();
                                        }
                                    }
                                    String value = core.getValueEx(core.docHandle, result[0], 54, "", 0, "");
                                    String[] temp = value.split(File.separator);
                                    voiceName = temp[temp.length - 1];
                                    // 将声音附件保存到jar包目录下再播放
                                    saveTo(getAttachDataByName(result[0]), JAR_PATH + voiceName);
                                    if (mediaPlayer == null) {
                                        initMediaPlayer();
                                    }
                                    try {
                                        mediaPlayer.playMusic(JAR_PATH + voiceName);
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        sendClearPageOrderToSoThread();
                        break;
                    case 1:   //拖拽

                        if (pageMode == PageMode.SinglePage) {
                            dragPDFSinglePageUp();
                            freshPDF();
                        }
                        break;
                    case 2:  //缩放
                        if (oldCurrAction != 6) {
                            currAction = oldCurrAction;
                        }
                        oldCurrAction = 0;
                        break;
                    case 3:  //笔迹
                        drawPen(x, y, 1, 0);
                        if (fingerType == 4) {
                            currAction = oldCurrAction;
                            oldCurrAction = 0;
                        }
                        break;
                    case 4:
                        if (fingerType == 2 || isUseFingerWrite) {  //笔
                            drawPen(x, y, 1, 0);
                        } else {  //手指
                            if (fingerType == 1 && !isUseFingerWrite) {
                                dragDistanceX = x - downx;
                                dragDistanceY = y - downy;
                                if (allowHorizontalTrunPage
                                        && pageMode == PageMode.MultiPage
                                        && Math.abs(dragDistanceX) > screenW / 2
                                        && Math.abs(dragDistanceY) <= 200) {
                                    if (dragDistanceX > 0) {
                                        changePage(-1);
                                    } else {
                                        changePage(1);
                                    }
                                } else {
                                    if (pageMode == PageMode.MultiPage) {
                                        startDragTimer();
                                    } else if (pageMode == PageMode.SinglePage) {
                                        dragPDFSinglePageUp();
                                        freshPDF();
                                    }
                                }
                            }
                        }
                        // 激活等待刷新滴答定时器
                        if (b_t_hand) {
                            t_hand.cancel();
                        }
                        t_hand = new Timer();
                        t_hand.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (myhandler != null) {
                                    Message m = new Message();
                                    m.what = viewNo;
                                    myhandler.sendMessage(m);
                                }
                                t_hand.cancel();
                                b_t_hand = false;
                            }
                        }, up_time_togethand);
                        b_t_hand = true;
                        break;
                    case 5:  //添加印章
                        addSeal(x, y);
                        currAction = 0;
                        freshPDF();
                        break;
                    case 6:
                        return hasNodeUp();
                    case 7:
                        return hasNodeUp();
                    case 8:  //框选文字状态 单击退出
                        xukuangDraw = 0;
                        if (oldCurrAction == 6) {
                            currAction = 7;
                        } else {
                            currAction = oldCurrAction;
                        }
                        oldCurrAction = 0;
                        canInsertText = false;
                        canEditText = false;
                        currNodeName = "";
                        freshPDF();
                        break;

                    case 9:  //旋转文字节点
                        xukuangDraw = 0;
                        if (oldCurrAction == 6) {
                            currAction = 7;
                        } else {
                            currAction = oldCurrAction;
                        }
                        oldCurrAction = 0;
                        canInsertText = false;
                        canEditText = false;
                        currNodeName = "";
                        freshPDF();
                        break;

                    case 13:  //底色
                        isDrawBackgroud = false;
                        luruText.right = (int) x;
                        luruText.bottom = (int) y;
                        int[] pageXY = getPageXY(luruText.left, luruText.top);
                        int endx = pageXY[0];
                        int endy = pageXY[1];
                        pageXY = getPageXY(luruText.right, luruText.bottom);
                        int endx2 = pageXY[0];
                        int endy2 = pageXY[1];
                        clickPage = calculateClickPage(luruText.left,
                                luruText.top);
                        clickNodeX = endx;
                        clickNodeY = endy;
                        clickNodeWidth = endx2 - endx;
                        clickNodeHeight = endy2 - endy;
                        freshPDF();
                        break;
                    case 501:
                        addHandSeal(x, y);
                        currAction = 0;
                        freshPDF();
                        break;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (pCount > 2) {
                    return true;
                }
                // 页码变化时通知主线程
                if (myhandler != null && currPageNum != oldPage) {
                    oldPage = currPageNum;
                    myhandler.sendEmptyMessage(DJCode.PAGE_SWITCH);
                }
                switch (currAction) {
                    case 0:  //拖动
                        if (clearPages.size() > 0) {
                            clearPages.clear();
                        }
                        if (vt != null) {
                            vt.addMovement(event);  //针对速度计算用得，区别于压感，只要是有的event，就会捕捉
                        }
                        distance = y - oldy;
                        switch (pageMode) {
                            case SinglePage:
                                dragPDFSinglePage();
                                break;
                            case MultiPage:
                                dragPDF();
                                break;
                            default:
                                break;
                        }

                        break;
                    case 1:  //拖拽
                        if (clearPages.size() > 0) {
                            clearPages.clear();
                        }
                        if (vt != null) {
                            vt.addMovement(event);  //针对速度计算用得，区别于压感，只要是有的event，就会捕捉
                        }
                        distance = y - oldy;
                        switch (pageMode) {
                            case SinglePage:
                                dragPDFSinglePage();
                                break;
                            case MultiPage:
                                dragPDF();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2: //缩放
                        if (clearPages.size() > 0) {
                            clearPages.clear();
                        }
                        if (pCount == 2 && pageMode == PageMode.MultiPage) {
                            zoomPDF(true, event);
                        } else if (pCount == 2 && pageMode == PageMode.SinglePage) {
                            zoomPDFSinglePDF(true, event);
                        }
                        break;
                    case 3:  //笔迹
                        drawPen(x, y, 2, getPressure(event));
                        break;
                    case 4://书写
                        if (fingerType == 2) { //笔
                            drawPenHistoryAll(event, 0);
                        } else {
                            if (isUseFingerWrite) { //手指书写
                                drawPen(x, y, 0, getPressure(event));
                            } else {
                                if (vt != null) {
                                    vt.addMovement(event);  //针对速度计算用得，区别于压感，只要是有的event，就会捕捉
                                }
                                distance = y - oldy;
                                switch (pageMode) {
                                    case SinglePage:
                                        dragPDFSinglePage();
                                        break;
                                    case MultiPage:
                                        dragPDF();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 6:
                    case 7:
                        if (!currNodeName.equals("")) {
                            if (currNodeType == 10) {
                                // 如果 按压时间够长
                                if (isLongPress) {

                                } else if (!isMoved) {
                                    // 如果 手指移动范围比较小
                                    if (Math.abs(mLastMotionX - x) <= 20
                                            && Math.abs(mLastMotionY - y) <= 20) {

                                    } else {
                                        isMoved = true;
                                        removeCallbacks(mLongPressRunnable);
                                    }
                                }
                            }
                        }
                        break;
                    case 8:  //框选文字节点
                        if (!TextUtils.isEmpty(nodeInfos)) {
                            String[] coords = nodeInfos.split(";");
                            dragNode(event, coords);
                        }
                        break;
                    case 9:  //旋转文字节点
                        String[] coords = nodeInfos.split(";");
                        zoomNode(event, coords, currNodeType);
                        break;
                    case 13:
                        luruText.right = (int) x;
                        luruText.bottom = (int) y;
                        freshPDF();
                        break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (currAction == 2) {
                    sendClearPageOrderToSoThread();
                }
                break;
        }
        return true;
    }

    private void dragNode(MotionEvent event, String[] coords) {
        float dragDistanceX = event.getX() - touchDragStartX;
        float dragDistanceY = event.getY() - touchDragStartY;
        int left = Integer.parseInt(coords[4]) + (int) dragDistanceX;
        int top = Integer.parseInt(coords[5]) + (int) dragDistanceY;
        int right = Integer.parseInt(coords[6]);
        int bottom = Integer.parseInt(coords[7]);
        int pageNo = Integer.parseInt(coords[3]);  //获得对应节点得所在页

        core.gotoPageWithSize(pageNo);  //跳转页

        for (int j = 0; j < showpages.size(); j++) {
            if (showpages.get(j).pageIndex == pageNo) {
                core.setAndroidPageInfoEx(core.docHandle, scale, scale,
                        (int) showpages.get(j).orix, (int) showpages.get(j).oriy,
                        (int) showpages.get(j).w, (int) showpages.get(j).h,
                        (int) showpages.get(j).x, (int) showpages.get(j).y);
                break;
            }
        }
        // 将节点移动到新位置
        core.setNotePos(core.docHandle, coords[0], left, top, 0, 0);
        // 刷新界面
        freshPDF();
    }
	
	public void zoomNode(MotionEvent event,String[] args,int flag){
		float dx = event.getX() - touchDragStartX;
		float dy = event.getY() - touchDragStartY;
			
		int startX = Integer.parseInt(args[4]);
		int startY = Integer.parseInt(args[5]);
		int endX = Integer.parseInt(args[6]) + (int) dx;
		int endY = Integer.parseInt(args[7]) + (int) dy;
			
		int pagenum = Integer.parseInt(args[3]);
		core.gotoPageWithSize(pagenum);
		for(int i = 0;i < showpages.size();i++){
			if(showpages.get(i).pageIndex == pagenum){
				core.setAndroidPageInfoEx(core.docHandle, scale, scale, (int)showpages.get(i).orix, (int)showpages.get(i).oriy, (int)showpages.get(i).w, (int)showpages.get(i).h, (int)showpages.get(i).x, (int)showpages.get(i).y);
				break;
			}
		}
		if(endY > startY && endX > startX){
			if(flag == 10 && (endX - startX) < defalutNodeW){
				core.setNotePos(core.docHandle, args[0], startX, startY, startX + defalutNodeW, endY);
			}else{
				core.setNotePos(core.docHandle, args[0], startX, startY, endX, endY);
			}
		}
			
		freshPDF();	
	}
	
	public void ceshi(){
		Log.d("DJDebug", "curraction="+currAction);
		Log.d("DJDebug", "clear="+clearPages.size());
	}
	private void sendClearPageOrderToSoThread(){
		if(clearPages.size() > 0){
			clearPages.clear();
		}
		for(int i = 0;i < showpages.size();i++){
			clearPages.add(new Integer(showpages.get(i).pageIndex));
		}
		Log.d("DJDebug", "发送准备指令");
		sendPrepareOrder();
	}

	private boolean isCriticalPoint(RectF rf,PointF p1,PointF p2){
		//true 表示p1在图形内，p2在图形外，或者p1在图形外，p2在图形内
		boolean isin_p1 = isInnerPoint(rf, p1);
		boolean isin_p2 = isInnerPoint(rf, p2);
		if(isin_p1 && !isin_p2 || !isin_p1 && isin_p2){
			if(Math.abs(p2.x - p1.x) < 5 && Math.abs(p2.y - p1.y) < 5){
				return false;
			}else{
				return true;
			}
		}
		
		return false;
	}
	private double[] getIntersection(RectF rf,PointF p1,PointF p2, double angle1,double angle2){
		//求线段p1p2与矩形rf的边的交点，返回交点坐标及angle1、angle2的平均值
		//遍历的四条边
		List<PointF[]> list = new ArrayList<PointF[]>();
		PointF p2_1 = new PointF(rf.left, rf.top);
		PointF p2_2 = new PointF(rf.right, rf.top);
		PointF p2_3 = new PointF(rf.right, rf.bottom);
		PointF p2_4 = new PointF(rf.left, rf.bottom);
		list.add(new PointF[]{p2_1,p2_2});
		list.add(new PointF[]{p2_2,p2_3});
		list.add(new PointF[]{p2_3,p2_4});
		list.add(new PointF[]{p2_4,p2_1});
		PointF pointF = null;
		for(int i = 0 ; i < list.size() ; i++){
			PointF candidate = getIntersectionFromLinesegments(list.get(i)[0], list.get(i)[1], p1, p2);
			if(candidate != null && ((candidate.x != p1.x || candidate.y != p1.y)
					&& (candidate.x != p2.x || candidate.y != p2.y)) ){
				pointF = candidate;
				break;
			}
		}
		
		if(pointF != null){
			if (!isInnerPoint(rf, pointF)) {
				/**
				 * 交点不在矩形内时，使其向矩形中心方向退2个像素。
				 */
				PointF center_P = new PointF((rf.left + rf.right) / 2,
						(rf.top + rf.bottom) / 2);
				if (pointF.x > center_P.x) {
					pointF.x -= 2;
				} else if (pointF.x < center_P.x) {
					pointF.x += 2;
				}
				if (pointF.y > center_P.y) {
					pointF.y -= 2;
				} else if (pointF.y < center_P.y) {
					pointF.y += 2;
				}
			}
			double angle = (angle1+angle2)/2;
			return new double[]{pointF.x,pointF.y,angle};
		}else{
			return null;
		}
	}
	
	private double[] getThreePoints(RectF rf,PointF p,double[] args){
		// p是参考点, args是最终的交点
		if(args == null)return null;
		double[] result = new double[9];
		double p1x = 0.0,p1y = 0.0,p2x = 0.0,p2y = 0.0,p3x = 0.0,p3y = 0.0;
		PointF p0 = new PointF((rf.left + rf.right)/2, (rf.top + rf.bottom)/2);
		double xpf = 1.0;
		if(args[0] >= p0.x)
			xpf = -1.0;
		double ypf = -1.0;
		if(args[1] >= p0.y)
			ypf = -1.0;
		else
			ypf = 1.0;
		
		if(args[0] - p.x == 0){	//平行于Y轴
			p1x = args[0] + 0;
			p1y = args[1] + 1*ypf;
			p2x = p1x + 0;
			p2y = p1y + 1*ypf;
			p3x = p2x + 0;
			p3y = p2y + 1*ypf;
		}else if(args[1] - p.y == 0){ //平行于X轴
			p1x = args[0] + 1*xpf;
			p1y = args[1] + 0;
			p2x = p1x + 1*xpf;
			p2y = p1y + 0;
			p3x = p2x + 1*xpf;
			p3y = p2y + 0;
		}else{
			double k = (args[1] - p.y)/(args[0] - p.x);
			double b = (args[0]*p.y - p.x*args[1])/(args[0] - p.x);
			if(Math.abs(args[0] - p.x) < 3){
				if(Math.abs(args[1] - p.y) < 3 ){
					//两点很接近时，沿x方向以很小的步长取点
					if(xpf > 0){
						xpf = 0.01;
					}else if(xpf < 0){
						xpf = -0.01;
					}
					p1x = args[0] + xpf;
					p2x = p1x + xpf;
					p3x = p2x + xpf;
					p1y = k*p1x + b;
					p2y = k*p2x + b;
					p3y = k*p3x + b;
				}else{
					//x方向差值很小时，沿y方向取点
					p1y = args[1] + ypf;
					p2y = p1y + ypf;
					p3y = p2y + ypf;
					p1x = (p1y - b)/k;
					p2x = (p2y - b)/k;
					p3x = (p3y - b)/k;
				}
			}else{
				p1x = args[0] + xpf;
				p2x = p1x + xpf;
				p3x = p2x + xpf;
				p1y = k*p1x + b;
				p2y = k*p2x + b;
				p3y = k*p3x + b;
			}
		}
		
		PointF p5 = new PointF((float)args[0], (float)args[1]);
		if(isInnerPoint(rf, p)){
			// p是图形内部的点，图形外部的点排序时应该排在后面
			result[0] = p3x;
			result[1] = p3y;
			result[2] = p2x;
			result[3] = p2y;
			result[4] = p1x;
			result[5] = p1y;
			result[6] = args[0];
			result[7] = args[1];
			result[8] = args[2];
			for(int i = 2 ; i >=0 ;i--){
				PointF ptmp = new PointF();
				ptmp.x = (float) result[i*2];
				ptmp.y = (float) result[i*2+1];
				if(!isOkPoint(ptmp, p, p5)){
					result[i*2] = result[(i+1)*2];
					result[i*2+1] = result[(i+1)*2+1];
				}
			} 
		}else{
			// p是图形外部的点，图形内部的点排序时应该排在后面
			result[0] = args[0];
			result[1] = args[1];
			result[2] = p1x;
			result[3] = p1y;
			result[4] = p2x;
			result[5] = p2y;
			result[6] = p3x;
			result[7] = p3y;
			result[8] = args[2];
			for(int i = 0 ; i < 3 ;i++){// 三个点的顺序判断 0,1 2
				PointF ptmp = new PointF();
				ptmp.x = (float) result[(i+1)*2];
				ptmp.y = (float) result[(i+1)*2+1];
				if(!isOkPoint(ptmp, p, p5)){
					result[i*2+2] = result[i*2];
					result[i*2+3] = result[i*2+1];
				}
			}
		}
		
		return result;
	}
	
	private boolean isInnerPoint(RectF rf,PointF point){
		if(point.x >= rf.left && point.x <= rf.right && point.y >= rf.top && point.y <= rf.bottom){
			return true;
		}else{
			return false;
		}
	}
	
	private PointF getIntersectionFromLinesegments(PointF a_p1,PointF a_p2,PointF b_p1,PointF b_p2){
		//判断线段a与线段b是否有交点，如果有返回交点，如果没有返回null
		PointF pointF = new PointF();
		if(a_p1.x == a_p2.x){
			if(b_p1.x == b_p2.x){
				return null;
			}else if(b_p1.y == b_p2.y){
				pointF.x = a_p1.x;
				pointF.y = b_p1.y;
			}else{
				pointF.x = a_p1.x;
				pointF.y = (b_p2.y-b_p1.y)/(b_p2.x-b_p1.x)*a_p1.x + (b_p2.x*b_p1.y - b_p1.x*b_p2.y)/(b_p2.x-b_p1.x);
			}
		}else if(a_p1.y == a_p2.y){
			if(b_p1.x == b_p2.x ){
				pointF.x = b_p1.x;
				pointF.y = a_p1.y;
			}else if(b_p1.y == b_p2.y){
				return null;
			}else{
				pointF.x = (a_p1.y - (b_p2.x*b_p1.y - b_p1.x*b_p2.y)/(b_p2.x-b_p1.x))/((b_p2.y-b_p1.y)/(b_p2.x-b_p1.x));
				pointF.y = a_p1.y;
			}
		}else{
			if(b_p1.x == b_p2.x ){
				pointF.x = b_p1.x;
				pointF.y = (a_p2.y-a_p1.y)/(a_p2.x-a_p1.x)*b_p1.x + (a_p2.x*a_p1.y - a_p1.x*a_p2.y)/(a_p2.x-a_p1.x);
			}else if(b_p1.y == b_p2.y){
				pointF.x = (b_p1.y - (a_p2.x*a_p1.y - a_p1.x*a_p2.y)/(a_p2.x-a_p1.x))/((a_p2.y-a_p1.y)/(a_p2.x-a_p1.x));
				pointF.y = b_p1.y;
			}else{
				pointF.x = ((a_p2.x-a_p1.x)*(b_p2.x*b_p1.y-b_p1.x*b_p2.y)-(a_p2.x*a_p1.y-a_p1.x*a_p2.y)*(b_p2.x-b_p1.x))/
						((a_p2.y-a_p1.y) * (b_p2.x-b_p1.x)-(a_p2.x-a_p1.x)*(b_p2.y-b_p1.y));
				pointF.y = (a_p2.y - a_p1.y)/(a_p2.x-a_p1.x)*pointF.x + (a_p2.x*a_p1.y-a_p1.x*a_p2.y)/
						(a_p2.x-a_p1.x);
			}
		}
		if(pointInLinesegments(pointF, a_p1, a_p2) && pointInLinesegments(pointF, b_p1, b_p2)){
			return pointF;
		}else{
			return null;
		}
	}
	public static boolean pointInLinesegments(PointF p,PointF start_p,PointF end_p){
		// p 点是否在 start_p end_p 直线线段上
		double min_x,max_x,min_y,max_y;
		min_x = start_p.x;
		max_x = start_p.x;
		min_y = start_p.y;
		max_y = start_p.y;
		if(start_p.x > end_p.x){
			max_x = start_p.x;
			min_x = end_p.x;
		}else{
			max_x = end_p.x;
			min_x = start_p.x;
		}
		if(start_p.y > end_p.y){
			max_y = start_p.y;
			min_y = end_p.y;
		}else{
			max_y = end_p.y;
			min_y = start_p.y;
		}
		if(p.x >= min_x && p.x <= max_x && p.y >= min_y && p.y <= max_y){
			return true;
		}else{
			return false;
		}
	}
	private boolean isOkPoint(PointF p,PointF start_p,PointF end_p){
		// p 点是否在 start_p end_p 直线线段上
		double min_x,max_x,min_y,max_y;
		min_x = start_p.x;
		max_x = start_p.x;
		min_y = start_p.y;
		max_y = start_p.y;
		if(start_p.x > end_p.x){
			max_x = start_p.x;
			min_x = end_p.x;
		}else{
			max_x = end_p.x;
			min_x = start_p.x;
		}
		if(start_p.y > end_p.y){
			max_y = start_p.y;
			min_y = end_p.y;
		}else{
			max_y = end_p.y;
			min_y = start_p.y;
		}
		if(p.x >= min_x && p.x <= max_x && p.y >= min_y && p.y <= max_y){
			return true;
		}else{
			return false;
		}
	}
	
	private int calculateClickPage(int x,int y){
		if(showpages != null && showpages.size() > 0){
			for(int i = 0;i < showpages.size();i++){
				if(i == showpages.size() - 1){
					return showpages.get(i).pageIndex;
				}else if(showpages.get(i).y < y && y < showpages.get(i+1).y){
					return showpages.get(i).pageIndex;
				}
			}
		}else{
			return 0;
		}
		return 0;
	}
	
	
	//保存文件
	private boolean saveTo(byte[] data,String filename){  
		try{
			File fs = new File(filename);
			fs.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fs);
			fos.write(data);
			fos.flush();
			fos.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;  
	} 
	
	public static boolean saveAppendTo(byte[] data,String filepath,String filename){
		File file_path = new File(filepath);
		if(!file_path.exists() || !file_path.isDirectory()){
			file_path.mkdirs();
		}
		File file_name = new File(filepath+File.separator+filename);
		if(!file_name.exists() || !file_name.isFile()){
			try {
				file_name.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		try{
			FileOutputStream fos = new FileOutputStream(file_name,true);
			fos.write(data);
			fos.flush();
			fos.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	private void initMediaPlayer(){
		mediaPlayer = new DJMusicPlayer(){
			public void operationAfterPlay() {
				super.operationAfterPlay();
				File voice = new File(JAR_PATH+voiceName);
				if(voice.exists() && voice.isFile()){
					voice.delete();
				}
			}
			public void operationAfterPlayError() {
				super.operationAfterPlayError();
				File voice = new File(JAR_PATH+voiceName);
				if(voice.exists() && voice.isFile()){
					voice.delete();
				}
			};
		};
	} 
	
	public byte[] getAttachDataByName(String attachname){
		return core.getAttachDataByName(core.docHandle, attachname);
	}
	
	public int insertEmbFile(String name,String currId,int pageindex,int x,int y){
		return core.insertEmbFile(core.docHandle, name, currId, pageindex, x, y);
	}
	
	public boolean isCoverNode(String nodeid){
		if(TextUtils.isEmpty(nodeid))
			return false;
		else{
			//读取节点标志位，判断是否含有0x1000标志
			int flags = Integer.parseInt(core.getValueEx(core.docHandle, nodeid, 50, "", 0, ""));
			if((flags & 0x1000) == 0x1000){
				return true;
			}
		}
		return false;
	}
    
    public int dateCalculate(String date1,String date2){
    	if(date1.length() != 8 || date2.length() != 8){
    		return -1;
    	}
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			d2 = sdf.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();

		cal1.setTime(d1);
		cal2.setTime(d2);

		long ms = cal2.getTimeInMillis() - cal1.getTimeInMillis();
		if (ms >= 0) {
			return (int) ((ms / (1000 * 60 * 60 * 24.0f))) + 1;
		} else {
			return -1;
		}
    }

	public String dateTransform(String datestr){
		char[] num = {'〇','一','二','三','四','五','六','七','八','九','十'};
		String year = datestr.substring(0, 4);
		String month = datestr.substring(4, 6);
		String day = datestr.substring(6, 8);

		char[] year_a = year.toCharArray();
		char[] month_a = month.toCharArray();
		char[] day_a = day.toCharArray();

		StringBuilder sb = new StringBuilder();
		//年
		for (int i = 0; i < year_a.length; i++) {
			int k = Integer.parseInt(new StringBuilder().append(year_a[i]).toString());
			boolean iszero = k ==0;	//是否为零
			if(iszero){
				//如果前一个为0，后一个也为0，则为一个零字
				if('0' != year_a[i-1])
					sb.append(num[k]);
			}else
				sb.append(num[k]);
		}
		sb.append("年");
		//月
		for (int i = 0; i < month_a.length; i++) {
			int k = Integer.parseInt(new StringBuilder().append(month_a[i]).toString());
			boolean iszero = k ==0;	//是否为零
			if(i == 0){
				if(iszero){
					sb.append("");
				}else{
					//十位不为0时写作十
					sb.append(num[10]);
				}
			}else if(!iszero)	//个位为0不写，如十月
				sb.append(num[k]);
		}
		sb.append("月");
		//日
		for (int i = 0; i < day_a.length; i++) {
			int k = Integer.parseInt(new StringBuilder().append(day_a[i]).toString());
			boolean iszero = k ==0;	//是否为零
			if(i == 0){
				if(iszero){
					sb.append("");
				}else if(k == 1){
					//十位为1时写作十
					sb.append(num[10]);
				}else{
					sb.append(num[k]);
					sb.append(num[10]);
				}
			}else if(!iszero)	//个位为0不写，如二十日
				sb.append(num[k]);
		}
		sb.append("日");

    	return sb.toString();
    }

	public class NodeType {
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
		if (numberOfMoney < 0 || numberOfMoney > 10000000000000000.00) {
			return "参数非法";
		}
		if ("0".equals(tempAmount))
			return "零元整";
		String NoneZeroAmount = "";
		if (v.contains(".")) {
			String[] amountStringArr = v.split("\\.");
			for (int i = 0; i < amountStringArr.length; i++) {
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
		for (int i = 0, j = vunit.length - NoneZeroLenth; i < vunit.length; i++, j++) {
			if (i < NoneZeroLenth) {
				ctmp = NoneZeroAmount.charAt(i);
				// 不足一元（如 0.5）时开头的零什么都不写，也不写“元”
				if (ctmp == 0x30 && gfqStr.length() == 0)
					continue;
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
		String typeString = core.getValueEx(core.docHandle, nodeName, 12, "", 0, "");
		if (!"10".equals(typeString)) {
			return -1;
		}
		typeString = core.getValueEx(core.docHandle, nodeName, 51, "", 0, "");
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
		String typeString = core.getValueEx(core.docHandle, nodeName, 12, "", 0, "");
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
		String typeString = core.getValueEx(core.docHandle, nodeName, 12, "", 0, "");
		if (!"10".equals(typeString)) {
			return false;
		}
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
			pathArr = pathArr[pathArr.length - 1].split("\\.");
			if (pathArr.length <= 1) {
				return false;
			}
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
		core.attachPageBmp(createBitmap, core.docHandle);
		core.drawAndroidPage(core.docHandle);
		core.detachPageBmp(createBitmap, core.docHandle);
		core.attachPageBmp(bitmap, core.docHandle);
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
					if (pixels[(x + y * w)] != Color.WHITE) {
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
			// 边界含首尾像素；hascolor 仍为 true 即没有笔迹，不裁剪
			if (!hascolor) {
				temp_bmp = Bitmap.createBitmap(temp_bmp, left, top, right - left + 1,
						bottom - top + 1);
			}
			temp_bmp.setHasAlpha(true);
		}

		if (light) {
			w = temp_bmp.getWidth();
			h = temp_bmp.getHeight();
			for (x = 0; x < w; x++) {
				for (y = 0; y < h; y++) {
					int color = temp_bmp.getPixel(x, y);
					if (color == Color.WHITE || colorInRange(color)) {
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
		// A live thread is woken when it is waiting or has set towait on its way to waiting. A
		// thread that is still working picks up new work in its own loop.
		if (sothread != null && !sothread.isInterrupted()) {
			if (iswait || sothread.status == SoThreadStatus.towait) {
				sothread.status = SoThreadStatus.preparepage;
				synchronized (sothread) {
					sothread.notify();
				}
			}
		} else {
			sothread = new SOThread();
			sothread.setPriority(Thread.MAX_PRIORITY);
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
		int red = (color & 0xff0000) >> 16;
		int green = (color & 0xff00) >> 8;
		int blue = (color & 0xff);
		return red >= 220 && green >= 220 && blue >= 220;
	}

	/** 0-15 转为小写十六进制字符 */
	private static byte toHexChar(int value) throws Exception {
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
}
