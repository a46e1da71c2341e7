// In-memory state for the stand-in of the app's web API (used by the tests and the start command): wallpapers, users, likes, comments.
package stubapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StubCatalogue {

    static final String BASE_URL = "http://api.example/projectxtwo/";
    static final int TYPE_3D = 1;
    static final int TYPE_VIDEO = 2;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private record Wallpaper(String id, int type, int premium, String sku, String creatorId) { }

    private record User(String id, String email, String name, String photoUrl) { }

    private record Comment(int id, String wallId, String userId, String userName, String userImageUrl,
                           String text, long timeMillis) { }

    private final Map<String, Wallpaper> wallpapers = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** Wallpaper id to the ids of the users who like it. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private int nextCommentId = 1;

    StubCatalogue() {
        addUser("artist-1", "ada@example.com", "Ada Artist", BASE_URL + "files/avatar/artist-1.png");
        addUser("artist-2", "ben@example.com", "Ben Builder", BASE_URL + "files/avatar/artist-2.png");
        addUser("artist-3", "cy@example.com", "Cy Creator", BASE_URL + "files/avatar/artist-3.png");
        for (int n = 1; n <= 20; n++) {
            int type = n <= 16 ? TYPE_3D : TYPE_VIDEO;
            int premium = n >= 13 && n <= 16 ? 1 : 0;
            String sku = n == 15 || n == 16 ? "wallpaper_" + n : "";
            String id = String.valueOf(n);
            wallpapers.put(id, new Wallpaper(id, type, premium, sku, "artist-" + (n % 3 + 1)));
            likes.put(id, new LinkedHashSet<>());
        }
        for (String liked : new String[] {"1", "2", "3"}) {
            likes.get(liked).add("artist-2");
        }
        likes.get("1").add("artist-3");
        likes.get("17").add("artist-1");
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            String author = "artist-" + ((i - 1) % 3 + 1);
            storeComment("1", author, "Comment " + i, now - (13 - i) * 5 * 60_000L);
        }
        storeComment("2", "artist-1", "Nice one", now - 2 * 3_600_000L);
    }

    static byte[] toBytes(JsonElement json) {
        return GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
    }

    /** Layer count of a 3D wallpaper, 0 for a video, -1 for an unknown id. */
    synchronized int layerCount(String wallId) {
        Wallpaper wallpaper = wallpapers.get(wallId);
        if (wallpaper == null) {
            return -1;
        }
        return wallpaper.type() == TYPE_3D ? 2 + Integer.parseInt(wallId) % 3 : 0;
    }

    synchronized boolean isVideo(String wallId) {
        Wallpaper wallpaper = wallpapers.get(wallId);
        return wallpaper != null && wallpaper.type() == TYPE_VIDEO;
    }

    /** typeId 0: whole catalogue unfiltered; otherwise only the given type and premium flag. */
    synchronized JsonObject list(int startIndex, int pageSize, int premium, int typeId, String userId) {
        List<Wallpaper> chosen = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapers.values()) {
            if (typeId == 0 || (wallpaper.type() == typeId && wallpaper.premium() == premium)) {
                chosen.add(wallpaper);
            }
        }
        return wallpaperPage(chosen, startIndex, pageSize, userId);
    }

    /** listType 1: created by userId; listType 2: liked by userId. Filtered by typeId unless it is 0. */
    synchronized JsonObject creatorList(int startIndex, int pageSize, int typeId, String userId, int listType) {
        List<Wallpaper> chosen = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapers.values()) {
            boolean matches = listType == 1
                    ? wallpaper.creatorId().equals(userId)
                    : listType == 2 && likes.get(wallpaper.id()).contains(userId);
            if (matches && (typeId == 0 || wallpaper.type() == typeId)) {
                chosen.add(wallpaper);
            }
        }
        return wallpaperPage(chosen, startIndex, pageSize, userId);
    }

    synchronized JsonObject layerList(String wallId) {
        JsonArray items = new JsonArray();
        int count = layerCount(wallId);
        for (int k = 0; k < count; k++) {
            JsonObject item = new JsonObject();
            item.addProperty("fileName", "layer_" + k + ".png");
            item.addProperty("title", "Layer " + k);
            item.addProperty("author", users.get(wallpapers.get(wallId).creatorId()).name());
            item.addProperty("layers", String.valueOf(count));
            item.addProperty("previewUrl", BASE_URL + "files/layers/" + wallId + "/layer_" + k + ".png");
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    synchronized JsonObject commentList(int startIndex, String wallId) {
        List<Comment> ofWallpaper = commentsOf(wallId);
        JsonArray page = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = startIndex; i < ofWallpaper.size() && i < startIndex + StubApiServer.COMMENT_PAGE_SIZE; i++) {
            Comment comment = ofWallpaper.get(i);
            JsonObject json = new JsonObject();
            json.addProperty("id", comment.id());
            json.addProperty("wallId", Integer.parseInt(comment.wallId()));
            json.addProperty("userId", comment.userId());
            json.addProperty("userName", comment.userName());
            json.addProperty("userImageUrl", comment.userImageUrl());
            json.addProperty("text", comment.text());
            json.addProperty("time", relativeTime(now - comment.timeMillis()));
            page.add(json);
        }
        JsonObject answer = new JsonObject();
        answer.add("comments", page);
        return answer;
    }

    /** Returns null for an unknown wallpaper. */
    synchronized JsonObject addComment(String wallId, String userId, String text) {
        if (!wallpapers.containsKey(wallId)) {
            return null;
        }
        storeComment(wallId, userId, text, System.currentTimeMillis());
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.addProperty("commentCount", commentsOf(wallId).size());
        return answer;
    }

    synchronized JsonObject addUser(String userId, String email, String displayName, String photoUrl) {
        users.put(userId, new User(userId, email, displayName, photoUrl));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    /** Toggles the user's like; returns null for an unknown wallpaper. */
    synchronized JsonObject toggleLike(String wallId, String userId) {
        Set<String> likers = likes.get(wallId);
        if (likers == null) {
            return null;
        }
        boolean liked = likers.add(userId);
        if (!liked) {
            likers.remove(userId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("liked", liked);
        answer.addProperty("likeCount", likers.size());
        return answer;
    }

    private void storeComment(String wallId, String userId, String text, long timeMillis) {
        User user = users.get(userId);
        String name = user == null ? "User" : user.name();
        String image = user == null ? "" : user.photoUrl();
        comments.add(new Comment(nextCommentId++, wallId, userId, name, image, text, timeMillis));
    }

    private List<Comment> commentsOf(String wallId) {
        List<Comment> result = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.wallId().equals(wallId)) {
                result.add(comment);
            }
        }
        return result;
    }

    private JsonObject wallpaperPage(List<Wallpaper> chosen, int startIndex, int pageSize, String userId) {
        JsonArray page = new JsonArray();
        for (int i = startIndex; i < chosen.size() && i < startIndex + pageSize; i++) {
            page.add(wallpaperJson(chosen.get(i), userId));
        }
        JsonObject answer = new JsonObject();
        answer.add("wallpapers", page);
        return answer;
    }

    private JsonObject wallpaperJson(Wallpaper wallpaper, String userId) {
        String id = wallpaper.id();
        boolean video = wallpaper.type() == TYPE_VIDEO;
        User creator = users.get(wallpaper.creatorId());
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", (video ? "Live " : "Parallax ") + id);
        json.addProperty("imageUri", BASE_URL + "files/thumb/" + id + ".png");
        json.addProperty("type", wallpaper.type());
        json.addProperty("premium", wallpaper.premium());
        json.addProperty("url", video ? BASE_URL + "files/video/" + id + ".mp4" : "");
        json.addProperty("padding", 0);
        json.addProperty("userName", creator.name());
        json.addProperty("delay", 0);
        json.addProperty("folder", id);
        json.addProperty("dataFileName", "layers");
        json.addProperty("sku", wallpaper.sku());
        json.addProperty("likeCount", likes.get(id).size());
        json.addProperty("commentCount", commentsOf(id).size());
        json.addProperty("likeStatus", likes.get(id).contains(userId) ? 1 : 0);
        json.addProperty("userImageUrl", creator.photoUrl());
        return json;
    }

    static String relativeTime(long ageMillis) {
        long minutes = ageMillis / 60_000L;
        if (minutes < 1) {
            return "just now";
        }
        if (minutes < 60) {
            return minutes + " min ago";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + " h ago";
        }
        return minutes / (24 * 60) + " d ago";
    }
}
