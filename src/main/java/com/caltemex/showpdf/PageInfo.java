package com.caltemex.showpdf;

/**
 * <p>页码信息
 */
class PageInfo {
	//页码宽度
	public float pageW;
	//页码高度
	public float pageH;
	//原始页码宽度
	public float pageOriW;
	//原始页码高度
	public float pageOriH;
}
