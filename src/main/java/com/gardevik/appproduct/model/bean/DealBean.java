package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 交易信息接口（exchange/getTradeListInfo）的返回：data 为一页，content 为本页的公告
 */
@Keep
public class DealBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {
        private int totalElements;
        private List<ContentBean> content;

        public int getTotalElements() {
            return totalElements;
        }

        public void setTotalElements(int totalElements) {
            this.totalElements = totalElements;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        @Keep
        public static class ContentBean {
            private String dataId;
            private String dataTitle;
            private String noticeTypeName;
            private String projectCode;
            private String publishDate;

            public String getDataId() {
                return dataId;
            }

            public void setDataId(String dataId) {
                this.dataId = dataId;
            }

            public String getDataTitle() {
                return dataTitle;
            }

            public void setDataTitle(String dataTitle) {
                this.dataTitle = dataTitle;
            }

            public String getNoticeTypeName() {
                return noticeTypeName;
            }

            public void setNoticeTypeName(String noticeTypeName) {
                this.noticeTypeName = noticeTypeName;
            }

            public String getProjectCode() {
                return projectCode;
            }

            public void setProjectCode(String projectCode) {
                this.projectCode = projectCode;
            }

            public String getPublishDate() {
                return publishDate;
            }

            public void setPublishDate(String publishDate) {
                this.publishDate = publishDate;
            }
        }
    }
}
