package com.caltemex.showpdf;

/**
 * Public fields are set and read directly; nothing here checks or derives them.
 */
public class ShowPageInfo {
	/*页码*/
	public int pageIndex;
	/*滚动时x值*/
	public float x;
	/*滚动时y值*/
	public float y;
	/*宽*/
	public float w;
	/*高*/
	public float h;
	/*原始x值*/
	public float orix;
	/*原始y值*/
	public float oriy;
}
