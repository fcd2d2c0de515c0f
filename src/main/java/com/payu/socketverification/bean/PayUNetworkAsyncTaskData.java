/*
 * Mutable holder read by PayUNetworkAsyncTask; every field starts null.
 */
package com.payu.socketverification.bean;

/** One HTTP request for PayUNetworkAsyncTask. */
public class PayUNetworkAsyncTaskData {
    private String httpMethod;
    /**
     * Sent as UTF-8 when not null; null means the request has no body.
     */
    private String postData;
    /**
     * Set as the Content-Type header only when not null.
     */
    private String contentType;
    private String url;

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
