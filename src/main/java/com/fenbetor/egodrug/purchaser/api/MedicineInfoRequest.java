/*
 * Fetches a medicine information page with GET and turns its HTML, rather than JSON, into a
 * MedicineInfoBean. parseNetworkResponse cuts the page body into a header slice and a content
 * slice. parseHeaderInfo and parseContentInfo then walk those slices recursively, adding one
 * label-to-value pair per list item into the shared infoJson, and buildMedicineInfo reads three
 * known labels from it. getHeaders adds a fixed browser User-Agent to whatever headers the parent
 * supplies.
 */
package com.fenbetor.egodrug.purchaser.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MedicineInfoRequest<T> extends GsonApiRequest<T> {

    private final String userAgent =
            "Mozilla/5.0 (Linux; U; Android 5.1.1; zh-cn; Mi-4c Build/LMY47V) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.100 U3/0.8.0 Mobile Safari/534.30 Nebula AlipayDefined(nt:4G,ws:360|640|3.0) AliApp(AP/10.0.1.123166) AlipayClient/10.0.1.123166 Language/zh-Hans useStatusBar/true";
    private final String[] fieldLabels = {"药品名称：", "生产企业："};

    /**
     * Holds the part of the header slice still to be parsed; parseHeaderInfo cuts it forward after
     * each item until no item remains.
     */
    private String headerHtml;
    private String contentHtml;
    /**
     * Collects label-to-value pairs from both slices and is created lazily by the parsers. It
     * stays null when the page has no body tag, and buildMedicineInfo then returns an empty bean.
     */
    private JsonObject infoJson;
    private Map<String, String> cachedHeaders;

    public MedicineInfoRequest(final String url,
                               Object listener) {
        super(Method.GET, url, listener, true);
    }

    /**
     * The map is cached in cachedHeaders and reused on later calls. User-Agent is put on every call, so
     * it always replaces any value the parent supplied.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (cachedHeaders == null) {
            cachedHeaders = super.getHeaders();
        }
        // Collections.emptyMap is immutable, so the put below would throw on it; a null or empty
        // result is swapped for a fresh HashMap.
        if (cachedHeaders == null || cachedHeaders.equals(Collections.emptyMap())) {
            cachedHeaders = new HashMap<>();
        }
        cachedHeaders.put("User-Agent", userAgent);

        return cachedHeaders;
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        Response responses;
        try {
            // Decodes the raw bytes with the charset named in the response headers. An unknown
            // charset throws UnsupportedEncodingException, which is the only failure turned into
            // an error result below.
            String html =
                    new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            // Pages without a body tag skip parsing entirely but still produce a successful
            // result.
            if (html.contains("<body>")) {
                html = html.substring(
                        html.indexOf("<body>") + "<body>".length(),
                        html.indexOf("</body>"));
                // The header slice runs from the header div up to, but not including, the content
                // div; the content slice runs from the content div to the end of the body.
                this.headerHtml = html.substring(html.indexOf("<div class=\"header\">"),
                        html.indexOf("<div class=\"content\">"));
                this.contentHtml = html.substring(html.indexOf("<div class=\"content\">"));
                // The header is parsed first, so a content item with the same label replaces the
                // header value, because JsonObject.addProperty overwrites an existing key.
                parseHeaderInfo();
                parseContentInfo();
            }

            // The result is marked successful whatever was parsed; fields that were not found stay
            // unset on the bean.
            ResponseEntity responseEntity = new ResponseEntity();
            responseEntity.setSuccess(true);
            responseEntity.setEntity(buildMedicineInfo());
            responses = Response.success(responseEntity,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            responses = Response.error(new ParseError(e));
        }
        return responses;
    }

    private void parseHeaderInfo() {
        if (StringUtil2.isEmpty(headerHtml)) {
            return;
        }

        if (infoJson == null)
            infoJson = new JsonObject();

        if (!headerHtml.contains("<li class=\"header-info-li\">")) {
            Log.e("heheda", infoJson.toString());
            return;
        }

        String itemTag =
                "<li class=\"header-info-li\">";
        String valueTag =
                "<div class=\"header-info-val\">";

        // For example, with <li class="header-info-li"><div>药品名称：</div><div
        // class="header-info-val">X</div>, the key is the text of the first plain div between the
        // item tag and the value div.
        int start1 = headerHtml.indexOf(itemTag);
        int end1 = headerHtml.indexOf(valueTag);

        String key = "";
        String value = "";

        if (start1 >= 0 && end1 >= 0 && end1 > start1) {
            String temp = headerHtml.substring(start1 + itemTag.length(), end1);
            String keyDivTag = "<div>";
            int start2 = temp.indexOf(keyDivTag);
            int end2 = temp.indexOf("</div>");
            key = temp.substring(start2 + keyDivTag.length(), end2);
        }

        if (end1 < 0) {
            return;
        }
        // After this cut, headerHtml starts at the value div, so the value begins valueTag.length()
        // characters in. For example, in "<div class=\"header-info-val\">Foo</div>" the value
        // starts at index 29 and is "Foo".
        headerHtml = headerHtml.substring(end1);

        start1 = valueTag.length();
        end1 = headerHtml.indexOf("</div>");
        if (end1 > start1) {
            value = headerHtml.substring(start1, end1);
        }
        if (!StringUtil2.isEmpty(key) && !StringUtil2.isEmpty(value)) {
            infoJson.addProperty(key, value);
        }
        if (end1 < 0) {
            return;
        }
        // Each pass drops everything up to the value's closing div, so the next indexOf finds the
        // following item; the recursion depth equals the number of header items.
        headerHtml = headerHtml.substring(end1);
        parseHeaderInfo();
    }


    private void parseContentInfo() {
        if (StringUtil2.isEmpty(contentHtml)) {
            return;
        }

        if (infoJson == null)
            infoJson = new JsonObject();

        if (!contentHtml.contains("<li>")) {
            Log.e("heheda", infoJson.toString());
            return;
        }

        String itemTag =
                "<li>";
        String valueTag =
                "<span>";

        int start1 = contentHtml.indexOf(itemTag);
        int end1 = contentHtml.indexOf(valueTag);

        String key = "";
        String value = "";

        // For example, <li> 制剂规格：<span>10mg</span></li> gives the key 制剂规格： and the value 10mg. If
        // a span opens before the li, the key stays empty and no property is added.
        if (start1 >= 0 && end1 >= 0 && end1 > start1) {
            // starts right after the opening tag; the key is trimmed afterwards
            key = contentHtml.substring(start1 + itemTag.length(), end1).trim();
        }

        if (end1 < 0) {
            return;
        }
        contentHtml = contentHtml.substring(end1);

        start1 = valueTag.length();
        end1 = contentHtml.indexOf("</span>");
        if (end1 > start1) {
            value = contentHtml.substring(start1, end1);
        }
        if (!StringUtil2.isEmpty(key) && !StringUtil2.isEmpty(value)) {
            infoJson.addProperty(key, value);
        }
        if (end1 < 0) {
            return;
        }
        // The next pass starts at the closing span, so the next li found is the following item;
        // once none remains, the contains check ends the recursion.
        contentHtml = contentHtml.substring(end1);
        parseContentInfo();

    }

    /**
     * Reads only the three labels below, matched exactly including the full-width colon. Any other
     * collected label is ignored, and an absent label leaves its setter uncalled.
     */
    private MedicineInfoBean buildMedicineInfo() {
        MedicineInfoBean info = new MedicineInfoBean();
        if (infoJson == null || infoJson.isJsonNull()) {
            return info;
        }

        if (infoJson.has("药品名称：")) {
            info.setMedicineName(infoJson.get("药品名称：").getAsString());
        }
        if (infoJson.has("生产企业：")) {
            info.setManufacturer(infoJson.get("生产企业：").getAsString());
        }
        if (infoJson.has("制剂规格：")) {
            info.setSpecification(infoJson.get("制剂规格：").getAsString());
        }
        return info;
    }

}
