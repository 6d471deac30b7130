/*
 * Answers the app's REST routes under /api/v1/ from a JSON data file, for the subdomain named in
 * the Host header. It rewrites stored file names into https URLs under /files/ and serves those
 * files. A second HTTPS server upgrades every request to a WebSocket that speaks the Pusher
 * protocol. Open connections and their channels live in the sockets map: onOpen and subscribe fill
 * it, while closing, failure or drop() empty it. push, ping, error and drop act on that map,
 * whether called from tests or from main's operator loop. start() must follow construction; it
 * loads the PKCS12 key store from the tls folder beside the data file's folder.
 */
package com.gardetra.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * STAND-IN for the signage server the app talks to (its REST API under /api/v1/ and its
 * Pusher-protocol WebSocket), which cannot be had here. It answers from a JSON data file that a
 * person edits (see README), serves the media, logo and update files beside it, and lets an
 * operator push channel events, send server pings or errors and drop connections.
 * HTTPS on port 443 (API and files) and WSS on port 6001, both with the certificate in stubs/tls.
 */
public final class StubServer implements Closeable {
  private static final String PASSWORD = "stubstub";

  private final Path dataFile;
  private final Gson gson = new Gson();
  private final MockWebServer api = new MockWebServer();
  private final MockWebServer socket = new MockWebServer();
  private final Map<WebSocket, Set<String>> sockets = new ConcurrentHashMap<>();
  private final AtomicInteger pongs = new AtomicInteger();
  private final AtomicInteger opened = new AtomicInteger();
  private volatile JsonObject data;
  private volatile long closeDelayMs;

  public StubServer(Path dataFile) throws IOException {
    this.dataFile = dataFile.toAbsolutePath().normalize();
    reload();
  }

  /** Reads the data file again; later requests answer from it. */
  public void reload() throws IOException {
    data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
  }

  /** The parsed data file; a test may change it in place before the requests it shapes. */
  public JsonObject data() {
    return data;
  }

  public void start(int apiPort, int socketPort) throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(dataFile.getParent().resolveSibling("tls").resolve("stub.p12"))) {
      keyStore.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, PASSWORD.toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), null, null);

    api.useHttps(tls.getSocketFactory(), false);
    api.setProtocols(List.of(Protocol.HTTP_1_1)); // requests name their subdomain in Host
    api.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        try {
          return answer(request);
        } catch (IOException | RuntimeException e) {
          return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
      }
    });
    socket.useHttps(tls.getSocketFactory(), false);
    socket.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new Pusher());
      }
    });
    InetAddress local = InetAddress.getByName("127.0.0.1");
    api.start(local, apiPort);
    socket.start(local, socketPort);
  }

  @Override
  public void close() throws IOException {
    drop();
    api.shutdown();
    socket.shutdown();
  }

  // ---- REST ----

  private MockResponse answer(RecordedRequest request) throws IOException {
    String host = request.getHeader("Host");
    String subdomain = host == null ? "" : host.split("\\.", 2)[0];
    String path = request.getRequestUrl().encodedPath();
    JsonObject site = data.getAsJsonObject("subdomains").getAsJsonObject(subdomain);
    if (site == null) {
      return json(404, error("Unknown subdomain " + subdomain));
    }
    if (site.has("status")) {
      return json(site.get("status").getAsInt(), error("Server error"));
    }
    if (path.startsWith("/files/")) {
      Path file = dataFile.resolveSibling("files").resolve(path.substring("/files/".length())).normalize();
      if (!file.startsWith(dataFile.resolveSibling("files")) || !Files.isRegularFile(file)) {
        return json(404, error("No file " + path));
      }
      String type = Files.probeContentType(file);
      return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
          .setBody(new Buffer().write(Files.readAllBytes(file)));
    }
    String base = "https://" + host + "/files/";
    String[] parts = path.replaceFirst("^/api/v1/", "").split("/");
    JsonArray branches = site.getAsJsonArray("branches");
    switch (parts[0]) {
      case "branches":
        if (parts.length == 1) {
          return json(200, wrap("branches", branchList(branches)));
        }
        JsonObject branch = find(branches, "branch_id", parts[1]);
        return branch == null ? json(404, error("No branch " + parts[1])) : json(200, branchDto(branch));
      case "screens":
        if (parts.length == 1) {
          return json(200, wrap("branches", branchList(branches)));
        }
        if (parts.length == 3 && parts[1].equals("shared") && parts[2].equals("all")) {
          JsonArray shared = new JsonArray();
          for (JsonElement b : branches) {
            for (JsonElement s : screensOf(b.getAsJsonObject())) {
              if (!s.getAsJsonObject().get("shared_screen_group_id").isJsonNull()) {
                shared.add(screenDto(b.getAsJsonObject(), s.getAsJsonObject(), base));
              }
            }
          }
          return json(200, wrap("screens", shared));
        }
        if (parts.length == 3 && parts[2].equals("media")) {
          for (JsonElement b : branches) {
            JsonObject screen = find(screensOf(b.getAsJsonObject()), "screen_id", parts[1]);
            if (screen != null) {
              return json(200, wrap("media", mediaList(screen, base)));
            }
          }
          return json(404, error("No screen " + parts[1]));
        }
        JsonObject owner = find(branches, "branch_id", parts[1]);
        if (owner == null) {
          return json(404, error("No branch " + parts[1]));
        }
        JsonArray screens = new JsonArray();
        for (JsonElement s : screensOf(owner)) {
          screens.add(screenDto(owner, s.getAsJsonObject(), base));
        }
        return json(200, wrap("screens", screens));
      case "settings":
        JsonObject restaurant = site.getAsJsonObject("restaurant").deepCopy();
        if (restaurant.has("logo")) {
          restaurant.addProperty("logo_url", base + restaurant.remove("logo").getAsString());
        }
        return json(200, restaurant);
      case "app":
        JsonObject update = site.getAsJsonObject("update").deepCopy();
        update.addProperty("apk_url", base + update.remove("apk").getAsString());
        return json(200, update);
      default:
        return json(404, error("No route " + path));
    }
  }

  private static JsonArray screensOf(JsonObject branch) {
    return branch.getAsJsonArray("screens");
  }

  private static JsonObject find(JsonArray items, String key, String id) {
    for (JsonElement item : items) {
      if (item.getAsJsonObject().get(key).getAsString().equals(id)) {
        return item.getAsJsonObject();
      }
    }
    return null;
  }

  private static JsonArray branchList(JsonArray branches) {
    JsonArray list = new JsonArray();
    branches.forEach(b -> list.add(branchDto(b.getAsJsonObject())));
    return list;
  }

  private static JsonObject branchDto(JsonObject branch) {
    JsonObject dto = new JsonObject();
    dto.add("branch_id", branch.get("branch_id"));
    dto.add("name_ar", branch.get("name_ar"));
    dto.add("name_en", branch.get("name_en"));
    dto.addProperty("num_of_screens", screensOf(branch).size());
    return dto;
  }

  private static JsonObject screenDto(JsonObject branch, JsonObject screen, String base) {
    JsonObject dto = screen.deepCopy();
    dto.add("branch_id", branch.get("branch_id"));
    dto.add("media", mediaList(screen, base));
    return dto;
  }

  private static JsonArray mediaList(JsonObject screen, String base) {
    JsonArray media = new JsonArray();
    for (JsonElement m : screen.getAsJsonArray("media")) {
      JsonObject dto = m.getAsJsonObject().deepCopy();
      dto.addProperty("media_url", base + dto.remove("file").getAsString());
      media.add(dto);
    }
    return media;
  }

  private static JsonObject wrap(String key, JsonElement value) {
    JsonObject object = new JsonObject();
    object.add(key, value);
    return object;
  }

  private static JsonObject error(String message) {
    JsonObject object = new JsonObject();
    object.addProperty("message", message);
    return object;
  }

  private MockResponse json(int code, JsonElement body) {
    return new MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
  }

  // ---- Pusher protocol 7 ----

  private final class Pusher extends WebSocketListener {
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
      sockets.put(webSocket, ConcurrentHashMap.newKeySet());
      opened.incrementAndGet();
      JsonObject established = new JsonObject();
      established.addProperty("socket_id", Math.abs(webSocket.hashCode()) + "." + sockets.size());
      established.addProperty("activity_timeout", 120);
      send(webSocket, "pusher:connection_established", null, gson.toJson(established));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
      JsonObject message = JsonParser.parseString(text).getAsJsonObject();
      String event = message.get("event").getAsString();
      Set<String> channels = sockets.get(webSocket);
      if (event.equals("pusher:ping")) {
        send(webSocket, "pusher:pong", null, "{}");
      } else if (event.equals("pusher:pong")) {
        pongs.incrementAndGet();
      } else if (event.equals("pusher:subscribe") && channels != null) {
        // Any channel is joined without reading an auth field, whereas a Pusher server rejects a
        // subscription to a private- or presence- channel that lacks a valid signature.
        String channel = message.getAsJsonObject("data").get("channel").getAsString();
        channels.add(channel);
        send(webSocket, "pusher_internal:subscription_succeeded", channel, "{}");
      } else if (event.equals("pusher:unsubscribe") && channels != null) {
        channels.remove(message.getAsJsonObject("data").get("channel").getAsString());
      }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
      sockets.remove(webSocket);
      CompletableFuture.delayedExecutor(closeDelayMs, TimeUnit.MILLISECONDS).execute(() -> webSocket.close(1000, null));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
      sockets.remove(webSocket);
    }
  }

  private void send(WebSocket webSocket, String event, String channel, String data) {
    JsonObject message = new JsonObject();
    message.addProperty("event", event);
    if (channel != null) {
      message.addProperty("channel", channel);
    }
    message.addProperty("data", data);
    webSocket.send(gson.toJson(message));
  }

  /** Sends an event to every connection subscribed to the channel; returns how many got it. */
  public int push(String channel, String event, String data) {
    int sent = 0;
    for (Map.Entry<WebSocket, Set<String>> entry : sockets.entrySet()) {
      if (entry.getValue().contains(channel)) {
        send(entry.getKey(), event, channel, data);
        sent++;
      }
    }
    return sent;
  }

  /** Sends pusher:ping to every connection. */
  public void ping() {
    sockets.keySet().forEach(ws -> send(ws, "pusher:ping", null, "{}"));
  }

  /** Sends pusher:error with the code to every connection. */
  public void error(int code, String message) {
    JsonObject error = new JsonObject();
    error.addProperty("code", code);
    error.addProperty("message", message);
    sockets.keySet().forEach(ws -> send(ws, "pusher:error", null, gson.toJson(error)));
  }

  /** Closes every open connection from the server's side (1001, going away). */
  public void drop() {
    sockets.keySet().forEach(ws -> ws.close(1001, "stub dropped the connection"));
    sockets.clear();
  }

  /** Answers a client's close only after this long, as a slow link would. */
  public void delayCloses(long millis) {
    closeDelayMs = millis;
  }

  /** Channels joined by the open connections. */
  public Set<String> channels() {
    Set<String> all = new TreeSet<>();
    sockets.values().forEach(all::addAll);
    return all;
  }

  public int connections() {
    return sockets.size();
  }

  /** Connections opened since the stub started. */
  public int opened() {
    return opened.get();
  }

  /** Pongs received in answer to ping(). */
  public int pongs() {
    return pongs.get();
  }

  /**
   * Runs one operator command: push CHANNEL EVENT DATA | ping | error CODE [MESSAGE] | drop |
   * reload | channels. Returns what it did.
   */
  public String command(String line) throws IOException {
    String[] words = line.trim().split("\\s+", 4);
    switch (words[0]) {
      case "push":
        return "pushed to " + push(words[1], words[2], words.length > 3 ? words[3] : "{}") + " connection(s)";
      case "ping":
        ping();
        return "pinged " + connections() + " connection(s)";
      case "error":
        error(Integer.parseInt(words[1]), words.length > 2 ? line.trim().split("\\s+", 3)[2] : "error");
        return "sent error " + words[1];
      case "drop":
        drop();
        return "dropped connections";
      case "reload":
        reload();
        return "reloaded " + dataFile;
      case "channels":
        return channels().toString();
      default:
        return "unknown command: " + line;
    }
  }

  /** Starts the stub on 443 and 6001 with the data file given, then reads operator commands. */
  public static void main(String[] args) throws Exception {
    StubServer stub = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/data/sample.json"));
    stub.start(443, 6001);
    System.out.println("stub serving " + stub.dataFile + " on 443 (HTTPS) and 6001 (WSS)");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
      if (!line.isBlank()) {
        System.out.println(stub.command(line));
      }
    }
    stub.close();
  }
}
