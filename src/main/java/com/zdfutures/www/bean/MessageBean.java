/*
 * Holds one page of messages as parsed by Gson: the records on this page and a total count. Only
 * the nested record type implements Serializable; the page type does not.
 */
package com.zdfutures.www.bean;

import java.io.Serializable;
import java.util.List;

/** One page of the user's messages and the total count. */
public class MessageBean {
    private List<RecordsBean> records;
    /**
     * Counts messages across all pages, so it can be larger than records.size().
     */
    private int total;

    public List<RecordsBean> getRecords() { return records; }
    public int getTotal() { return total; }

    public static class RecordsBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String messageTitle;
        private String createTime;
        private String messageContent;

        public String getId() { return id; }
        public String getMessageTitle() { return messageTitle; }
        public String getCreateTime() { return createTime; }
        public String getMessageContent() { return messageContent; }
    }
}
