/* Stand-in for the web container's holder of WebServerAwares, which its connectors read at
   start: not the real one (see README). */
package jeus.servlet.connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServerAwareHolder {
    private static final WebServerAwareHolder instance = new WebServerAwareHolder();
    private final List<WebServerAware> webServerAwares = new CopyOnWriteArrayList<>();

    public static WebServerAwareHolder getInstance() {
        return instance;
    }

    public void addWebServerAware(WebServerAware webServerAware) {
        webServerAwares.add(webServerAware);
    }

    public List<WebServerAware> getWebServerAwares() {
        return webServerAwares;
    }
}
