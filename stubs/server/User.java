// Part of the server stand-in (see StubServer): what the server keeps for one user.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class User {
    public long id;
    public int type;            // 1 user, 2 guest
    public String secret;
    public String phone;
    public String nickName;
    public String headImg;
    public String inviteCode;
    public long inviterId;
    public String createTime;
    public String wxId;
    public boolean wxBound;
    public boolean aliBound;
    public int coins;           // 金币
    public int cash;            // cents
    public int coinIncome;
    public int cashIncome;
    /** Steps by day (yyyy-MM-dd). */
    public final Map<String, Integer> steps = new TreeMap<>();
    /** Days signed in a row, the last one on lastSignDay. */
    public int signedDays;
    public String lastSignDay;
    public boolean signDoubled;
    public int signRemind;
    /** Task id -> status (0 to do, 1 going on, 2 done, 8 award to claim, 9 doing), its done count and claimed award. */
    public final Map<Integer, Integer> jobStatus = new HashMap<>();
    public final Map<Integer, Integer> jobDone = new HashMap<>();
    public final Map<Integer, Long> jobStart = new HashMap<>();
    public final Map<Integer, Integer> jobAward = new HashMap<>();
    public final Set<String> stagesAwarded = new HashSet<>();
    public final Map<Integer, Integer> coinsTaken = new HashMap<>();
    public final Map<Long, Integer> awardLogs = new HashMap<>();
    public final Set<Long> awardLogsDoubled = new HashSet<>();
    public final List<JSONObject> incomes = new ArrayList<>();
    public final List<JSONObject> withdraws = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    public final Set<Integer> achievementsTaken = new HashSet<>();
    public final Set<Integer> cardsDone = new HashSet<>();
    public final Set<Integer> praised = new HashSet<>();
    public final Set<Integer> collected = new HashSet<>();
    public JSONObject health = new JSONObject();
    public int regActStatus = 1;
    public int regActAmount;
    public int hbyDone;
    public long hbyNext;
    public int videoAwards;
    public int dayAwardsDrawn;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", nickName).put("nickName", nickName)
                .put("phone", phone == null ? "" : phone).put("headImg", headImg)
                .put("phoneActive", phone == null ? 0 : 1).put("type", type).put("inviteCode", inviteCode);
    }

    public int todaySteps() {
        Integer s = steps.get(StubServer.day(0));
        return s == null ? 0 : s;
    }

    /** Adds coins (amountType 1) or cash in cents (amountType 2), with an income row. */
    public void earn(int amount, int amountType, String descn, long bizNo) throws JSONException {
        if (amountType == 2) {
            cash += amount;
            cashIncome += Math.max(amount, 0);
        } else {
            coins += amount;
            coinIncome += Math.max(amount, 0);
        }
        incomes.add(0, new JSONObject().put("createTime", StubServer.now()).put("bizNo", String.valueOf(bizNo))
                .put("descn", descn).put("amount", amount).put("amountType", amountType));
    }

    public int todayCoins() throws JSONException {
        int sum = 0;
        String today = StubServer.day(0);
        for (JSONObject row : incomes) {
            if (row.getString("createTime").startsWith(today) && row.getInt("amountType") != 2 && row.getInt("amount") > 0) {
                sum += row.getInt("amount");
            }
        }
        return sum;
    }

    static JSONArray page(List<JSONObject> rows, int page, int pageSize) {
        JSONArray out = new JSONArray();
        for (int i = (Math.max(page, 1) - 1) * pageSize; i < rows.size() && i < Math.max(page, 1) * pageSize; i++) {
            out.put(rows.get(i));
        }
        return out;
    }
}
