/*
 * Stand-in for com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine (sardine-android, not served):
 * a WebDAV client on OkHttp 3 with the calls the app makes (list, exists, get, put,
 * createDirectory). It sends plain PROPFIND / GET / PUT / MKCOL requests and reads the multistatus
 * answer with the platform DOM parser. Credentials are answered to a 401 challenge with HTTP basic
 * authentication, as sardine-android does.
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.model.Propfind;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpSardine {

    private static final String DAV_NS = "DAV:";
    private static final MediaType XML = MediaType.parse("text/xml; charset=utf-8");

    private OkHttpClient client;

    public OkHttpSardine() {
        this(new OkHttpClient());
    }

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Answers the server's 401 challenge with these basic credentials. A request that already
     * carried them and was refused again is not retried.
     */
    public void setCredentials(String username, String password) {
        final String credential = Credentials.basic(username, password);
        client = client.newBuilder().authenticator((route, response) -> {
            if (credential.equals(response.request().header("Authorization"))) {
                return null;
            }
            return response.request().newBuilder().header("Authorization", credential).build();
        }).build();
    }

    /**
     * The resources of the collection at url, the collection itself included (depth 1), or the
     * resource alone (depth 0).
     */
    public List<DavResource> list(String url, int depth, Propfind propfind) throws IOException {
        // The library serialises the whole Propfind, so named properties would be listed; here
        // anything without allprop sends an empty prop element.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<D:propfind xmlns:D=\"DAV:\">"
                + (propfind != null && propfind.getAllprop() != null ? "<D:allprop/>" : "<D:prop/>")
                + "</D:propfind>";
        Request request = new Request.Builder()
                .url(url)
                .header("Depth", depth < 0 ? "infinity" : String.valueOf(depth))
                .method("PROPFIND", RequestBody.create(XML, body))
                .build();
        try (Response response = client.newCall(request).execute()) {
            checkSuccess(response, url);
            return parseMultistatus(response.body());
        }
    }

    /**
     * True when the server has a resource at url, false on 404.
     */
    public boolean exists(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .header("Depth", "0")
                .method("PROPFIND", null)
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 404) {
                return false;
            }
            checkSuccess(response, url);
            return true;
        }
    }

    /**
     * The content of the file at url. The caller closes the stream, which releases the connection.
     */
    public InputStream get(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        Response response = client.newCall(request).execute();
        try {
            checkSuccess(response, url);
        } catch (IOException e) {
            response.close();
            throw e;
        }
        return response.body().byteStream();
    }

    /**
     * Uploads data to url, replacing any file there.
     */
    public void put(String url, byte[] data, String contentType) throws IOException {
        MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(mediaType, data))
                .build();
        try (Response response = client.newCall(request).execute()) {
            checkSuccess(response, url);
        }
    }

    /**
     * Creates the collection at url (MKCOL). Its parent must exist.
     */
    public void createDirectory(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .method("MKCOL", null)
                .build();
        try (Response response = client.newCall(request).execute()) {
            checkSuccess(response, url);
        }
    }

    private static void checkSuccess(Response response, String url) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected response (" + response.code() + " " + response.message()
                    + ") for " + url);
        }
    }

    /**
     * One DavResource per <D:response> of the multistatus; responses whose href is not a valid URI
     * are left out.
     */
    private static List<DavResource> parseMultistatus(ResponseBody body) throws IOException {
        List<DavResource> resources = new ArrayList<>();
        if (body == null) {
            return resources;
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(body.byteStream());
        } catch (Exception e) {
            throw new IOException("Invalid multistatus response: " + e.getMessage(), e);
        }
        // Reads only the href of each response; the library's resources also carry the properties
        // the server returned, such as content type, length and modification date.
        NodeList responses = document.getElementsByTagNameNS(DAV_NS, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            NodeList hrefs = ((Element) responses.item(i)).getElementsByTagNameNS(DAV_NS, "href");
            if (hrefs.getLength() == 0) {
                continue;
            }
            try {
                resources.add(new DavResource(hrefs.item(0).getTextContent().trim()));
            } catch (URISyntaxException ignored) {
                // sardine-android skips such responses too
            }
        }
        return resources;
    }
}
