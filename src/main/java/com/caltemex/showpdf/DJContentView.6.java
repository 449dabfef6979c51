package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.List;

import dallaVex.DallaVexUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceHolder holder;
	private DallaVexUtil core;
	private boolean isopened = false;

	private List<PageInfo> pagesinfo;
	private float scale = -1;
	private int currPageNum = 0;
	private int pageNum;
	private float x;
	private float y;
	private float oldx;
	private float oldy;
	private float downx;
	private int pageSplit = 20;
	private int pageSplitColor = Color.GRAY;
	private List<ShowPageInfo> showpages;
	private int screenW;
	private int screenH;
	private Bitmap bitmap;
	private int temphasHeight = 0;
	private float temphastotalHeight;
	private float minzoom;
	private float maxzoom = 4;
	// 双指缩放开始时的缩放比例和两指间距
	private float touchInitialScale;
	private float touchInitialSpacing;
	
	public boolean needDrawPageNum = true;
	private boolean isDrawBackgroud = false;
	// 背景色
	private int backgroundColor = Color.GRAY;

	private int cancle = 0;
	private int busy = 0;// 是否在渲染
	private boolean isdrawing = false;
	private boolean isdragpdf = false;
	// 是否设置了抄写模式
	private boolean isChaoxie = false;
	// 抄写文字
	private String chaoxieContent = "";
	// 是否设置背景
	private boolean isSetbackGround = false;
	// 背景
	private Bitmap background = null;
	private Handler myhandler = null;

	private Rect luruText = new Rect();

	// 画虚框标记位
	private int xukuangDraw = 0;
	// 虚框图示
	private String xukuangnode;
	// 虚框颜色
	public int xukuangColor = Color.BLUE;

	// PageMode.SinglePage单页模式 PageMode.MultiPage多页模式
	private PageMode pageMode = PageMode.MultiPage;

	// 单页模式下是否允许左右拖动翻页
	public boolean left_rigntPage = true;

	private boolean isAlpha = false;
	private Boolean isTransparentPen = true;
	private int alpha = 75;
	private Paint clfPaint = null;

	public boolean zsh_changepagetoken = false;

	
	private synchronized void dragPDFSinglePage() {
		if (isdragpdf) {
			return;
		}
		// Every early return below resets isdragpdf; leaving it true would make all later drags
		// return at once.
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

		float dx = x - oldx;// 滑动的距离
		float dy = y - oldy;
		ShowPageInfo showpageinfo = showpages.get(0);
		float orix = showpageinfo.orix;
		float oriy = showpageinfo.oriy;
		// From here the locals x and y shadow the touch fields, so dx and dy above must stay
		// before these declarations to read the finger positions rather than the page position.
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
						// On the first page, with the token off, the page stays put once its edge
						// is reached. A wider page stops at x >= 0; a narrower one stops at
						// screenW - pageW.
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
					// Same edge stop for the last page when swiping the other way.
					if (pageIndex == pageNum - 1 && !zsh_changepagetoken) {
						if (pagesinfo.get(pageIndex).pageW > screenW
								&& showpages.get(0).orix >= 0) {

						} else if (pagesinfo.get(pageIndex).pageW <= screenW
								&& showpages.get(0).orix <= 0) {

						} else {
							x += dx;
							orix = 0;
						}
					} else {
						// Past the screen edge, the remaining distance scrolls the content (orix)
						// and the page's screen x snaps to 0.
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
		
		// Expects showpages to hold at least one entry and currPageNum to index pagesinfo; this
		// method checks neither.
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
				// Turns the page only when content is scrolled past a third of the screen width
				// and enough blank gap shows. Example: screenW 1080 gives htemp 360; a page 900
				// wide gives dhtemp 900 - 1080 + 360 = 180.
				if (showpages.get(0).x == 0 && showpages.get(0).orix > htemp
						&& (screenW - showpages.get(0).w) > dhtemp
						&& (currPageNum + 1) <= pageNum - 1) {
					changePage(1);
					// 切页
					if (myhandler != null) {
						Message msg = myhandler.obtainMessage();
						msg.what = 10005;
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
								msg.what = 10005;
								// With zsh_changepagetoken set and no next page, arg1 is pageNum,
								// one past the last index, so the handler sees the request to
								// leave the last page.
								msg.arg1 = currPageNum + 1;
								myhandler.sendMessage(msg);
							}
						}
					}
					// 在不允许切换页的状态
					if (showpages.get(0).x == 0 && showpages.get(0).orix > 0
							&& screenW - showpages.get(0).w > dhtemp - htemp) {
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
						msg.what = 10005;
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
								msg.what = 10005;
								// Likewise arg1 becomes -1 here, one before the first page.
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
						// Snap back on the right swipe: a narrow page gets x = screenW - pageW; a
						// wider one gets x = 0 with orix 0.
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

		// New scale is the gesture's start scale times the spacing ratio: 1.0 × 300 / 200 = 1.5,
		// then clamped to minzoom..maxzoom. touchInitialSpacing must be non-zero and the event
		// must carry two pointers.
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
		// The result holds orix, oriy, x, y, then the page index under the midpoint.
		currPageNum = (int) result[4];
		float oriy = result[1];
		float orix = result[0];
		float x = result[2];
		float y = result[3];
		// The scale is committed only after the inverse mapping, which works from tempScale, and
		// before heights and layout are rebuilt.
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
		// A null mapping leaves scale and layout unchanged.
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
		// Entries 5 and 6 give the single page's drawn width and height.
		page.w = result[5];
		page.h = result[6];
		showpages.add(page);
		freshPDF();
	}

	private void drawClose() {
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

		Canvas canvas = sfh.lockCanvas();
		synchronized (sfh) {
			// The canvas is locked before entering the block, so a null result returns without
			// anything to unlock.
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
		Canvas canvas = null;
		synchronized (holder) {

			canvas = holder.lockCanvas();
			if (canvas != null) {
				// Shows the cached bitmap shifted by the current vertical drag, y - oldy, without
				// re-rendering.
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
					// Page numbers show 1-based: currPageNum 0 of 5 reads "1/5".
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

	/**
	 * Synchronized and guarded by isdrawing. busy stays 1 while rendering, and every exit clears
	 * busy and, once set, isdrawing.
	 */
	private synchronized void draw() {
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
		// Pages render into the offscreen bitmap first, then one copy goes to the surface.
		Canvas mCanvas = new Canvas(bitmap);// 画笔锁定画布于画板bitmap上
		ShowPageInfo showpageinfo;
		
		Paint splitPaint = new Paint();
		splitPaint.setStrokeWidth(pageSplit);
		
		Paint clearPaint = new Paint();
		clearPaint.setColor(Color.WHITE);
		
		isdrawing = true;
		if (isAlpha && !isTransparentPen) {
			mCanvas.drawColor(0, Mode.CLEAR);
		}else{
			mCanvas.drawColor(backgroundColor);
		}
		
		for (int i = 0; i < showpages.size(); i++) {
			// Cancellation is checked before each page so a long render can stop between pages.
			if (cancle == 1) {
				busy = 0;
				isdrawing = false;
				return;
			}
			
			showpageinfo = showpages.get(i);
			// Pages the core has not reported ready get a white block and placeholder text instead
			// of a render.
			if (core.getDraftPageState(core.docHandle,
					showpageinfo.pageIndex) > 0) {
				core.navigateToPage(showpageinfo.pageIndex);
				if (showpageinfo.orix < 0)
					showpageinfo.orix = 0;
				if ((int) showpageinfo.orix >= 0
						&& (int) showpageinfo.oriy >= 0) {
					// The white backing goes under the page only when drawing opaque.
					if (!isAlpha || isTransparentPen) {
						mCanvas.drawRect(showpageinfo.x, showpageinfo.y,
								showpageinfo.x + showpageinfo.w, showpageinfo.y
										+ showpageinfo.h, clearPaint);
					}

					core.setAndroidPageInfo(core.docHandle, scale, scale,
							(int) showpageinfo.orix, (int) showpageinfo.oriy,
							(int) showpageinfo.w, (int) showpageinfo.h);
					core.drawDraftPageEx(core.docHandle,
							(int) showpageinfo.x, (int) showpageinfo.y);
				}
			} else {
				splitPaint.setColor(Color.WHITE);
				mCanvas.drawRect(showpageinfo.x, showpageinfo.y, screenW, screenH, splitPaint);
				Paint p = new Paint();
				p.setTextAlign(Align.CENTER);
				p.setAlpha(100);
				p.setTextSize(60);
				mCanvas.drawText("正在渲染", mCanvas.getWidth() / 2,
						(screenH - showpageinfo.y) / 2, p);
				
			}
			// No separator after the last page or when the page bottom is off screen.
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
		// Mode 1 draws the dashed frame without clearing; mode 2 clears first.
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
			canvas = holder.lockCanvas();
			synchronized (holder) {

				if (canvas != null) {
					if(isSetbackGround && background!=null)
					{
						core.setValue(core.docHandle, "SET_DRAWPAGE_CLEARBK", "0");
						Matrix mt = new Matrix();
						Canvas backGroundCanvas = new Canvas(bitmap);
						// This local scale shadows the zoom field and only fits the background to
						// the screen width: 1080 / 540 = 2.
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
					
					// Alpha mode clears the surface to transparent, then lays translucent white
					// when the pen is not transparent.
					if(isAlpha)
					{
						canvas.drawColor(0, Mode.CLEAR);
						if (!isTransparentPen) {
							canvas.drawColor(getTransparentColor(Color.WHITE,
								alpha));
						}
					}
					canvas.drawBitmap(bitmap, 0, 0, clfPaint);

					if(needDrawPageNum){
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
			// Exceptions are only logged; finally still posts any locked canvas.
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

		String szXNum = "", szYNum = "", ptW = "", ptH = "", ptPNum = "";
		szXNum = core.getValueEx(core.docHandle, node, 8, "", 0, "");// 图示框宽度（程序坐标）
		szYNum = core.getValueEx(core.docHandle, node, 9, "", 0, "");// 图示框高度（程序坐标）
		ptW = core.getValueEx(core.docHandle, node, 6, "", 0, "");// 图示框第一点x坐标（程序坐标）
		ptH = core.getValueEx(core.docHandle, node, 7, "", 0, "");// 图示框第一点y坐标（程序坐标）
		ptPNum = core.getValueEx(core.docHandle, node, 20, "", 0, "");// 图示页所在的页码

		// Integer.parseInt throws NumberFormatException if a returned value is empty or not
		// numeric.
		int h = Integer.parseInt(ptW);
		int v = Integer.parseInt(ptH);
		int wid = Integer.parseInt(szXNum);
		int hig = Integer.parseInt(szYNum);
		int pno = Integer.parseInt(ptPNum);

		// 虚框第一点
		float[] z = getScreenXYFormPageXY(pno, h, v);
		// 虚框第二点
		float[] x = getScreenXYFormPageXY(pno, h + wid, v + hig);

		int pageViewW = (int) pagesinfo.get(currPageNum).pageW;
		int pageViewH = (int) pagesinfo.get(currPageNum).pageH;

		// In single page mode, the centring offset of a smaller page is removed. Integer division:
		// screenW 1080 and pageViewW 800 subtract 140.
		if (pageMode == PageMode.SinglePage) {
			if (pageViewW < screenW) {
				z[0] -= ((screenW - pageViewW) / 2);
				x[0] -= ((screenW - pageViewW) / 2);
			}
			if (pageViewH < screenH) {
				z[1] -= ((screenH - pageViewH) / 2);
				x[1] -= ((screenH - pageViewH) / 2);
			}

		}
		this.drawxukuang((int) z[0], (int) z[1], (int) x[0], (int) x[1],
				cleardraw);

	}
}
