/*
 * Restricts access to configured request paths by client address. init reads a properties resource
 * whose keys are paths and whose values are comma-separated host lists into a case-insensitive
 * map. doFilter normalizes each request URI and, when that path is a key, passes the request on
 * only if the remote address or host name is in its list, otherwise answering 403. Paths not
 * listed are never checked.
 */
package com.quavoto.com.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.quavoto.com.data.InsensitiveKeyMap;

public class AccessorCheckFilter implements Filter {

    public static final String PARAMNAME_BUNDLE = "configBundle";
    public static final String DEFAULT_BUNDLE = "com/quavoto/check.properties";

    /**
     * Starts empty, so if init returns early no path is restricted and every request passes.
     */
    private Map ALLOWED_HOST = new InsensitiveKeyMap();

    public void init(FilterConfig config) throws ServletException {
        // 設定バンドル名の取得
        String bundleName = config.getInitParameter(PARAMNAME_BUNDLE);
        if (bundleName == null) {
            bundleName = DEFAULT_BUNDLE;
        }

        // 設定バンドルからの制限リスト取得
        ServletContext context = config.getServletContext();
        InputStream in = context.getResourceAsStream(bundleName);
        // A missing resource or a failed load leaves the current map in place, so nothing is
        // restricted.
        if (in == null) {
            System.err.println("[INFO ]" + this.getClass().getName() + " " + bundleName + " is not configured.");
            return;
        }
        Properties prop = new Properties();
        try {
            prop.load(in);
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }

        // Mapへの設定
        Map allowedHost = new InsensitiveKeyMap();
        Enumeration keys = prop.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String hosts = prop.getProperty(key);
            // Key paths get the same cleanup as request paths, so a key "/admin//page" matches a
            // request for "/admin/page".
            key = clearPath(key);

            // A blank value stores an empty list, which doFilter treats as allowing no client at
            // all.
            if (hosts == null || "".equals(hosts.trim())) {
                allowedHost.put(key, new ArrayList());
            } else {
                String[] host = hosts.split("[,]");
                List aHost = new ArrayList();
                for (int i = 0; i < host.length; i++) {
                    host[i] = clearHost(host[i]);
                    if (host[i] != null && !"".equals(host[i])) {
                        aHost.add(host[i]);
                    }
                }
                allowedHost.put(key, aHost);
            }
        }
        this.ALLOWED_HOST = allowedHost;
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
            ServletException {

        // 要求リソースの取得
        HttpServletRequest request = (HttpServletRequest) req;
        // A URI that cannot be parsed comes back as null and is answered with 400 rather than
        // being matched.
        String requestUri = normalizeRequestPath(request.getRequestURI());
        if (requestUri == null) {
            ((HttpServletResponse) res).sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        requestUri = clearPath(requestUri);

        // 要求リソースの確認
        if (ALLOWED_HOST.containsKey(requestUri)) {
            // 要求リソースが制限リストにある場合、アクセス元の確認
            boolean allowed = false;
            List allowedHosts = (List) ALLOWED_HOST.get(requestUri);
            if (allowedHosts != null && allowedHosts.size() > 0) {
                String address = clearHost(request.getRemoteAddr());
                String host = clearHost(request.getRemoteHost());
                // Matching is exact, case-sensitive string equality against either the numeric
                // address or the host name.
                allowed = allowedHosts.contains(address) || allowedHosts.contains(host);
                System.err.println("**** requestUri :: " + requestUri
                                  + "\n**** request.getRemoteAddr() :: " + address
                                  + "\n**** request.getRemoteHost() :: " + host
                                  + "\n**** allowed :: " + allowed);
            } else {
                System.err.println("**** not allowed hosts for requestUri :: " + requestUri);
            }

            if (!allowed) {
                // アクセス元が制限リストにない場合は403を返す。
                HttpServletResponse response = (HttpServletResponse) res;
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
        }

        // 処理継続
        chain.doFilter(req, res);
    }

    /**
     * Each segment loses its ";..." part, then URI.getPath decodes percent escapes and normalize
     * removes "." and ".." segments. For example "/x/../admin;jsessionid=1" becomes "/x/../admin"
     * and then "/admin". Splitting with -1 keeps a trailing slash.
     */
    private String normalizeRequestPath(String uri) {
        if (uri == null) return null;
        StringBuffer buff = new StringBuffer();
        String[] segments = uri.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) buff.append('/');
            int idx = segments[i].indexOf(';');
            buff.append(idx >= 0 ? segments[i].substring(0, idx) : segments[i]);
        }
        try {
            String decoded = new URI(buff.toString()).getPath();
            if (decoded == null) return null;
            return new URI(null, null, decoded, null).normalize().getPath();
        } catch (URISyntaxException e) {
            // Input with characters URI rejects, such as a space or a stray %, ends here as null.
            return null;
        }
    }

    /**
     * Trims and collapses runs of slashes, so " //a///b " becomes "/a/b"; null passes through.
     */
    private String clearPath(String path) {
        if (path == null) return path;
        path = path.trim();
        path = path.replaceAll("[/]+", "/");
        return path;
    }

    /**
     * Only trims; case is kept, so host entries must match the request's case exactly.
     */
    private String clearHost(String host) {
        if (host == null) return host;
        host = host.trim();
        return host;
    }

    public void destroy() {
        this.ALLOWED_HOST = null;
    }
}
