package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dallaVex.DallaVexUtil;

@SuppressLint("NewApi") public class DJContentView extends SurfaceView implements SurfaceHolder.Callback
{   
	private VelocityTracker vt;//计算速度追趋器
	private DallaVexUtil core;
	private boolean isopened = false;
	private SurfaceHolder holder;
	private float scale=-1;
	private int screenW; //屏幕宽
	private int screenH;//屏幕高
	private Bitmap bitmap;
	private float x,y;//触摸拖拽起始点
	private int currPageNum = 0;//当前页
	private int pageNum;//总页数
	private List<String> signData;//签名过程中的笔迹数据 x,y,press,time
	
    private List<ShowPageInfo> showpages;//当前显示的页
	private int pageSplit = 20;//页面间的间隔
	private int currAction = 0;//当前操作
	public boolean needDrawPageNum = true;//是否需要绘制页码
    private float totalHeight;//总页高
	private int time_dragCount;//规定拖动停止时的最大次数
	private int time_dragCountInit = 200;//拖动停止时的初始次数
	private int drag_flag = 1;//+1代表往上拖，-1代表往下拖
	private float drag_distance = 200f;//初始拖动距离
	private float distance = 0f;//拖动距离
    private Timer timer_drag;
    
    private int cancle = 0;
    private int busy = 0;
    private boolean isdrawing = false;
    private boolean isChaoxie=false;
    private String chaoxieContent="";
    private boolean isSetbackGround=false;
	private Bitmap background = null;
	private String sealPath;//用印印章路径
	private String pfxPath;
	private String pfxPwd;
	private int sealMode;//用印印模
	private int sealZoom = 100;
	public int xukuangColor = Color.BLUE;
	private String xukuangnode;
	private int nodeSizeChange = 30;
	private PageMode pageMode = PageMode.MultiPage;
	private boolean isRecordSignData = false;
	private List<List<String>> signDatas = new ArrayList<>();
	private boolean isAlpha = false;
	private Paint clfPaint = null;
	
	public void drawxukuang(int sx, int sy, int ex, int ey,boolean needShowNode){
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
    	
        // The outline is four lines; the node is a circle of radius nodeSizeChange centred on the
        // bottom-right corner.
        canvas.drawLine((float)sx, (float)sy, (float)ex, (float)sy, p);
        canvas.drawLine((float)sx, (float)sy, (float)sx, (float)ey, p);
        canvas.drawLine((float)sx, (float)ey, (float)ex, (float)ey, p);
        canvas.drawLine((float)ex, (float)sy, (float)ex, (float)ey, p);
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
    			// parseInt throws NumberFormatException if the core returns a value that is not a
    			// number.
    			int PX = Integer.parseInt(paraX);
    			int PY = Integer.parseInt(paraY);
    			int PW = Integer.parseInt(paraXType);
    			int PH = Integer.parseInt(paraYType);
    			int pageNum = Integer.parseInt(paraPageNo);
    			PX = PX+PW;
    			float[]  startPoint = getScreenXYFormPageXY(pageNum, PX, PY);
    			float[]  endPoint = getScreenXYFormPageXY(pageNum, PX, PY+PH);
    			// The line is drawn 10 px to the right of the right edge (PX + PW), from PY down
    			// to PY + PH.
    			canvas.drawLine(startPoint[0] + 10, startPoint[1], endPoint[0] + 10, endPoint[1], p);
    		}  
        }
	}

    @SuppressWarnings("unused")
	private synchronized void draw_left_right()//左右滑动的绘制函数
    {
    	// Re-entry is refused while a draw is running; every exit below resets busy so callers can
    	// see the view is idle.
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
        for(int i = 0;i < showpages.size();i++)
        {
			// cancle is checked before each page so a cancel request stops rendering between
			// pages.
			if (cancle == 1) {
				busy = 0;
				isdrawing = false;
				return;
			}
            ShowPageInfo pg = showpages.get(i);
            // Pages with a positive draft state are rendered by the core at their offset; others
            // get a white block and a rendering notice.
            if(core.getDraftPageState(core.docHandle, pg.pageIndex) > 0){
            	if (totalHeight < screenH && i == 0) {
    				canvas.drawColor(Color.GRAY);
    			}
            	core.navigateToPage(pg.pageIndex);
             	if((int)pg.orix>=0 && (int)pg.oriy>=0)
             	{
              		core.setAndroidPageInfo(core.docHandle,scale,scale, (int)pg.orix, (int)pg.oriy, (int)pg.w, (int)pg.h);
              		Paint p2 = new Paint();
              		p2.setColor(Color.GRAY);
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
					// With a background set, the bitmap is filled white and the background is
					// scaled to screen width, e.g. 1080 / 540 gives 2.0.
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
                    canvas.drawBitmap(bitmap, 0, 0, clfPaint);
                    if(needDrawPageNum)
                    {
                        String pageNumStr = (currPageNum + 1)+"/"+pageNum;
                        p.setAntiAlias(true);
                        p.setColor(Color.DKGRAY);
                        // Page-number badge: a dark bar from y 100 to 125, 30 px wider than the
                        // text, with the text baseline at y 120.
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
        // Needs at least two pointers; gives the distance between the first two, e.g. (0,0) and
        // (3,4) give 5.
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
    	// A new stroke resets the previous point and pressure so the edge-crossing test does not
    	// link it to the last stroke.
    	if(action==MotionEvent.ACTION_DOWN)
    	{
    		oldPenPoint.x = 0.0f;
    		oldPenPoint.y = 0.0f;
    		oldPenPress = 0;
    	}
		int[] rc = core.drawPen(core.docHandle,action, x, y, press);
		if(isRecordSignData)
		{
			// Each stroke gets its own point list; it is stored on ACTION_UP only if it holds
			// points.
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
			Rect tmp = new Rect(rc[0], rc[1], rc[2], rc[3]);	
		}
		if(rc!=null&&rc.length==4)
		{
			// A 4-element result is the changed area; while moving in action 3 the page is
			// refreshed, in every other case the whole surface is redrawn.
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
 		// The page is the first shown page whose vertical span strictly contains the touch y; if
 		// none does, the current page is used.
 		int[] p = this.getPageXY(this.x, this.y);
 		int pageIndex = this.currPageNum;
 		for(int k=0; k<this.showpages.size(); k++)
 		{
 			ShowPageInfo pg = this.showpages.get(k);
 			float top = pg.y;
 			float bottom = pg.y + pg.h;
 			float tmp = this.y;
 			if(tmp>top && tmp<bottom)
 			{
 				pageIndex = pg.pageIndex;
 				break;
 			}
 		}
 		core.signAndAddSeal(pageIndex, p[0], p[1], sealPath, pfxPath, pfxPwd, "",  sealMode);
    }
    
	
	private Boolean isTransparentPen = true;
	private int alpha = 75;
    
	private void addHandSeal( final float x, final float y )
    {
		int[] p = this.getPageXY(this.x, this.y);
 		int pageIndex = this.currPageNum;
 		for(int k=0; k<this.showpages.size(); k++)
 		{
 			ShowPageInfo pg = this.showpages.get(k);
 			float top = pg.y;
 			float bottom = pg.y + pg.h;
 			float tmp = this.y;
 			if(tmp>top && tmp<bottom)
 			{
 				pageIndex = pg.pageIndex;
 				break;
 			}
 		}
		addHandSealEx(sealPath, pfxPath, pfxPwd, sealMode, pageIndex, p[0], p[1], sealZoom);
    }
	
	/**
	 * Starts inertial scrolling after a fling, only when content is taller than the initial view
	 * and the current position is within the total height.
	 */
	private void startDragTimer()
	{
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
			this.time_dragCount = time_dragCountInit;
			/**
			 * timer_drag 初始化
			 */
			this.timer_drag = new Timer();
			// The task runs on the Timer's own thread every 10 ms, so dragPDF and
			// dragPDFSinglePage are called off the UI thread.
			this.timer_drag.schedule(new TimerTask() {
				@Override
				public void run() {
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
    
    private PointF oldPenPoint = new PointF();//上一个笔迹点
    private int oldPenPress = 0;//上一个笔迹点的压感值   

	private float temphastotalHeight;
	private float initalShowHeight;

	/**
	 * 绘制历史笔迹点；上一个点在屏幕内而连线穿出屏幕时补画与屏幕边界的交点，最后只刷新笔迹覆盖的区域
	 */
	private void drawPenHistoryAll(MotionEvent event, int action)
	{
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
			// Only a segment leaving the screen from a point inside it gets the extra boundary
			// points, so the stroke reaches the edge.
			if(isCriticalPoint(screenRect, oldPenPoint, newPoint) && isInnerPoint(screenRect, oldPenPoint))
			{
				double[] intersection = getIntersection(screenRect, oldPenPoint, newPoint, oldPenPress, getPressure(hpress));
				if(intersection != null)
				{
					// The result holds four x,y pairs at indexes 0 to 7 and the pressure at index
					// 8.
					double[] threePoints = getThreePoints(screenRect, oldPenPoint, intersection);
					for(int k = 0; k < 4; k++)
					{
						int xIndex = k * 2;
						int yIndex = xIndex + 1;
						int[] rc = core.drawPen(core.docHandle, action, (float)threePoints[xIndex], (float)threePoints[yIndex], (int)threePoints[8]);
						if(rc!=null&&rc.length==4)
						{
							// -1 marks a side not yet set; each returned rect widens the union of
							// changed areas.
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
			// The old point is updated before the next history point so the edge test always uses
			// the previous sample.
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
		// If no drawPen call returned a rect, all sides stay -1, the rect is empty and nothing is
		// redrawn.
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
	
	/**
	 * Redraws the surface from the offscreen bitmap; a null dirty rect repaints the whole surface,
	 * otherwise only that area is locked and copied.
	 */
	private synchronized void draw(Rect dirty) {
		Canvas canvas = null;
		// lockCanvas(dirty) may change the rect it is given, so this copy keeps the area as it was
		// requested.
		Rect bitmapRead = null; // 锁定画布前的刷新范围
		if (dirty != null)
			bitmapRead = new Rect(dirty);
		try {
			if (dirty == null) {
				canvas = this.holder.lockCanvas();
			} else {
				canvas = this.holder.lockCanvas(dirty);
			}
			synchronized (this.holder) {
				if (canvas != null) {
					// In alpha mode the locked area is cleared to fully transparent first, then
					// tinted with white at the set alpha unless the pen is transparent.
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
						canvas.drawBitmap(bitmap, dirty, bitmapRead,
								clfPaint);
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
    
}
