package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import com.caltemex.editutil.DJMusicPlayer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dallaVex.DallaVexUtil;

/**
 * Surface view that turns touch input into scrolling, zooming, pen and eraser strokes, node
 * editing and seal placement. currAction selects how each touch is handled, and oldCurrAction
 * holds the action to return to after a temporary mode.
 */
@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements
        SurfaceHolder.Callback {

    private float x, y, oldx, oldy;
    private int screenW;
    private static final String JAR_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "caltemex"
            + File.separator;
    private List<ShowPageInfo> showpages; // 显示页面列表

    private boolean isopened = false;


    private List<PageInfo> pagesinfo; // 页面信息列表

    private DallaVexUtil core;

    private float scale = -1; // 缩放比例

    private int viewNo; // 通知主线程刷新时发送的消息编号

    private float touchInitialSpacing;

    private float touchInitialScale;

    private int currPageNum = 0;  //当前页

    public boolean canZoom = true; // 能够缩放标识

    private int currAction = 0; // 当前所作的动作，缺省是拖动

    private int oldCurrAction = 0;

    private float downx, downy;

    private boolean isDrawBackgroud = false; // 用来标记要不要为笔迹设置背景


    private boolean isUseFingerWrite = true; // 是否用手指写字

    private boolean allowGesture = true;

    private boolean allowHorizontalTrunPage = false;

    private float distance = 0;


    private Handler myhandler = null;  //主线程中得Handler用来通知主线程重画

    private boolean b_t_hand = false;

    private Timer t_hand;

    public int up_time_togethand = 500;  //手放开后等待刷新得时间

    private int fingerType;
    private Rect luruText = new Rect();

    public String currNodeName = "";

    private String nodeInfos;

    private int currNodeType;
    private String xukuangnode;
    private int xukuangDraw = 0;

    private int mLastMotionX, mLastMotionY;
    private boolean isMoved;

    private int nodeSizeChange = 30;
    public boolean canEditText = false;
    public boolean canInsertText = true;

    private VelocityTracker vt;
    private PageMode pageMode = PageMode.MultiPage;
    private int oldPage = 0;
    private float touchDragStartX, touchDragStartY;

    private int clickPage = 0;
    private int clickNodeX = 0;
    private int clickNodeY = 0;
    private int clickNodeWidth = 0;
    private int clickNodeHeight = 0;

    private boolean lockScreen = false;

    public boolean allzoom = true;

    private Timer timer_drag;
    private int time_dragCount;

    private boolean isAutoPlayVoice = false;
    private String voiceName;
    private DJMusicPlayer mediaPlayer;

    private List<Integer> clearPages = new ArrayList<>();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked screen swallows every event, so nothing underneath receives it.
        if (lockScreen) {
            return true;
        }
        // Gestures with three or more pointers are passed on rather than handled.
        int pCount = event.getPointerCount();
        if (pCount >= 3) {
            return false;
        }
        // Touches are not consumed until a document is open and at least one page is shown. Later
        // code relies on showpages being non-empty, for example when it clamps to showpages.size()
        // - 1.
        if (!isopened || showpages == null || showpages.size() < 1 || pagesinfo == null || pagesinfo.size() < 0) {
            return false;
        }
        int action = event.getAction();
        // These are the MotionEvent tool type constants. Later branches test 1 for finger, 2 for
        // stylus and 4 for eraser.
        fingerType = event.getToolType(0);  //0:unknown   1:finger   2:stylus  3:mouse  4:eraser
        // When gestures are disallowed, only finger input is dropped; stylus, eraser and mouse
        // still go through.
        if (!allowGesture && fingerType == 1) {
            return false;
        }
        // The previous coordinates are kept before being overwritten, because MOVE computes
        // distance = y - oldy from them.
        oldx = x;
        oldy = y;
        x = event.getX();
        y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch zoom starts only with exactly two pointers and never while a node action
                // (6 to 9) is active. The spacing and scale recorded here are the baseline that
                // later zooming is measured against.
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
                // A drag timer left over from the previous release is stopped and its counter
                // reset, so it cannot keep acting once a new touch begins.
                if (timer_drag != null) {
                    try {
                        timer_drag.cancel();
                    } catch (Exception e) {
                    }
                    timer_drag = null;
                }
                System.gc();
                // b_t_hand is true while t_hand is scheduled. Cancelling it here keeps the delayed
                // refresh from the previous stroke from firing in the middle of a new one.
                if (b_t_hand) {
                    t_hand.cancel();
                }
                // An eraser tip switches to action 3 for this touch only. The action before it is
                // saved and restored on release if the tool is still the eraser.
                if (fingerType == 4) { //橡皮
                    oldCurrAction = currAction;
                    currAction = 3;
                }

                // A stylus touching down after a pinch that interrupted writing (oldCurrAction 4)
                // goes straight back to writing.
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
                        // pageNo defaults to the current page if y lies inside no shown page. Page
                        // bounds are exclusive, so a y exactly on a page edge matches nothing.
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
                        // With no match the index would equal size(), so it is clamped to the last
                        // shown page to keep get(i) in range.
                        if (i >= showpages.size()) {
                            i = showpages.size() - 1;
                        }
                        core.navigateToPage(pageNo);
                        ShowPageInfo currPage = showpages.get(i);
                        // Page geometry is passed as ints, so fractional positions and sizes are
                        // truncated.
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
                            // In writing mode the core is moved to another page only when more
                            // than one page is shown, unlike the eraser path.
                            if (showpages.size() > 1) {
                                core.navigateToPage(pageNo);
                            }
                            currPage = showpages.get(i);
                            core.setAndroidPageInfoEx(core.docHandle, scale, scale,
                                    (int) currPage.orix, (int) currPage.oriy, (int) currPage.w,
                                    (int) currPage.h, (int) currPage.x, (int) currPage.y);
                            // A pen stroke starts with the event pressure, while the eraser start
                            // passes 0. Both use mode 1 on release.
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
                        // The handle zone is checked before the body, so a touch near the right
                        // edge enters action 9 instead of selecting. With right = 200 and
                        // nodeSizeChange = 30, x from 170 to 230 hits the handle. Node type 3
                        // never gets a handle.
                        boolean isDot = currNodeType == 3 ? false : true;
                        if (isDot && (x >= right - nodeSizeChange)
                                && x <= nodeSizeChange + right
                                && (y >= top - nodeSizeChange)
                                && y <= nodeSizeChange + bottom) {
                            core.setNotePosEx(core.docHandle, currNodeName, left, top,
                                    right, bottom, 1);
                            currAction = 9; // 旋转动作
                            // The touch start is recorded so that later moves offset the node by
                            // the total drag from this point.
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
                        // A horizontal page turn needs a swipe wider than half the screen with
                        // vertical drift of at most 200 px. For example, with screenW = 1080
                        // (integer division) the swipe must exceed 540. Any other release ends the
                        // drag normally.
                        float dragDistanceX = x - downx;
                        float dragDistanceY = y - downy;
                        if (allowHorizontalTrunPage
                                && pageMode == PageMode.MultiPage
                                && Math.abs(dragDistanceX) > screenW / 2
                                && Math.abs(dragDistanceY) <= 200) {
                            // A right swipe goes back and a left swipe goes forward, limited to
                            // the range 0 to pageNum - 1.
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
                            // hitTest results starting with "errorcode" are treated as failures.
                            // Otherwise field 0 is the node name and field 1 is its type, and type
                            // "4" is checked for voice.
                            if (!TextUtils.isEmpty(hitTest) && !hitTest.startsWith("errorcode")) {
                                String[] result = hitTest.split(";");
                                if ("4".equals(result[1]) && isVoiceNode(result[0])) {
                                    // The player is stopped and the previously extracted voice
                                    // file is deleted before the next one is written, so only the
                                    // most recent file stays in the directory.
                                    if (mediaPlayer != null && mediaPlayer.getState() == 1) {
                                        mediaPlayer.stopMusic();
                                        File lastVoice = new File(JAR_PATH + voiceName);
                                        if (lastVoice.exists()) {
                                            lastVoice.delete();
                                        }
                                    }
                                    String value = core.getValueEx(core.docHandle, result[0], 54, "", 0, "");
                                    // The file name is the last path segment of the value. A value
                                    // without a separator is used whole.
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
                        // This is also sent on POINTER_UP while zooming, so both drag and zoom end
                        // with this order.
                        sendClearPageOrderToSoThread();
                        break;
                    case 1:   //拖拽

                        if (pageMode == PageMode.SinglePage) {
                            dragPDFSinglePageUp();
                            freshPDF();
                        }
                        break;
                    case 2:  //缩放
                        // After a pinch the previous action comes back, except when it was 6, in
                        // which case currAction is left unchanged. oldCurrAction is always reset.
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
                        // Leaving selection or rotation goes back to action 7 if it was entered
                        // from 6, and otherwise to the saved action.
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
                        // Both corners are converted to page coordinates. Width and height are
                        // negative when the box was dragged up or to the left.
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
                    myhandler.sendEmptyMessage(10006);
                }
                switch (currAction) {
                    case 0:  //拖动
                        // Any drag or zoom movement empties clearPages, so clearing only follows a
                        // completed release.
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
                        // For node type 10, moving more than 20 px on either axis from the last
                        // recorded point cancels the pending long press, and the move is then
                        // remembered.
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
                        // nodeInfos must still hold the eight fields read when action 9 was
                        // entered.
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

    /**
     * The long press callback runs on the view's thread through removeCallbacks and post. It marks
     * the press and frames the current node.
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPress = true;
            xukuangDraw = 2;
            xukuangnode = currNodeName;
            freshPDF();
        }
    };
    private boolean isLongPress = false;
    private int pageNum;

    /**
     * Moves a node by the total drag since touchDragStartX and touchDragStartY, applied to the
     * coordinates stored in nodeInfos. For example, left = 100 with a drag from x 50 to x 80 gives
     * a left of 130. Because coords are not updated here, each move starts again from the original
     * position.
     */
    private void dragNode(MotionEvent event, String[] coords) {
        float dragDistanceX = event.getX() - touchDragStartX;
        float dragDistanceY = event.getY() - touchDragStartY;
        int left = Integer.parseInt(coords[4]) + (int) dragDistanceX;
        int top = Integer.parseInt(coords[5]) + (int) dragDistanceY;
        int right = Integer.parseInt(coords[6]);
        int bottom = Integer.parseInt(coords[7]);
        int pageNo = Integer.parseInt(coords[3]);  //获得对应节点得所在页

        core.gotoPageWithSize(pageNo);  //跳转页

        // The node's page geometry is set before moving it. If the page is not among the shown
        // pages, the last geometry set stays in effect.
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
}
