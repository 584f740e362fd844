package com.leo.wifi.dao;

/**
 * Entity mapped to table "FEEDBACK".
 */
public class Feedback {

    private Long id;
    private String content;
    private String email;
    private String category;
    private String submit_date;

    public Feedback() {
    }

    public Feedback(Long id) {
        this.id = id;
    }

    public Feedback(Long id, String content, String email, String category, String submit_date) {
        this.id = id;
        this.content = content;
        this.email = email;
        this.category = category;
        this.submit_date = submit_date;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubmit_date() {
        return submit_date;
    }

    public void setSubmit_date(String submit_date) {
        this.submit_date = submit_date;
    }
}
