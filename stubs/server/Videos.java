// Part of the server stand-in (see StubServer): the video feed, its praise counts and its award.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static server.StubServer.ok;
import static server.StubServer.reply;

class Videos {

    static JSONObject answer(StubServer s, User u, String path, Map<String, String> p) throws JSONException {
        JSONObject c = s.catalogue;
        JSONArray videos = c.getJSONArray("videos");
        int pageSize = 10;
        switch (path) {
            case "/api/video/list.htm":
            case "/api/record/video/collectList.htm": {
                int page = Integer.parseInt(p.get("page"));
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * pageSize; i < videos.length() && i < page * pageSize; i++) {
                    JSONObject v = videos.getJSONObject(i);
                    if (path.startsWith("/api/video/") || u.praised.contains(v.getInt("id"))) {
                        data.put(v);
                    }
                }
                return ok(data);
            }
            case "/api/video/show/info.htm": {
                int id = Integer.parseInt(p.get("id"));
                JSONObject v = Routes.byId(videos, id);
                int praises = 0;
                for (User one : s.users.values()) {
                    praises += one.praised.contains(id) ? 1 : 0;
                }
                return ok(new JSONObject().put("collectInfo", new JSONObject().put("status", u.praised.contains(id) ? 1 : 2))
                        .put("collectNum", v.optInt("collectNum") + praises).put("shareNum", v.optInt("shareNum")));
            }
            case "/api/video/praise.htm": {
                int id = Integer.parseInt(p.get("id"));
                if ("1".equals(p.get("status"))) {
                    u.praised.add(id);
                } else {
                    u.praised.remove(id);
                }
                return ok(null);
            }
            case "/api/video/award/info.htm":
                return ok(awardInfo(c, u));
            case "/api/user/video/award/apply.htm": {
                JSONObject info = awardInfo(c, u);
                int amount = info.getInt("awardType") == 1 ? c.getInt("videoAward") : c.getInt("videoHighAward");
                u.videoAwards++;
                u.earn(amount, 1, "看视频奖励", s.nextLogId());
                return ok(new JSONObject().put("amount", amount).put("next", awardInfo(c, u)));
            }
            default:
                return reply(404, "未知接口 " + path, null);
        }
    }

    /** Every planNum-th award is the high one (awardType 2); before it the count is shown. */
    static JSONObject awardInfo(JSONObject c, User u) throws JSONException {
        int plan = c.getInt("videoHighAwardEvery");
        int done = u.videoAwards % plan;
        return new JSONObject().put("awardType", done == plan - 1 ? 2 : 1)
                .put("highAwardInfo", new JSONObject().put("doNum", done).put("planNum", plan));
    }
}
