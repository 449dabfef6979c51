/*
 * Holds the JSON fields that goDownPDF parses from the page and copies into DownFileActivity's
 * intent extras. The only logic is isValid, and all other members are plain accessors.
 */
package cn.valvofen.lib.pdf.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text2.StringUtils;

/**
 * 打开下载PDF页面的参数
 */
@Keep
public class GotoDownPdfJSParameter {
    private String title;
    private String url;
    private String size;
    private String pdf_id;
    private String end_time;
    private String pdfName;// 名字
    private String dataId;
    private String projectCode;//编码
    /**
     * Starts as true in a new instance. goDownPDF does not put it into the intent.
     */
    private boolean needAuth = true;

    /**
     * Only url is checked. JSON with just a url passes, while a null or empty url fails, and
     * goDownPDF then logs a warning and starts nothing.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(url);
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getPdfName() {
        return pdfName;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPdf_id() {
        return pdf_id;
    }

    public void setPdf_id(String pdf_id) {
        this.pdf_id = pdf_id;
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

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    @Override
    public String toString() {
        // Leaves out dataId and projectCode, so log output of this object does not show them.
        return "GotoDownPdfJSParameter{"
                + "title='" + title + '\''
                + ", url='" + url + '\''
                + ", size='" + size + '\''
                + ", pdf_id='" + pdf_id + '\''
                + ", end_time='" + end_time + '\''
                + ", pdfName='" + pdfName + '\''
                + ", needAuth=" + needAuth
                + '}';
    }
}
