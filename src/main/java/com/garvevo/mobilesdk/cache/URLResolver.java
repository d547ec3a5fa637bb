package com.garvevo.mobilesdk.cache;

public interface URLResolver {

    public static final String FILE_PROTOCOL = "file://";

    public static final URLResolver LOCALHOST_RESOLVER = new URLResolver() {
        @Override
        public String resolveURL(String url) {
            String localURI = CacheServer.getInstance().getServerPath();

            if (url != null && url.startsWith(localURI)) {
                url = url.substring(localURI.length());
            }

            if (url != null && url.startsWith(FILE_PROTOCOL)) {
                url = url.substring(FILE_PROTOCOL.length());
            }

            return ((url == null || (url.startsWith("http"))) ? null : url);
        }
    };

    public String resolveURL(String url);
}
