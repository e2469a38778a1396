// Stand-in for xUtils 2's RequestParams (not served): headers, content type and body entity of a
// request; HttpUtils has it write them onto the connection.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<>();
    private String contentType;
    private HttpEntity bodyEntity;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /**
     * Real xUtils 2 sends requests through Apache HttpClient and has no such method; here the
     * headers, content type and body are written straight onto the connection.
     */
    public void writeTo(HttpURLConnection conn) throws IOException {
        for (String[] h : headers) {
            conn.addRequestProperty(h[0], h[1]);
        }
        String type = contentType;
        if (type == null && bodyEntity != null && bodyEntity.getContentType() != null) {
            type = bodyEntity.getContentType().getValue();
        }
        if (type != null) {
            conn.setRequestProperty("Content-Type", type);
        }
        if (bodyEntity != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                bodyEntity.writeTo(out);
            }
        }
    }
}
