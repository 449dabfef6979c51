package com.caltemex.showpdf;

/**
 * DJContentView 的翻页方式：多页连续滚动或单页切换。
 */
public enum PageMode {
    /** 单页：一次只显示一页，左右滑动换页 */
    SinglePage,
    /** 多页：所有页面上下连续排列 */
    MultiPage
}
