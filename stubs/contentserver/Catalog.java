// Replacement for the app's content servers (which can't be had here), for runs and tests: the
// video catalog. It loads catalog.json (plus the entries generated from its templates), gives every
// episode an id unique across the catalog, and computes the answers of the catalog endpoints: home
// page, categories, filtered/sorted/paged lists, keyword search, top boards, hot keywords, video
// detail, episode lists and play pages.
package contentserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

    static final int PAGE_MAX = 100;
    static final int TOP_MAX = 30;
    /** A board is shorter than a list page, so the app offers no "more" under it. */
    static final int BOARD_MAX = 20;
    static final int HOME_ROW_MAX = 6;
    static final int SIMILAR_MAX = 3;
    static final int HOTKEY_MAX = 10;

    static final class Video {
        int id, cateId, year, rating, playNum, type;
        String name, brief, intro, director;
        List<String> kinds, actors, districts;
        int[] sites;
        boolean finished;
        /** "mp4" or "m3u8" for every episode; null gives a mix (by episode id parity). */
        String stream;
        /** Episodes carry a direct "videoplayUrl". */
        boolean direct;
        /** Play pages show an ad clip before the feature. */
        boolean adClip;
        /** Playlists name this segment, which the server does not have; -1 for none. */
        int missingSegment = -1;
        final List<Integer> epNumbers = new ArrayList<>();
        final List<String> epNames = new ArrayList<>();
    }

    static final class Episode {
        final int id, episode, siteId;
        final String name;
        final Video video;

        Episode(int id, int episode, int siteId, String name, Video video) {
            this.id = id;
            this.episode = episode;
            this.siteId = siteId;
            this.name = name;
            this.video = video;
        }
    }

    private final Media media;
    private final Map<String, String> districtNames;
    private final Map<String, String> siteNames;
    private final JSONArray categories;
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final Map<Integer, Episode> episodes = new HashMap<>();
    private final Map<String, List<Episode>> bySite = new HashMap<>();
    private final JSONObject home;
    private final JSONObject pages;

    Catalog(JSONObject root, Media media) throws JSONException {
        this.media = media;
        districtNames = stringMap(root.getJSONObject("districts"));
        siteNames = stringMap(root.getJSONObject("sites"));
        categories = root.getJSONArray("categories");
        JSONArray list = root.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            add(parseVideo(list.getJSONObject(i)));
        }
        JSONArray templates = root.optJSONArray("generated");
        for (int t = 0; templates != null && t < templates.length(); t++) {
            JSONObject tpl = templates.getJSONObject(t);
            for (int i = 0; i < tpl.getInt("count"); i++) {
                add(parseVideo(generate(tpl, i)));
            }
        }
        home = root.getJSONObject("home");
        pages = root.optJSONObject("pages") != null ? root.optJSONObject("pages") : new JSONObject();
        for (Video v : videos.values()) {
            buildEpisodes(v);
        }
        JSONArray flash = home.getJSONArray("flash");
        for (int i = 0; i < flash.length(); i++) {
            JSONObject f = flash.getJSONObject(i);
            for (String ref : new String[] {"videoId", "playVideo"}) {
                if (f.has(ref) && !videos.containsKey(f.getInt(ref))) {
                    throw new IllegalArgumentException("home flash names unknown video " + f.get(ref));
                }
            }
        }
    }

    // ---- loading -------------------------------------------------------------------------

    private static Map<String, String> stringMap(JSONObject o) throws JSONException {
        Map<String, String> m = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String k = it.next();
            m.put(k, o.getString(k));
        }
        return m;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.getString(i));
        }
        return l;
    }

    /** Item i of a template: each cycle key takes its choices[i % size]; name and brief get i+1. */
    private static JSONObject generate(JSONObject tpl, int i) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", tpl.getInt("idStart") + i);
        o.put("cateId", tpl.getInt("cateId"));
        o.put("name", String.format(tpl.getString("name"), i + 1));
        o.put("brief", String.format(tpl.optString("brief"), i + 1));
        o.put("playNum", tpl.getInt("playNumStart") + tpl.getInt("playNumStep") * i);
        JSONObject cycle = tpl.getJSONObject("cycle");
        for (Iterator<String> it = cycle.keys(); it.hasNext();) {
            String key = it.next();
            JSONArray choices = cycle.getJSONArray(key);
            o.put(key, choices.get(i % choices.length()));
        }
        return o;
    }

    private Video parseVideo(JSONObject o) throws JSONException {
        Video v = new Video();
        v.id = o.getInt("id");
        v.cateId = o.getInt("cateId");
        v.name = o.getString("name");
        v.brief = o.optString("brief");
        v.intro = o.optString("intro", v.brief);
        v.year = o.getInt("year");
        v.rating = o.optInt("rating");
        v.playNum = o.optInt("playNum");
        v.type = o.optInt("type");
        v.kinds = strings(o.optJSONArray("kinds"));
        v.actors = strings(o.optJSONArray("actors"));
        v.districts = strings(o.optJSONArray("districts"));
        v.director = o.optString("director");
        v.finished = o.optBoolean("finished", true);
        v.stream = o.has("stream") ? o.getString("stream") : null;
        v.direct = o.optBoolean("direct");
        v.adClip = o.optBoolean("adClip");
        v.missingSegment = o.optInt("missingSegment", -1);
        JSONArray s = o.getJSONArray("sites");
        v.sites = new int[s.length()];
        for (int i = 0; i < s.length(); i++) {
            v.sites[i] = s.getInt(i);
            if (!siteNames.containsKey(String.valueOf(v.sites[i]))) {
                throw new IllegalArgumentException("video " + v.id + " names unknown site " + v.sites[i]);
            }
        }
        for (String d : v.districts) {
            if (!districtNames.containsKey(d)) {
                throw new IllegalArgumentException("video " + v.id + " names unknown district " + d);
            }
        }
        Object eps = o.opt("episodes");
        if (eps instanceof JSONArray) {
            JSONArray a = (JSONArray) eps;
            for (int i = 0; i < a.length(); i++) {
                v.epNumbers.add(a.getJSONObject(i).getInt("episode"));
                v.epNames.add(a.getJSONObject(i).getString("name"));
            }
        } else if (eps != null) {
            int n = o.getInt("episodes");
            for (int i = 1; i <= n; i++) {
                v.epNumbers.add(i);
                v.epNames.add("第" + i + "集");
            }
        } else {
            v.epNumbers.add(1);
            v.epNames.add(v.name);
        }
        if (v.sites.length == 0 || v.sites.length > 9 || v.epNumbers.size() > 99) {
            throw new IllegalArgumentException("video " + v.id + ": 1..9 sites and at most 99 episodes");
        }
        return v;
    }

    private void add(Video v) {
        if (videos.put(v.id, v) != null) {
            throw new IllegalArgumentException("duplicate video id " + v.id);
        }
    }

    /** Episode id = video id * 1000 + site slot * 100 + episode index (1-based): unique catalog-wide. */
    private void buildEpisodes(Video v) {
        for (int slot = 0; slot < v.sites.length; slot++) {
            List<Episode> list = new ArrayList<>();
            for (int k = 0; k < v.epNumbers.size(); k++) {
                int id = v.id * 1000 + slot * 100 + k + 1;
                Episode e = new Episode(id, v.epNumbers.get(k), v.sites[slot], v.epNames.get(k), v);
                String kind = v.stream != null ? v.stream : (id % 2 == 0 ? Media.MP4 : Media.M3U8);
                media.register(String.valueOf(id), kind, false, v.missingSegment);
                if (episodes.put(id, e) != null) {
                    throw new IllegalArgumentException("duplicate episode id " + id);
                }
                list.add(e);
            }
            bySite.put(v.id + "/" + v.sites[slot], list);
        }
    }

    // ---- lookups -------------------------------------------------------------------------

    Video video(int id) {
        Video v = videos.get(id);
        if (v == null) {
            throw ContentServer.ApiError.notFound("no video with id " + id);
        }
        return v;
    }

    private boolean isCategory(int cateId) {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.optJSONObject(i).optInt("cateId") == cateId) {
                return true;
            }
        }
        return false;
    }

    private String categoryName(int cateId) {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.optJSONObject(i);
            if (c.optInt("cateId") == cateId && "0".equals(c.optString("districtId"))) {
                return c.optString("name");
            }
        }
        return String.valueOf(cateId);
    }

    private static final Comparator<Video> MOST_PLAYED =
            Comparator.comparingInt((Video v) -> -v.playNum).thenComparingInt(v -> v.id);
    private static final Comparator<Video> NEWEST =
            Comparator.comparingInt((Video v) -> -v.year).thenComparingInt(v -> -v.id);
    private static final Comparator<Video> BEST_RATED =
            Comparator.comparingInt((Video v) -> -v.rating).thenComparingInt(v -> v.id);

    private List<Video> ofCategory(int cateId) {
        return videos.values().stream().filter(v -> cateId == 0 || v.cateId == cateId).collect(Collectors.toList());
    }

    // ---- JSON shapes ---------------------------------------------------------------------

    private String update(Video v) {
        int n = v.epNumbers.size();
        switch (v.cateId) {
            case 2:
                return "高清";
            case 4:
                return "更新至" + v.epNumbers.get(n - 1) + "期";
            default:
                return v.finished ? "全" + n + "集" : "更新至" + n + "集";
        }
    }

    JSONObject summary(Video v, String base) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", v.id);
        o.put("name", v.name);
        o.put("cover", Media.imageUrl(base, "cover_" + v.id));
        o.put("cateId", v.cateId);
        o.put("brief", v.brief);
        o.put("update", update(v));
        o.put("rating", v.rating);
        o.put("type", v.type);
        return o;
    }

    private JSONArray summaries(List<Video> list, String base) throws JSONException {
        JSONArray a = new JSONArray();
        for (Video v : list) {
            a.put(summary(v, base));
        }
        return a;
    }

    private static JSONArray names(List<String> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (String s : list) {
            a.put(new JSONObject().put("name", s));
        }
        return a;
    }

    // ---- endpoints -----------------------------------------------------------------------

    /** /android/index */
    JSONObject index(String base) throws JSONException {
        JSONArray hot = new JSONArray();
        JSONArray rows = home.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            int cateId = rows.getInt(i);
            List<Video> top = ofCategory(cateId).stream().sorted(MOST_PLAYED).limit(HOME_ROW_MAX)
                    .collect(Collectors.toList());
            JSONObject row = new JSONObject();
            row.put("name", categoryName(cateId));
            row.put("cateId", cateId);
            row.put("districtId", "0");
            row.put("recommends", summaries(top, base));
            hot.put(row);
        }
        JSONArray flash = new JSONArray();
        JSONArray specs = home.getJSONArray("flash");
        for (int i = 0; i < specs.length(); i++) {
            JSONObject f = specs.getJSONObject(i);
            JSONObject o = new JSONObject();
            int type = f.getInt("type");
            o.put("title", f.getString("title"));
            o.put("sImage", Media.imageUrl(base, f.getString("image")));
            o.put("type", type);
            if (type == 2) {
                o.put("videoId", String.valueOf(f.getInt("videoId")));
            } else if (type == 3) {
                o.put("url", base + "/page/" + f.getString("page"));
            } else if (type == 4) {
                Video v = video(f.getInt("playVideo"));
                o.put("url", base + "/play/" + bySite.get(v.id + "/" + v.sites[0]).get(0).id);
            }
            flash.put(o);
        }
        return new JSONObject().put("index_hot", hot).put("index_flash", flash);
    }

    /** /category */
    JSONArray categories(String base) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            int cateId = c.getInt("cateId");
            String district = c.optString("districtId", "0");
            JSONObject o = new JSONObject();
            o.put("name", c.getString("name"));
            o.put("cover", Media.imageUrl(base, "cate_" + cateId + "_" + district));
            o.put("cateId", cateId);
            o.put("districtId", district);
            a.put(o);
        }
        return a;
    }

    private static int intParam(JSONObject q, String key, int dflt) {
        String s = q.optString(key, "");
        if (s.isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw ContentServer.ApiError.badRequest("'" + key + "' is not a number: " + s);
        }
    }

    private static boolean hasKind(Video v, String kind) {
        for (String k : v.kinds) {
            if (k.equalsIgnoreCase(kind)) {
                return true;
            }
        }
        return false;
    }

    /** Every whitespace-separated term must occur (ignoring case) in the name, an actor or the director. */
    private static boolean matchesKeywords(Video v, String q) {
        for (String term : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (term.isEmpty()) {
                continue;
            }
            boolean hit = v.name.toLowerCase(Locale.ROOT).contains(term)
                    || v.director.toLowerCase(Locale.ROOT).contains(term);
            for (String a : v.actors) {
                hit |= a.toLowerCase(Locale.ROOT).contains(term);
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    /** /videos?data={page, size, cat, path, word, tag, order, type, q} */
    JSONObject list(JSONObject q, String base) throws JSONException {
        int page = intParam(q, "page", 0);
        int size = intParam(q, "size", TOP_MAX);
        if (page < 0 || size < 1 || size > PAGE_MAX) {
            throw ContentServer.ApiError.badRequest("page must be >= 0 and size 1.." + PAGE_MAX);
        }
        String path = q.optString("path", "");
        if (!path.isEmpty() && !"district".equals(path)) {
            throw ContentServer.ApiError.badRequest("unknown path: " + path);
        }
        String order = q.optString("order", "");
        Comparator<Video> cmp;
        switch (order.isEmpty() ? "1" : order) {
            case "1": cmp = NEWEST; break;
            case "2": cmp = MOST_PLAYED; break;
            case "3": cmp = BEST_RATED; break;
            default: throw ContentServer.ApiError.badRequest("unknown order: " + order);
        }
        int type = intParam(q, "type", 0);
        String cat = q.optString("cat", "");
        String word = q.optString("word", "");
        String tag = q.optString("tag", "");
        String keywords = q.optString("q", "");

        List<Video> hits = ofCategory(type).stream()
                .filter(v -> cat.isEmpty() || v.districts.contains(cat))
                .filter(v -> word.isEmpty() || hasKind(v, word))
                .filter(v -> tag.isEmpty() || hasKind(v, tag))
                .filter(v -> keywords.trim().isEmpty() || matchesKeywords(v, keywords))
                .sorted(cmp)
                .collect(Collectors.toList());
        long from = (long) page * size;
        List<Video> pageItems = from >= hits.size() ? List.of()
                : hits.subList((int) from, (int) Math.min(hits.size(), from + size));
        JSONObject o = new JSONObject();
        o.put("content", summaries(pageItems, base));
        o.put("total", hits.size());
        return o;
    }

    /** /top/{cateId}: 0 is the board across all categories. */
    JSONArray top(int cateId, String base) throws JSONException {
        if (cateId != 0 && !isCategory(cateId)) {
            throw ContentServer.ApiError.notFound("no category " + cateId);
        }
        return summaries(ofCategory(cateId).stream().sorted(MOST_PLAYED).limit(BOARD_MAX)
                .collect(Collectors.toList()), base);
    }

    /** /search/top: names of the most played videos. */
    JSONArray hotKeys() throws JSONException {
        JSONArray a = new JSONArray();
        for (Video v : videos.values().stream().sorted(MOST_PLAYED).limit(HOTKEY_MAX).collect(Collectors.toList())) {
            a.put(new JSONObject().put("name", v.name));
        }
        return a;
    }

    /** /video/{id} */
    JSONObject detail(int id, String base) throws JSONException {
        Video v = video(id);
        JSONObject o = summary(v, base);
        JSONArray sites = new JSONArray();
        for (int s : v.sites) {
            sites.put(new JSONObject().put("id", s).put("name", siteNames.get(String.valueOf(s))));
        }
        o.put("content", sites.toString());
        o.put("year", v.year);
        o.put("kinds", names(v.kinds));
        o.put("actors", names(v.actors));
        List<String> districts = new ArrayList<>();
        for (String d : v.districts) {
            districts.add(districtNames.get(d));
        }
        o.put("districts", names(districts));
        o.put("director", v.director);
        o.put("playNum", v.playNum);
        o.put("intro", v.intro);
        // Same category; those sharing more kinds first, then the most played.
        List<Video> similar = ofCategory(v.cateId).stream().filter(x -> x.id != v.id)
                .sorted(Comparator.comparingInt((Video x) -> -(int) x.kinds.stream().filter(v.kinds::contains).count())
                        .thenComparing(MOST_PLAYED))
                .limit(SIMILAR_MAX).collect(Collectors.toList());
        o.put("similars", summaries(similar, base));
        return o;
    }

    /** /video/{id}/site/{siteId} */
    JSONArray episodes(int id, int siteId, String base) throws JSONException {
        Video v = video(id);
        List<Episode> list = bySite.get(v.id + "/" + siteId);
        if (list == null) {
            throw ContentServer.ApiError.notFound("video " + id + " has no site " + siteId);
        }
        JSONArray a = new JSONArray();
        for (Episode e : list) {
            JSONObject o = new JSONObject();
            o.put("id", e.id);
            o.put("episode", e.episode);
            o.put("name", e.name);
            o.put("playUrl", base + "/play/" + e.id);
            if (v.direct) {
                String key = String.valueOf(e.id);
                o.put("videoplayUrl", Media.url(base, key, media.kindOf(key)));
            }
            a.put(o);
        }
        return a;
    }

    /** /play/{episodeId}: an HTML page whose video elements hold the stream addresses. */
    String playPage(int episodeId, String base) {
        Episode e = episodes.get(episodeId);
        if (e == null) {
            throw ContentServer.ApiError.missing("no episode with id " + episodeId);
        }
        String key = String.valueOf(e.id);
        List<String> srcs = new ArrayList<>();
        if (e.video.adClip) {
            srcs.add(Media.url(base, "ad", Media.MP4));
        }
        srcs.add(Media.url(base, key, media.kindOf(key)));
        String title = e.video.cateId == 2 ? e.video.name : e.video.name + " " + e.name;
        return ContentServer.htmlPage(title, srcs, siteNames.get(String.valueOf(e.siteId)));
    }

    /** /page/{slug}: a plain web page (banner items of type 3). */
    String page(String slug) {
        JSONObject p = pages.optJSONObject(slug);
        if (p == null) {
            throw ContentServer.ApiError.missing("no page " + slug);
        }
        return ContentServer.htmlPage(p.optString("title"), List.of(), p.optString("body"));
    }
}
