/*
 * Sends a JSON string by POST through one OkHttpClient that all instances share, and returns the
 * body of the reply as text.
 */
package com.brivevio.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadCommandService {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Static, so every call and every instance reuse the same client object.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs the JSON to the url.
     *
     * @return the body of the answer
     */
    public String uploadCommand(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        try (Response response = client.newCall(request).execute()) {
            // The body is read whatever the status code, so an error reply comes back as its text
            // instead of as an exception; the response is closed when the try block ends.
            return response.body().string();
        }
    }
}
