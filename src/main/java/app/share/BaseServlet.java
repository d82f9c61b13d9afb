package app.share;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Base of the servlets the local share server hands its requests to. GET and POST both go
 * through the permission check and then to serve; a request that fails the check gets 403.
 */
public abstract class BaseServlet {

    protected final Context context;
    protected final String rootPath;

    public BaseServlet(Context context, String rootPath) {
        this.context = context;
        this.rootPath = rootPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void doGet(HttpRequest request, HttpResponse2 response) {
        handle(request, response);
    }

    public void doPost(HttpRequest request, HttpResponse2 response) {
        handle(request, response);
    }

    private void handle(HttpRequest request, HttpResponse2 response) {
        // A request that names a peer comes from the app on another phone; any other one comes
        // from a browser.
        boolean fromPeer = !TextUtils.isEmpty(request.peerId);
        if (!allowRequest(request, checkPermission(request, fromPeer))) {
            response.sendError(403, "Forbidden: " + request.getPath());
            return;
        }
        try {
            serve(request, response);
        } catch (IOException e) {
            Logger.error("BaseServlet", "serve failed: " + request.getPath(), e);
            response.sendError(500, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Whether the request may be served; fromPeer tells a request of the app on another phone
     * from one of a browser.
     */
    protected boolean checkPermission(HttpRequest request, boolean fromPeer) {
        return true;
    }

    /**
     * Last word on the permission that checkPermission gave.
     */
    protected boolean allowRequest(HttpRequest request, boolean allowed) {
        return allowed;
    }

    protected void serve(HttpRequest request, HttpResponse2 response) throws IOException {
        response.sendError(405, "Method not supported: " + request.getPath());
    }
}
