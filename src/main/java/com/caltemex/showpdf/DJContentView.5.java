package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import dallaVex.DallaVexUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private DallaVexUtil core;
	private boolean isopened = false;
	private float scale = -1;
	private Timer timer_drag;

	private int pageNum;
	private List<PageInfo> pagesinfo;
	private List<ShowPageInfo> showpages;
	private Bitmap bitmap;
	private float pageOriWMax = 0;
	private int currPageNum = 0;

	private boolean allPrepared = true;
	private int pageSplit = 20;
	private int temphasHeight = 0;

	private float x;
	private float oldx;
	private float distance = 0;
	private int cancle = 0;
	private int busy = 0;

	private boolean isdragpdf = false;
	private boolean ispreparepage = false;

	private float minzoom;
	private int screenW;
	private int screenH;
	private float totalHeight;
	private float temphastotalHeight;
	private float initalShowHeight;
	private Handler myhandler = null;
	private PageMode pageMode = PageMode.MultiPage;
	public boolean left_rigntPage = true;

	private List<Integer> clearPages = new ArrayList<Integer>();
	private int viewType = 0;

	private void initOpen() {
		busy = 1;
		cancle = 0;
		pageOriWMax = 0;
		if (core.docHandle >= 1 && cancle != 1) {
			pagesinfo = new ArrayList<PageInfo>();
			PageInfo pageinfo = null;
			for (int i = 0; i < pageNum; i++) {
				// A cancel seen here is acknowledged by setting cancle to 2.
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
			// Fits the widest page to the screen width. A 1080 pixel screen and a 540 wide page
			// give scale 2.0, which also becomes the minimum zoom.
			scale = screenW / pageOriWMax;
			core.setAndroidPageInfo(core.docHandle, scale, scale, 0, 0, screenW, screenH);
			core.setValue(core.docHandle, "SET_CURRPDF_PAGE", "0");
			minzoom = scale;
			// Fills pageW and pageH at the new scale. computeShowPageInfo and computeHasHeight
			// read those values, so this has to run first.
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
				// temphasHeight bounds the heights computeShowPageInfo hands out, so it must start
				// at zero before the first call.
				temphastotalHeight = 0;
				temphasHeight = 0;
				// A document shorter than the screen is centred vertically: totalHeight 1500 on a
				// 1920 screen puts the first page at y 210.
				if (totalHeight < screenH) {
					this.computeShowPageInfo(0, 0, 0, (screenH - totalHeight) / 2f, 0);
				} else {
					this.computeShowPageInfo(0, 0, 0, 0, 0);
				}
				computeHasHeight();
				// Baseline for the top of the document. dragPDF stops pulling down once the
				// scrolled height would fall to this value.
				initalShowHeight = temphastotalHeight;
			}
			// The old render target is recycled before a new screen-sized one is attached to the
			// core.
			if (bitmap != null && bitmap.isRecycled() != true) {
				bitmap.recycle();
			}
			bitmap = Bitmap.createBitmap(screenW, screenH,
					Bitmap.Config.ARGB_8888);
			bitmap.setHasAlpha(true);
			core.attachPageBmp(bitmap, core.docHandle);

			for (int i = 0; i < showpages.size(); i++) {
				core.prepareDraftPage(core.docHandle,
						showpages.get(i).pageIndex);
			}
			// Only the first page decides success. On failure the handler gets 10001 with arg1 0;
			// on success it gets arg1 1.
			if (core.getDraftPageState(core.docHandle, 0) < 1) {
				busy = 0;
				drawText("准备第一页失败", this.holder);
				saveFile("");
				disposeResource();
				if (myhandler != null) {
					Message msg = myhandler.obtainMessage();
					msg.what = 10001;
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
				msg.what = 10001;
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

	private void preparepage() {
		if (cancle == 1) {
			return;
		}
		ispreparepage = true;
		allPrepared = true;
		int temp_currPageNum = currPageNum;
		// Snapshot of the page and the scale. The scale is kept to three decimals, so a change
		// smaller than 0.001 does not abort the run. Each later step stops with allPrepared false
		// once the view has moved.
		int temp_scale = (int) (scale * 1000);
		int pre_pageNumIndex = currPageNum;
		int preparestate = core.getDraftPageState(core.docHandle,
				pre_pageNumIndex);
		if (cancle == 1) {
			return;
		}
		if (preparestate > 0) {
			// A page listed in clearPages gets one refresh and is then dropped from the list. A
			// state below 2 also asks the core to prepare it again.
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
		// After three forward steps the index is currPageNum + 3 even when some of them ran past
		// the end, so subtracting 4 always lands on the page before the current one.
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

	private Runnable freshRunnable = new Runnable() {
		public void run() {
			// While a drag timer runs, refreshes posted from page preparation are skipped.
			if (timer_drag == null) {
				freshPDF();
			}
		}
	};

	/**
	 * Height from the document top to the bottom of the shown area. With currPageNum 2, 800 pixel
	 * pages and pageSplit 20, the earlier pages give 1640, and one shown piece with h 900 and oriy
	 * 100 brings the total to 2640.
	 */
	private void computeHasHeight() {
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
		for (int i = 0; i < pageNum; i++) {
			page = pagesinfo.get(i);
			page.pageW = page.pageOriW * scale;
			page.pageH = page.pageOriH * scale;
			totalHeight = totalHeight + page.pageH;
		}
		// Gaps lie only between pages, so three 800 pixel pages give 2440.
		totalHeight = totalHeight + pageSplit * (pageNum - 1);
	}

	private void computeShowPageInfo(float orix, float oriy, float x, float y,
			int step) {
		switch (pageMode) {
		case SinglePage:
			ShowPageInfo page_onePage = new ShowPageInfo();
			page_onePage.pageIndex = step;
			// With left_rigntPage false no page is added, and showpages stays empty.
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
			// The window is at most one screen wide. orix is pulled back so the window never runs
			// past the right edge of the page.
			page.w = pagesinfo.get(step).pageW < screenW ? pagesinfo.get(step).pageW
					: screenW;
			page.orix = page.w + orix < pagesinfo.get(step).pageW ? orix
					: (pagesinfo.get(step).pageW - page.w);

			page.oriy = oriy;
			// The height is limited by the screen space that temphasHeight has not used yet.
			page.h = pagesinfo.get(step).pageH - oriy < screenH
					- temphasHeight ? pagesinfo.get(step).pageH - oriy
					: screenH - temphasHeight;
			page.x = pagesinfo.get(step).pageW < screenW ? (screenW - pagesinfo
					.get(step).pageW) / 2f : 0;
			page.y = y;
			temphasHeight = (int) (temphasHeight + (page.h + pageSplit));
			showpages.add(page);
			// Keeps adding the following pages, each from its top and pageSplit below the last,
			// until the screen is full or the last page is reached.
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
		// Maps the touch point back to page units with the old this.scale, so the later products
		// with the new scale keep the same document point under the finger. showpages must hold at
		// least one entry.
		PointF realPointF = new PointF();
		realPointF.x = (pointF.x + showpages.get(showIndex).orix - showpages
				.get(showIndex).x)
				/ this.scale;
		realPointF.y = (pointF.y + showpages.get(showIndex).oriy - showpages
				.get(showIndex).y)
				/ this.scale;
		float orix = 0, oriy = 0;
		float x = 0, y = 0;
		// realPointF.y * scale is the point's offset from its page top at the new scale. If it
		// reaches pointF.y, the page top is above the screen. Otherwise a gap wider than pageSplit
		// has to be filled by earlier pages.
		if (realPointF.y * scale >= pointF.y) {
			oriy = realPointF.y * scale - pointF.y;
		} else {
			float comoriy = realPointF.y * scale;
			y = pointF.y - comoriy;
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
		if ((pagesinfo.get(pageIndex).pageOriW * scale) < screenW) {
			x = (screenW - pagesinfo.get(pageIndex).pageOriW * scale) / 2;
		} else {
			orix = realPointF.x * scale - pointF.x;
		}

		// With viewType 1 no gap is left above the page, and the window is pulled up so it ends at
		// the page bottom.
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

		// desw and desh clip the drawn area to both what is left of the page and what is left of
		// the screen.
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
		// Besides synchronized, this flag drops a call made while a drag is already being laid
		// out.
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
		// When the whole document fits on the screen, only horizontal movement applies.
		if (totalHeight < screenH) {
			orix = orix + oldx - x;
			if (orix < 0) {
				orix = 0;
			}
			oriy = showpage.oriy;
		} else {
			if (distance <= 0) { // 上拉->向下移动预览点
				// Scrolling past the document end clamps to the end, stops the drag timer and
				// sends 10008. The top end below does the same and sends 10007.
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
						myhandler.sendEmptyMessage(10008);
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
				// Once the offset passes the page's scaled height, the next page becomes current
				// and is laid out from its top.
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
						myhandler.sendEmptyMessage(10007);
					}
				} else {
					oriy = showpage.oriy - distance;
					// Moving above the page top switches to the previous page, entered at its
					// bottom edge. On the first page the drag is dropped.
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
		// The list is rebuilt from the new top piece. temphasHeight must be reset for
		// computeShowPageInfo.
		showpages = new ArrayList<ShowPageInfo>();
		temphasHeight = 0;
		this.computeShowPageInfo(orix, oriy, 0,
				totalHeight < screenH ? (screenH - totalHeight) / 2f : 0,
				pageIndex);
		freshPDF();
		isdragpdf = false;
	}
}
