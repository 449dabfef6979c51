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

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String AUTHORIZATION_FILENAME = "djserial";
	private static final int TOUCH_SLOP = 20;
	/**
	 * This is resolved once when the class loads, from the external storage directory at that
	 * moment.
	 */
	private static final String JAR_PATH = Environment.getExternalStorageDirectory() + File.separator + "docsuite"
			+ File.separator;
	// 使用系统默认的主机名校验
	static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// The default verifier is looked up on every call, so a later
			// HttpsURLConnection.setDefaultHostnameVerifier also changes what this one accepts.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	private Bitmap bitmap;
	private int currNodeType;
	private int doubleBuffer;
	private float downx;
	private float downy;
	private EditText editTextNote;
	private int fingerType;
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
	private float temphastotalHeight;
	private Timer timer_drag;
	private float totalHeight;
	private float touchDragStartX;
	private float touchDragStartY;
	private float touchInitialScale;
	private float touchInitialSpacing;
	private String voiceName;
	private VelocityTracker vt;
	private String xukuangnode;
	private float distance = 0;
	private int downres = 0;
	private boolean isdrawing = false;
	private Rect luruText = new Rect();
	private int xukuangDraw = 0;
	private int nodeSizeChange = 30;
	private String currUserName = "";
	private boolean isRecordSignData = false;
	private List<List<String>> signDatas = new ArrayList<>();
	private int oldPage = 0;
	public boolean allzoom = true;
	private PointF oldPenPoint = new PointF();
	private int oldPenPress = 0;
	private List<Integer> clearPages = new ArrayList<>();
	public boolean zsh_changepagetoken = false;
	private int pageNum;

	private boolean isCallbackOpen = false;// 回调接口打开
	private Context context;
	private DallaVexUtil core;
	private SOThread sothread = null;
	private boolean isopened = false;
	private List<PageInfo> pagesinfo;// 所有的页面信息
	private boolean insertPageMode = false;//是否是插入模式
	private float scale = -1;//缩放因子
	private float pageOriWMax = 0;
	private int currPageNum = 0;
	private List<ShowPageInfo> showpages;//当前显示的页面信息
	private int showinfotoken = 0;
	private int oldCurrPage = 0;
	private int oldCurrAction = 0;
	
	private boolean allPrepared = true;//所有页面预处理标志
	private int time_dragCount;
	private int pageSplit = 20;//每页之间的间隙
	private int pageSplitColor = Color.GRAY;//页面切换界限颜色
	private int temphasHeight = 0;// 这个是计算已经走了多少
	private int temphasWeight = 0;// 这个是计算已经走了多少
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
	
	private int cancle = 0;//终止正常状态下所有绘制
	
	private int busy = 0;// pdf文件切换期间 停止绘制

	private boolean viewend = false;
	
	private boolean isdragpdf = false;
	private boolean ispreparepage = false;
	private boolean iswait = false;
	
	private boolean isChaoxie = false;
	private String chaoxieContent = "";

	
	private boolean isSetbackGround = false;
	private Bitmap background = null;
	
	public int up_time_togethand = 500;
	public String currNodeName = "";
	public boolean canEditText = false;//允许在互动模式下实时编辑
	public boolean canInsertText = true;//是否允许在互动模式下插入文字
	private List editNodes = new ArrayList();
	private PageMode pageMode = PageMode.MultiPage;//多页、单页

	public int xukuangColor = Color.BLUE;
	public boolean left_rigntPage = true;
	private boolean isAlpha = false;
	private int alpha = 75;

	// 长按时标记当前标注并刷新
	private Runnable mLongPressRunnable = new Runnable() {
		public void run() {
			// Marks the current node for highlighting with xukuangDraw 2, then redraws.
			isLongPress = true;
			xukuangDraw = 2;
			xukuangnode = currNodeName;
			freshPDF();
		}
	};
	private Runnable freshRunnable = new Runnable(){
		public void run() {
			// No refresh happens while a drag timer exists.
			if(timer_drag == null){
				freshPDF();
			}
		}
	};
	private boolean isLongPress = false;
	public DJContentView(Context context) {
		super(context);
		this.context = context;
		viewType = 0;
		init();
	}
	 
	public DJContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	
	
	private int viewType = 0;//0 ---正常， 1---添加空页面
	/**
	 * 插入空页面时调用
	 * @param context
	 * @param isInsertPage
	 */
	public DJContentView(Context context, boolean isInsertPage, int w, int h, int position) {
		super(context);
		insertPageMode = true;
		this.context = context;
		viewType = 1;
		// init() creates core, so every core call must come after it.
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
		super(context);
		viewType = 1;
		isAlpha = true;
		this.alpha = alpha;
		clfPaint = new Paint();
    	clfPaint.setStyle(Style.STROKE);
    	clfPaint.setAlpha(alpha);
    	// A top z-order together with a transparent pixel format lets content behind the surface
    	// show through.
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
	
	
	
	private Paint clfPaint = null;
	private Boolean isTransparentPen = true;
	
	public DJContentView(Context context, boolean isInsertPage, int w, int h, int position, int alpha, boolean isTransparentPen) {
		super(context);
		// Without a transparent pen, clfPaint stays null.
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
		// Returns whatever insertBlankPage reports for the new page.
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
		// The cached page count is reread from the document before pageNum and the layout use it.
		core.pageCount = core.getPageCount(core.docHandle);
		pageNum = core.pageCount;
		currPageNum = 0;
		reComput(position, 1);
		// Layout restarts from page 0. In single-page mode the first page is centred on any axis
		// where it is smaller than the screen. In multi-page mode the whole stack is centred
		// vertically: a totalHeight of 1200 on a 1920 screen starts 360 down.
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
			// initalShowHeight keeps the scrolled height of this fresh layout.
			initalShowHeight = temphastotalHeight;
		}
		return pno;
	}

	private void init() {
		this.core = new DallaVexUtil();
		holder = this.getHolder();
		// Registering this view makes it receive the surface lifecycle callbacks.
		holder.addCallback(this);
		isUseDefaultPopView = false;
		lockScreen = false;
		allzoom = true;
	}
	
	private void openFileThread() {
		// Opening finishes on a worker thread that polls every 300 ms until viewend is true, so it
		// never reaches initOpen before then. Page preparation is skipped when cancle is 1. An
		// interrupt only prints the stack trace and leaves the open unfinished.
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
	
	/**
	 * These are the same steps as the worker thread, but on the caller's thread, with no wait for
	 * viewend and no cancle check. Callers check viewend first.
	 */
	private int openFileSYN(){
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
		oldPage = 0;
		busy = 1;
		bitmap = null;
		int ret = 0;
		ret = core.openTempFile(filePath);
		pageNum = core.pageCount;
		setMemoryInfo();
		// pageNum and memory info are updated even when opening fails; only a positive result
		// starts the open thread.
		if(ret > 0){
			openFileThread();
		}
		// busy covers only the core open call; the worker thread runs after it has been cleared.
		busy = 0;
		return ret;
	}
	
	public int openTempFileSYN(String filePath){
		oldPage = 0;
		busy = 1;
		bitmap = null;
		int ret = core.openTempFile(filePath);
		pageNum = core.pageCount;
		setMemoryInfo();
		if(ret > 0){//文件打开成功
			// Before the view is ready, the open is only flagged through isCallbackOpen and
			// finished later.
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
		// A move happens only when the target page lies in 0..pageNum-1, but the view is refreshed
		// either way. With currPageNum 3 and pageNum 5, an offset of 2 does nothing.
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
		if (number >= 0 && number < pageNum) {
			gotoPostion(number, 0 , 0, 0, 0);
			freshPDF();
		}
	}
	
	public void gotoPageBottom(int number){
		if (number >= 0 && number < pageNum) {
			// Unlike gotoPage, this passes 50000 as the last argument and does not refresh, so the
			// caller must call freshPDF.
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
	    int w = objW;
	    // Coordinates here run on a 0–50000 scale. The minimum width converts defalutNodeW pixels
	    // on a 793-wide page: 200 * 50000 / 793 = 12610 with integer division.
	    if (objW < defalutNodeW * 50000 / 793) {
	        w = defalutNodeW * 50000 / 793;
	    }
	    if (w > 49990) {
	        w = 49990;
	    }
	    
	    // A box that reaches the right edge is shifted left when it has the minimum width,
	    // otherwise it is narrowed. For example, x = 45000 with w = 12610 gives x = 37380, while x
	    // = 45000 with w = 20000 gives w = 4990.
	    if (x + w >= 49990) {
	        if (w <= defalutNodeW * 50000 / 793) {
	            x = 49990 - w;
	        } else {
	            w = 49990 - x;
	        }
	    }
	    
	    int h = objH;
	    // Height limits use a 1123-high page: the minimum is 100 * 50000 / 1123 = 4452 and the
	    // maximum is 280 * 50000 / 1123 = 12466.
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
	    
	    // The note is placed 700 units above the requested y.
	    int drawY = y - 700;
	    // A zero objW or objH ignores the clamped w and h and sends a fixed 8000 by 1500. A
	    // nonzero height is cut so that y + dy stays at most 49990.
	    int dx = objW == 0 ? 8000 : w;
	    int dy = objH == 0 ? 1500 : (y + h >= 49990 ? 49990 - y : h);
	    return core.insertNote(core.docHandle, content, pageNumber, type, drawX, drawY, dx, dy);
	}
	
	//插入标注时内容宽高  距离屏幕边缘距离
	public int insertNoteByWH(String content, int pageNumber, int type, int x, int y, int w, int h) {
		// x and y are pulled into 10..49980, then width and height are cut so the box ends at
		// 49990. For example, x = 49000 with w = 2000 gives dx = 990.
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
		this.currAction = type;
		oldCurrAction = 0;
		
		// Types 6 and 7 keep the current lock, and any other type unlocks the screen.
		// oldCurrAction always resets to 0.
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
		this.scale = scale;
		// Total height must follow the new scale before redrawing, and cached pages are cleared
		// afterwards.
		computeTotalHeight();
		freshPDF();
		sendClearPageOrderToSoThread();
	}

	private int sealZoom = 100;
	private Handler myhandler = null;
	private int defalutNodeW = 200;
	private int defalutNodeH = 100;
	private int defalutNodeHMax = 280;
	private boolean b_t_hand = false;
	
	private int seal_handwriting = 12;
	
	private SurfaceHolder holder = null;
}
