/*
 * Stand-in for the activation-code server that ActivationCodeApi calls at the base URL the host app
 * supplies through ApiCredentials. A small HTTP server on 127.0.0.1 (a free port) that serves the
 * two endpoints, get-activation-code and bind-activation-code, and always refuses: a request
 * without a bearer token is answered 401, every other one 403, each with {"status","message"}. Any
 * other path is 404. It never hands out an activation code. Every request it receives is kept (its
 * path and parameters) for the runs to show.
 */
package com.dravelio.license;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class ActivationServer extends NanoHTTPD {
    public static final String PREFIX = "/api/v3/activation-code/api/tool-other/";

    /** Each request received: its path and its parameters (form fields or query). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ActivationServer() {
        super("127.0.0.1", 0);
    }

    /** Starts the server and returns the base URL for ApiCredentials. */
    public String startServer() throws IOException {
        start(5000, true);
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // reads the body, so form fields join the parameters
            session.parseBody(new HashMap<>());
        } catch (IOException | ResponseException e) {
            return refuse(Response.Status.BAD_REQUEST, "unreadable request");
        }
        String uri = session.getUri();
        requests.add(uri + " " + session.getParms());
        String endpoint = uri.startsWith(PREFIX) ? uri.substring(PREFIX.length()) : "";
        if (!endpoint.equals("get-activation-code") && !endpoint.equals("bind-activation-code")) {
            return refuse(Response.Status.NOT_FOUND, "no such endpoint");
        }
        String authorization = session.getHeaders().get("authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
            return refuse(Response.Status.UNAUTHORIZED, "token required");
        }
        return refuse(Response.Status.FORBIDDEN, "activation refused");
    }

    private Response refuse(Response.Status status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status.getRequestStatus());
        body.addProperty("message", message);
        return newFixedLengthResponse(status, "application/json", body.toString());
    }
}
