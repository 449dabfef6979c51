package cn.valvofen.lib.pdf.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text2.StringUtils;

/**
 * 打开已下载PDF的参数（appPDF.gotoPDFReader / getPdfExists）
 */
@Keep
public class GotoPDFReaderJSParameter {
    private String title;
    private String url;
    private String size;
    private String pdfName;// 名字
    private String projectCode;//编码

    /**
     * The local file name is built from pdfName and projectCode, so both must be non-empty. url
     * is only the download address and is passed on unchanged.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(pdfName) && !StringUtils.isEmpty(projectCode);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPdfName() {
        return pdfName;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }
}
