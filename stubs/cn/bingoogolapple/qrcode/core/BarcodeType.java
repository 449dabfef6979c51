/*
 * Stand-in for BGAQRCode-Android's BarcodeType (the library and its ZBar native code are not
 * served here): which codes the scan view looks for.
 */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /** 所有码制 */
    ALL,
    /** 只识别二维码 */
    ONLY_QR_CODE
}
