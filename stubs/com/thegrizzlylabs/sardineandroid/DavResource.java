/*
 * Stand-in for com.thegrizzlylabs.sardineandroid.DavResource (sardine-android, not served): one
 * <D:response> of a PROPFIND multistatus, known by its href.
 */
package com.thegrizzlylabs.sardineandroid;

import java.net.URI;
import java.net.URISyntaxException;

public class DavResource {

    private static final String SEPARATOR = "/";

    private final URI href;

    /**
     * @param href the href of the response, percent-encoded as the server sent it
     * @throws URISyntaxException when the href is not a valid URI
     */
    public DavResource(String href) throws URISyntaxException {
        // Keeps only the href; the library's resource also carries properties such as content
        // type, content length and isDirectory.
        this.href = new URI(href);
    }

    /**
     * The decoded path of the href.
     */
    public String getPath() {
        return href.getPath();
    }

    /**
     * The last segment of the decoded path, without the trailing "/" of a collection: the file
     * name, or the folder name for the listed folder itself.
     */
    public String getName() {
        String path = getPath();
        if (path == null) {
            return null;
        }
        if (path.endsWith(SEPARATOR)) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return getPath();
    }
}
