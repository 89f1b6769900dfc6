// Replacement for the app's content servers (which can't be had here), for runs and tests: the
// live (World Cup) side. Matches come from the "live" part of catalog.json, with kickoff times
// placed relative to the server's start (so some have kicked off and some lie ahead). It computes
// the grouped match list, the per-group sections, single matches, and keeps the support counts
// in memory, where votes change them.
package contentserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Live {

    /** Group ids as the app reads them: 1 = live or upcoming (no score yet), 2 = finished. */
    static final int GROUP_LIVE = 1;
    static final int GROUP_FINISHED = 2;

    private static final DateTimeFormatter PLAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM月dd日");

    static final class Match {
        int id, type, firstSupport, secondSupport;
        String name, first, second, firstScore, secondScore, brief;
        LocalDateTime kickoff;

        int group() {
            return firstScore.isEmpty() ? GROUP_LIVE : GROUP_FINISHED;
        }
    }

    private final Map<Integer, Match> matches = new LinkedHashMap<>();
    private final Map<String, String> teams = new LinkedHashMap<>();
    private final Map<Integer, String> groupNames = new LinkedHashMap<>();
    private final JSONArray recommends;

    Live(JSONObject spec, Media media, LocalDateTime start) throws JSONException {
        JSONObject t = spec.getJSONObject("teams");
        for (Iterator<String> it = t.keys(); it.hasNext();) {
            String code = it.next();
            teams.put(code, t.getString(code));
        }
        JSONObject g = spec.getJSONObject("groups");
        groupNames.put(GROUP_LIVE, g.getString(String.valueOf(GROUP_LIVE)));
        groupNames.put(GROUP_FINISHED, g.getString(String.valueOf(GROUP_FINISHED)));
        JSONArray list = spec.getJSONArray("matches");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Match m = new Match();
            m.id = o.getInt("id");
            m.name = o.getString("name");
            m.first = o.getString("first");
            m.second = o.getString("second");
            if (!teams.containsKey(m.first) || !teams.containsKey(m.second)) {
                throw new IllegalArgumentException("match " + m.id + " names an unknown team");
            }
            JSONArray score = o.optJSONArray("score");
            m.firstScore = score == null ? "" : String.valueOf(score.getInt(0));
            m.secondScore = score == null ? "" : String.valueOf(score.getInt(1));
            JSONArray support = o.getJSONArray("support");
            m.firstSupport = support.getInt(0);
            m.secondSupport = support.getInt(1);
            m.type = o.getInt("type");
            m.brief = o.optString("brief");
            m.kickoff = start.plusMinutes(o.getInt("kickoff")).withSecond(0).withNano(0);
            if (matches.put(m.id, m) != null) {
                throw new IllegalArgumentException("duplicate match id " + m.id);
            }
            // Replays are mp4 files; live and upcoming matches stream through a live playlist.
            boolean finished = m.group() == GROUP_FINISHED;
            media.register(streamKey(m), finished ? Media.MP4 : Media.M3U8, !finished, -1);
        }
        recommends = spec.getJSONArray("recommends");
        for (int i = 0; i < recommends.length(); i++) {
            if (!matches.containsKey(recommends.getJSONObject(i).getInt("liveId"))) {
                throw new IllegalArgumentException("recommend names unknown match");
            }
        }
    }

    private static String streamKey(Match m) {
        return "live" + m.id;
    }

    private Match find(int id) {
        Match m = matches.get(id);
        if (m == null) {
            throw ContentServer.ApiError.notFound("no match with id " + id);
        }
        return m;
    }

    private JSONObject json(Match m, String base) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", m.id);
        o.put("name", m.name);
        o.put("firstName", teams.get(m.first));
        o.put("secondName", teams.get(m.second));
        o.put("firstScore", m.firstScore);
        o.put("secondScore", m.secondScore);
        o.put("firstSupport", m.firstSupport);
        o.put("secondSupport", m.secondSupport);
        o.put("firstUrl", Media.imageUrl(base, "team_" + m.first.toLowerCase()));
        o.put("secondUrl", Media.imageUrl(base, "team_" + m.second.toLowerCase()));
        o.put("playTime", PLAY_TIME.format(m.kickoff));
        o.put("brief", m.brief);
        o.put("type", m.type);
        o.put("playUrl", base + "/liveplay/" + m.id);
        boolean finished = m.group() == GROUP_FINISHED;
        o.put("videoUrl", Media.url(base, streamKey(m), finished ? Media.MP4 : Media.M3U8));
        return o;
    }

    /** Matches of a group: live/upcoming soonest first, finished latest first. */
    private List<Match> group(int groupId) {
        List<Match> l = new ArrayList<>();
        for (Match m : matches.values()) {
            if (m.group() == groupId) {
                l.add(m);
            }
        }
        Comparator<Match> byTime = Comparator.comparing((Match m) -> m.kickoff).thenComparingInt(m -> m.id);
        l.sort(groupId == GROUP_LIVE ? byTime : byTime.reversed());
        return l;
    }

    /** /lives */
    synchronized JSONObject lives(String base) throws JSONException {
        JSONArray datas = new JSONArray();
        for (Map.Entry<Integer, String> g : groupNames.entrySet()) {
            JSONArray items = new JSONArray();
            for (Match m : group(g.getKey())) {
                items.put(json(m, base));
            }
            datas.put(new JSONObject().put("id", g.getKey()).put("name", g.getValue())
                    .put("count", items.length()).put("items", items));
        }
        JSONArray recs = new JSONArray();
        for (int i = 0; i < recommends.length(); i++) {
            JSONObject r = recommends.getJSONObject(i);
            recs.put(new JSONObject().put("image", Media.imageUrl(base, r.getString("image")))
                    .put("liveId", r.getInt("liveId")).put("id", r.getInt("liveId")).put("title", r.getString("title")));
        }
        return new JSONObject().put("datas", datas).put("recommends", recs);
    }

    /** /live/type/{groupId}: the group's matches in sections, one per kickoff day. */
    synchronized JSONArray sections(int groupId, String base) throws JSONException {
        if (!groupNames.containsKey(groupId)) {
            throw ContentServer.ApiError.notFound("no match group " + groupId);
        }
        Map<String, JSONArray> days = new LinkedHashMap<>();
        for (Match m : group(groupId)) {
            days.computeIfAbsent(DAY.format(m.kickoff), d -> new JSONArray()).put(json(m, base));
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, JSONArray> d : days.entrySet()) {
            a.put(new JSONObject().put("name", d.getKey()).put("type", groupId).put("items", d.getValue()));
        }
        return a;
    }

    /** /live/{id} */
    synchronized JSONObject match(int id, String base) throws JSONException {
        return json(find(id), base);
    }

    /** /live/{id}/support/{first|second}: one more supporter for that side. */
    synchronized JSONObject support(int id, String side, String base) throws JSONException {
        Match m = find(id);
        if ("first".equals(side)) {
            m.firstSupport++;
        } else if ("second".equals(side)) {
            m.secondSupport++;
        } else {
            throw ContentServer.ApiError.notFound("no side '" + side + "' (first or second)");
        }
        return json(m, base);
    }

    /** /liveplay/{id}: the match's web play page. */
    synchronized String playPage(int id, String base) {
        Match m = matches.get(id);
        if (m == null) {
            throw ContentServer.ApiError.missing("no match with id " + id);
        }
        boolean finished = m.group() == GROUP_FINISHED;
        String title = teams.get(m.first) + " VS " + teams.get(m.second);
        return ContentServer.htmlPage(title, List.of(Media.url(base, streamKey(m), finished ? Media.MP4 : Media.M3U8)),
                m.name);
    }
}
