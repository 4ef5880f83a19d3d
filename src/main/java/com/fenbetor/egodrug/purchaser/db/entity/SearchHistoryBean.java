package com.fenbetor.egodrug.purchaser.db.entity;

/**
 * One search word of the search history (table SEARCH_HISTORY_BEAN). type tells which search it
 * belongs to: 0 medicines, 1 shops. The id grows with each insert, so the newest word has the
 * largest id.
 */
public class SearchHistoryBean {

    private Long id;
    private String content;
    private int type;

    public SearchHistoryBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
