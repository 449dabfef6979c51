package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.caltemex.editutil.DJMusicPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import dallaVex.DallaVexUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback{
	private float scale = -1;
	private List<ShowPageInfo> showpages;
	private static final String JAR_PATH = Environment.getExternalStorageDirectory()+File.separator+"caltemex"+File.separator;
	private DallaVexUtil core;
	
	private float touchDragStartX;
	private float touchDragStartY;
	private float y;
	
	private int currAction = 0;
	private int defalutNodeW = 200;
	private List<Integer> clearPages = new ArrayList<Integer>();
	
	public void zoomNode(MotionEvent event,String[] args,int flag){
		float dx = event.getX() - touchDragStartX;
		float dy = event.getY() - touchDragStartY;
			
		int startX = Integer.parseInt(args[4]);
		int startY = Integer.parseInt(args[5]);
		// Only the end corner follows the drag: the offset since touchDragStartX/Y is added to the
		// stored end corner, while the start corner stays fixed.
		int endX = Integer.parseInt(args[6]) + (int) dx;
		int endY = Integer.parseInt(args[7]) + (int) dy;
			
		int pagenum = Integer.parseInt(args[3]);
		core.gotoPageWithSize(pagenum);
		// The shown page's scale, origin and size are passed to the core before setNotePos, so the
		// note coordinates are read against the page that holds the note.
		for(int i = 0;i < showpages.size();i++){
			if(showpages.get(i).pageIndex == pagenum){
				core.setAndroidPageInfoEx(core.docHandle, scale, scale, (int)showpages.get(i).orix, (int)showpages.get(i).oriy, (int)showpages.get(i).w, (int)showpages.get(i).h, (int)showpages.get(i).x, (int)showpages.get(i).y);
				break;
			}
		}
		// The note is resized only while the dragged corner stays below and to the right of the
		// fixed top-left corner; otherwise the old rectangle is kept, but the view is still
		// refreshed.
		if(endY > startY && endX > startX){
			// With flag 10 the width never drops below defalutNodeW (200). For example, startX 100
			// dragged to endX 250 gives width 150, so the right edge is set to 300 instead.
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
		// The list is rebuilt from the pages shown right now, before the prepare order is sent.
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
		// Counts only when exactly one point lies inside. Moves shorter than 5 units on both axes
		// are ignored, so tiny jitter at the border is not treated as a crossing.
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
			// A hit on an endpoint of p1p2 itself is skipped. Edges are tried top, right, bottom,
			// left, and the first true crossing wins.
			if(candidate != null && ((candidate.x != p1.x || candidate.y != p1.y)
					&& (candidate.x != p2.x || candidate.y != p2.y)) ){
				pointF = candidate;
				break;
			}
		}
		
		if(pointF != null){
			// Float rounding can put the hit just outside the rectangle. Moving it 2 units toward
			// the centre on each axis brings it back inside.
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
	
	/**
	 * Returns 9 doubles: four x/y pairs ordered along the line from p, plus the averaged angle
	 * last. The three extra points are taken one unit apart, starting at the intersection and
	 * heading toward the rectangle's centre.
	 */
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
			// When the x gap is under 3, stepping along x would move y too far, so the points step
			// along y and x is solved from the line.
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
			// A point that falls outside the box spanned by p and the intersection is replaced by
			// its neighbour further along, so no step overshoots the reference point.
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
		// The line-line result is kept only if it lies within the bounding box of both segments.
		// Two vertical or two horizontal segments give null before this check.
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
		// This is a bounding-box test only. It is meaningful for a point already known to lie on
		// the line through the segment.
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
				// Pages are scanned by ascending y. Any y not strictly between two consecutive
				// page tops falls through to the last page, and a null or empty list gives 0.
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
		// The directory and file are created if absent, and data is then appended rather than
		// overwritten.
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
	
	private String voiceName;
	private DJMusicPlayer mediaPlayer;
	private void initMediaPlayer(){
		mediaPlayer = new DJMusicPlayer(){
			public void operationAfterPlay() {
				super.operationAfterPlay();
				// voiceName is read when playback ends or fails, not when the player is created,
				// so the file deleted is the one named at that moment.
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
		// A null or empty id is never a cover node. The value read for the id must parse as an
		// int, or parseInt throws.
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
    	// Returns -1 when either string is not exactly 8 characters long, or when date2 is earlier
    	// than date1.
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
			// The day count includes both dates. For example, 20200101 to 20200103 gives 2 days of
			// milliseconds, so the result is 3.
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
			// Within the year, a zero that follows another zero is dropped, and the first digit
			// must not be 0 because a zero looks at the digit before it. For example, "20051215"
			// gives 二〇五年十二月十五日.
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
			// A nonzero tens digit of the month is always written as 十, whatever its value.
			if(i == 0){
				if(iszero){
					sb.append("");
				}else{
					//十位不为0时写作十
					sb.append(num[10]);
				}
			}else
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
			}else
				sb.append(num[k]);
		}
		sb.append("日");

    	return sb.toString();
    }

}
