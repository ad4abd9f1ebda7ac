// Part of the server stand-in (see StubServer): the paths that need a signed-in user, answered
// from what that user has sent before and from the catalogue.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StubServer.ok;
import static server.StubServer.reply;

class Routes {

    static JSONObject answer(StubServer s, User u, String path, Map<String, String> p) throws JSONException {
        JSONObject c = s.catalogue;
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        int pageSize = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 20;
        switch (path) {
            case "/api/user/info/get.htm":
                return ok(u.toJson());
            case "/api/user/bindInfos/get.htm":
                return ok(new JSONObject().put("1", new JSONObject().put("isBind", u.wxBound ? 1 : 0))
                        .put("2", new JSONObject().put("isBind", u.aliBound ? 1 : 0)));
            case "/api/user/wx/bind.htm":
                u.wxBound = true;
                u.wxId = "wx_" + p.get("code");
                return reply(200, "绑定成功", null);
            case "/api/user/alipay/bind.htm":
                u.aliBound = true;
                return reply(200, "绑定成功", null);
            case "/api/account/info.htm": {
                int rate = c.getInt("conversionRate");
                return ok(new JSONObject().put("jbBalance", u.coins).put("cashBalance", u.cash).put("conversionRate", rate)
                        .put("cashIncome", u.cashIncome).put("jbIncome", u.coinIncome).put("todayJb", u.todayCoins())
                        .put("conversionAmount", u.coins * 100 / rate).put("auditWithdrawCash", auditing(u)));
            }
            case "/api/account/income/list.htm":
                return ok(new JSONObject().put("count", u.incomes.size()).put("rows", User.page(u.incomes, page, pageSize)));
            case "/api/account/withdraw/amountMsg.htm":
                return ok(c.getJSONArray("withdrawAmounts"));
            case "/api/account/withdraw.htm": {
                int amount = Integer.parseInt(p.get("amount"));
                JSONObject choice = null;
                JSONArray amounts = c.getJSONArray("withdrawAmounts");
                for (int i = 0; i < amounts.length(); i++) {
                    if (String.valueOf(amounts.getJSONObject(i).getInt("userPrivilegeId")).equals(p.get("userPrivilegeId"))) {
                        choice = amounts.getJSONObject(i);
                    }
                }
                if (choice == null || choice.getInt("amount") != amount) {
                    return reply(500, "提现金额不正确", null);
                }
                if (u.type == 2) {
                    return reply(500, "请先登录", null);
                }
                if (amount <= 0 || amount > u.cash) {
                    return reply(500, "余额不足", null);
                }
                u.earn(-amount, 2, "提现", s.nextLogId());
                u.withdraws.add(0, new JSONObject().put("createTime", StubServer.now()).put("amount", amount)
                        .put("status", 1).put("statusDescn", "审核中"));
                return reply(200, "提现申请已提交", null);
            }
            case "/api/account/withdraw/list.htm":
                return ok(new JSONObject().put("count", u.withdraws.size()).put("rows", User.page(u.withdraws, page, pageSize)));
            case "/api/sign/info.htm":
                return ok(signInfo(c, u));
            case "/api/sign/do.htm": {
                JSONObject info = signInfo(c, u);
                if (info.getBoolean("doStatus")) {
                    return reply(500, "今天已签到", null);
                }
                int doCode = info.getInt("doCode");
                int amount = c.getJSONArray("signSteps").getJSONObject(doCode - 1).getInt("amount");
                u.signedDays = doCode;
                u.lastSignDay = StubServer.day(0);
                u.signDoubled = false;
                u.earn(amount, 1, "签到奖励", s.nextLogId());
                return ok(new JSONObject().put("amount", amount).put("amountMultiple", amount));
            }
            case "/api/sign/award/multiple.htm": {
                JSONObject info = signInfo(c, u);
                if (info.getInt("multipleStatus") != 2) {
                    return reply(500, "不能翻倍", null);
                }
                int amount = info.getInt("multipleAmount");
                u.signDoubled = true;
                u.earn(amount, 1, "签到翻倍", s.nextLogId());
                return multiple(amount);
            }
            case "/api/sign/remind/update.htm":
                u.signRemind = Integer.parseInt(p.get("status"));
                setJob(u, c, "remindSign", 2);
                return ok(null);
            case "/api/job/today/list.htm":
                return ok(jobs(c.getJSONArray("dailyJobs"), u, true));
            case "/api/job/sport/list.htm":
                return ok(jobs(c.getJSONArray("sportJobs"), u, false));
            case "/api/job/do.htm":
                return jobDo(s, u, Integer.parseInt(p.get("jobId")));
            case "/api/job/award/apply.htm": {
                int jobId = Integer.parseInt(p.get("jobId"));
                JSONObject job = job(c, jobId);
                if (job == null || status(u, jobId) != 8) {
                    return reply(500, "任务未完成", null);
                }
                int amount = job.getInt("amount");
                u.jobStatus.put(jobId, 2);
                u.jobAward.put(jobId, amount);
                u.earn(amount, 1, job.getString("title"), s.nextLogId());
                return ok(new JSONObject().put("amount", amount).put("awaitMultipleAmount", job.optInt("multiple", 1) > 1 ? amount : 0));
            }
            case "/api/job/multipleAward/apply.htm": {
                int jobId = Integer.parseInt(p.get("jobId"));
                Integer amount = u.jobAward.remove(jobId);
                if (amount == null) {
                    return reply(500, "不能翻倍", null);
                }
                u.earn(amount, 1, "任务翻倍", s.nextLogId());
                return multiple(amount);
            }
            case "/api/step/record.htm":
                u.steps.put(StubServer.day(0), Math.max(u.todaySteps(), Integer.parseInt(p.get("step"))));
                return ok(null);
            case "/api/step/showStepInfo.htm": {
                JSONArray coins = new JSONArray();
                JSONArray pops = c.getJSONArray("popCoins");
                for (int i = 0; i < pops.length(); i++) {
                    if (!u.coinsTaken.containsKey(pops.getJSONObject(i).getInt("id"))) {
                        coins.put(pops.getJSONObject(i));
                    }
                }
                return ok(new JSONObject().put("stepInfo", stepInfo(u.todaySteps(), StubServer.day(0)))
                        .put("stageInfo", stageInfo(c, u)).put("popCoins", coins));
            }
            case "/api/step/stepAward.htm": {
                String key = StubServer.day(0) + "/" + p.get("stage");
                JSONObject stage = null;
                JSONArray stages = c.getJSONArray("stages");
                for (int i = 0; i < stages.length(); i++) {
                    if (String.valueOf(stages.getJSONObject(i).getInt("step")).equals(p.get("stage"))) {
                        stage = stages.getJSONObject(i);
                    }
                }
                if (stage == null || stage.getInt("step") > u.todaySteps()) {
                    return reply(500, "步数不足", null);
                }
                int amount = stage.getInt("award");
                if ("2".equals(p.get("isMulti"))) {
                    if (!u.stagesAwarded.remove(key)) {
                        return reply(500, "不能翻倍", null);
                    }
                    u.stagesAwarded.add(key + "/x2");
                    u.earn(amount, 1, "步数奖励翻倍", s.nextLogId());
                    return multiple(amount);
                }
                if (u.stagesAwarded.contains(key) || u.stagesAwarded.contains(key + "/x2")) {
                    return reply(500, "已领取", null);
                }
                u.stagesAwarded.add(key);
                u.earn(amount, 1, "步数奖励", s.nextLogId());
                return ok(new JSONObject().put("amount", amount));
            }
            case "/api/step/coinAward.htm": {
                int popId = Integer.parseInt(p.get("popId"));
                JSONObject coin = byId(c.getJSONArray("popCoins"), popId);
                if (coin == null) {
                    return reply(500, "金币不存在", null);
                }
                int amount = coin.getInt("amount");
                Integer taken = u.coinsTaken.get(popId);
                if ("2".equals(p.get("isMulti"))) {
                    if (taken == null || taken != 1) {
                        return reply(500, "不能翻倍", null);
                    }
                    u.coinsTaken.put(popId, 2);
                    u.earn(amount, 1, "气泡金币翻倍", s.nextLogId());
                    return multiple(amount);
                }
                if (taken != null) {
                    return reply(500, "已领取", null);
                }
                u.coinsTaken.put(popId, 1);
                u.earn(amount, 1, "气泡金币", s.nextLogId());
                return ok(new JSONObject().put("amount", amount));
            }
            case "/api/record/step/list.htm": {
                List<JSONObject> rows = new ArrayList<>();
                // the last 30 days, oldest first: the chart ends on today
                for (int i = 29; i >= 0; i--) {
                    String day = StubServer.day(-i);
                    Integer steps = u.steps.get(day);
                    rows.add(stepInfo(steps == null ? 0 : steps, day));
                }
                return ok(new JSONObject().put("count", rows.size()).put("rows", User.page(rows, page, pageSize)));
            }
            case "/api/user/health/info.htm":
                return ok(u.health);
            case "/api/user/health/update.htm":
                for (String key : new String[]{"sex", "age", "height", "weight", "walkAim"}) {
                    if (p.containsKey(key)) {
                        u.health.put(key, Integer.parseInt(p.get(key)));
                    }
                }
                return ok(null);
            case "/api/user/share/info.htm":
                return ok(new JSONObject().put("url", c.getString("shareUrl") + "?inviteCode=" + u.inviteCode));
            case "/api/record/inviter/userNumRank.htm": {
                JSONArray rank = new JSONArray();
                for (User one : s.users.values()) {
                    int n = invitees(s, one).size();
                    if (n > 0) {
                        rank.put(new JSONObject().put("userId", one.id).put("inviteNum", n).put("userName", one.nickName).put("headImg", one.headImg));
                    }
                }
                return ok(rank);
            }
            case "/api/record/invitee/userList.htm": {
                List<JSONObject> rows = new ArrayList<>();
                for (User one : invitees(s, u)) {
                    rows.add(new JSONObject().put("userName", one.nickName).put("headImg", one.headImg).put("createTime", one.createTime).put("userId", one.id));
                }
                return ok(new JSONObject().put("count", rows.size()).put("rows", User.page(rows, page, pageSize)));
            }
            case "/api/record/invitee/commissionList.htm": {
                List<JSONObject> rows = new ArrayList<>();
                for (User one : invitees(s, u)) {
                    rows.add(new JSONObject().put("userName", one.nickName).put("headImg", one.headImg).put("createTime", one.createTime)
                            .put("inviterCommission", one.coinIncome * c.getInt("commissionPercent") / 100));
                }
                return ok(new JSONObject().put("count", rows.size()).put("rows", User.page(rows, page, pageSize)));
            }
            case "/api/accomplishment/list.htm":
                return ok(achievements(c, u));
            case "/api/accomplishment/accomplishmentAward.htm": {
                int id = Integer.parseInt(p.get("accomplishmentId"));
                JSONObject a = achievement(c, u, id);
                if (a == null || a.getInt("state") != 1) {
                    return reply(500, "不能领取", null);
                }
                u.achievementsTaken.add(id);
                u.earn(a.getInt("amount"), 1, "成就奖励", s.nextLogId());
                return ok(new JSONObject().put("amount", a.getInt("amount")));
            }
            case "/api/act/reg/info.htm":
                return ok(new JSONObject().put("doStatus", u.regActStatus != 1).put("amount", c.getInt("regActAmount")));
            case "/api/act/reg/award/apply.htm": {
                if (u.regActStatus != 1) {
                    return reply(500, "已领取", null);
                }
                u.regActStatus = 2;
                u.regActAmount = c.getInt("regActAmount");
                u.earn(u.regActAmount, 1, "新人红包", s.nextLogId());
                return ok(new JSONObject().put("amount", u.regActAmount));
            }
            case "/api/act/reg/award/multiple.htm": {
                if (u.regActStatus != 2) {
                    return reply(500, "不能翻倍", null);
                }
                u.regActStatus = 3;
                u.earn(u.regActAmount, 1, "新人红包翻倍", s.nextLogId());
                return multiple(u.regActAmount);
            }
            case "/api/conv/day/award/apply.htm": {
                JSONArray prizes = c.getJSONArray("convAwards");
                JSONObject prize = prizes.getJSONObject(u.dayAwardsDrawn++ % prizes.length());
                return ok(new JSONArray().put(new JSONObject().put("awardId", prize.getInt("awardId")).put("awardName", prize.getString("awardName"))));
            }
            case "/api/conv/award/convert/info.htm": {
                JSONArray prizes = c.getJSONArray("convAwards");
                JSONArray data = new JSONArray();
                for (int i = 0; i < prizes.length(); i++) {
                    // pieces are drawn in turn: how many of this one so far, toward the award it converts into
                    JSONObject prize = prizes.getJSONObject(i);
                    int drawn = (u.dayAwardsDrawn - i + prizes.length() - 1) / prizes.length();
                    data.put(new JSONObject().put("awardId", prize.getInt("convertAwardId")).put("fromAwardUnitNum", prize.getInt("fromAwardUnitNum"))
                            .put("awardUnitBalance", Math.min(drawn, prize.getInt("fromAwardUnitNum"))));
                }
                return ok(data);
            }
            case "/api/hby/info.htm": {
                long left = Math.max(0, (u.hbyNext - System.currentTimeMillis()) / 1000);
                return ok(new JSONObject().put("applyStatus", left > 0 ? 2 : 1).put("maxAmount", c.getInt("hbyMaxAmount"))
                        .put("leftApplyHbSecond", left).put("hasAddApply", u.hbyDone > 0 ? 2 : 1));
            }
            case "/api/hby/award/apply.htm": {
                int amount = Math.min(Integer.parseInt(p.get("amount")), c.getInt("hbyMaxAmount"));
                if (amount == 0) {
                    // no packet tapped: the app shows an encouragement award, which the server grants
                    amount = c.getInt("hbyEncourageAmount");
                }
                long logId = s.nextLogId();
                u.hbyDone++;
                u.hbyNext = System.currentTimeMillis() + c.getInt("hbyIntervalSeconds") * 1000L;
                u.awardLogs.put(logId, amount);
                u.earn(amount, 1, "红包雨", logId);
                return ok(new JSONObject().put("awardLogId", logId).put("amount", amount));
            }
            case "/api/hby/award/multiple.htm":
            case "/api/scratchCard/award/multiple.htm":
            case "/api/box/award/multiple.htm": {
                long logId = Long.parseLong(p.get("awardLogId"));
                Integer amount = u.awardLogs.get(logId);
                if (amount == null || !u.awardLogsDoubled.add(logId)) {
                    return reply(500, "不能翻倍", null);
                }
                u.earn(amount, 1, "奖励翻倍", s.nextLogId());
                return multiple(amount);
            }
            case "/api/scratchCard/list.htm": {
                JSONArray cards = new JSONArray();
                JSONArray all = c.getJSONArray("scratchCards");
                for (int i = 0; i < all.length(); i++) {
                    if (!u.cardsDone.contains(all.getJSONObject(i).getInt("id"))) {
                        cards.put(all.getJSONObject(i));
                    }
                }
                return ok(new JSONObject().put("cardList", cards).put("isShowAd", c.getBoolean("scratchCardShowAd"))
                        .put("leftCardNum", cards.length()).put("cardCount", all.length()).put("diffNextTime", secondsToMidnight()));
            }
            case "/api/scratchCard/info.htm": {
                JSONObject card = byId(c.getJSONArray("scratchCards"), Integer.parseInt(p.get("id")));
                return card == null ? reply(500, "卡片不存在", null) : ok(card);
            }
            case "/api/scratchCard/do.htm": {
                int id = Integer.parseInt(p.get("id"));
                JSONObject card = byId(c.getJSONArray("scratchCards"), id);
                if (card == null || !u.cardsDone.add(id)) {
                    return reply(500, "卡片已刮过", null);
                }
                // the card shows awardNum winning symbols: its award is that place of the table
                int amount = card.getJSONArray("awards").getJSONObject(card.getJSONObject("scratchAward").getInt("awardNum") - 1).getInt("amount");
                long logId = s.nextLogId();
                u.awardLogs.put(logId, amount);
                u.earn(amount, 1, "刮刮卡", logId);
                return ok(new JSONObject().put("amount", amount).put("awardLogId", logId).put("isShowAd", c.getBoolean("scratchCardShowAd")));
            }
            case "/api/box/do.htm": {
                JSONArray amounts = c.getJSONArray("boxAmounts");
                int amount = amounts.getInt(u.awardLogs.size() % amounts.length());
                long logId = s.nextLogId();
                u.awardLogs.put(logId, amount);
                u.earn(amount, 1, "摇钱树", logId);
                return ok(new JSONObject().put("amount", amount).put("awardLogId", logId).put("isShowAd", c.getBoolean("boxShowAd")));
            }
            case "/api/help/propose.htm":
                u.feedback.add(new JSONObject().put("content", p.get("content")).put("mail", p.get("mail")));
                return reply(200, "提交成功", null);
            default:
                return Videos.answer(s, u, path, p);
        }
    }

    static JSONObject multiple(int amount) throws JSONException {
        return ok(new JSONObject().put("multipleAmount", amount).put("amount", amount));
    }

    static int auditing(User u) throws JSONException {
        int sum = 0;
        for (JSONObject w : u.withdraws) {
            if (w.getInt("status") == 1) {
                sum += w.getInt("amount");
            }
        }
        return sum;
    }

    /** Seven days a round: today's place is the day after the last one signed, if that was yesterday. */
    static JSONObject signInfo(JSONObject c, User u) throws JSONException {
        JSONArray steps = c.getJSONArray("signSteps");
        boolean signedToday = StubServer.day(0).equals(u.lastSignDay);
        int doCode;
        if (signedToday) {
            doCode = u.signedDays;
        } else if (StubServer.day(-1).equals(u.lastSignDay)) {
            doCode = u.signedDays % steps.length() + 1;
        } else {
            doCode = 1;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < steps.length(); i++) {
            out.put(new JSONObject(steps.getJSONObject(i).toString()).put("setpCode", i + 1));
        }
        int amount = steps.getJSONObject(doCode - 1).getInt("amount");
        return new JSONObject().put("steps", out).put("doCode", doCode).put("doStatus", signedToday)
                .put("multipleStatus", signedToday && !u.signDoubled ? 2 : 1).put("multipleAmount", amount)
                .put("signDays", signedToday ? doCode : doCode - 1).put("remindStatus", u.signRemind);
    }

    static JSONObject job(JSONObject c, int jobId) throws JSONException {
        JSONObject j = byId(c.getJSONArray("dailyJobs"), jobId);
        j = j != null ? j : byId(c.getJSONArray("sportJobs"), jobId);
        return j != null ? j : byId(c.getJSONArray("otherJobs"), jobId);
    }

    static int status(User u, int jobId) {
        Integer st = u.jobStatus.get(jobId);
        return st == null ? 0 : st;
    }

    static void setJob(User u, JSONObject c, String appKey, int status) throws JSONException {
        for (String list : new String[]{"dailyJobs", "sportJobs"}) {
            JSONArray jobs = c.getJSONArray(list);
            for (int i = 0; i < jobs.length(); i++) {
                if (appKey.equals(jobs.getJSONObject(i).getString("appKey"))) {
                    u.jobStatus.put(jobs.getJSONObject(i).getInt("id"), status);
                }
            }
        }
    }

    /**
     * A task done planNum times has its award to claim (8). A task with a duration (sport) is
     * doing (9) until its seconds have passed, then its award is to claim.
     */
    static JSONObject jobDo(StubServer s, User u, int jobId) throws JSONException {
        JSONObject job = job(s.catalogue, jobId);
        if (job == null) {
            return reply(500, "任务不存在", null);
        }
        int st = status(u, jobId);
        if (st == 2 || st == 8 || st == 9) {
            return reply(500, "任务进行中或已完成", null);
        }
        if (job.optInt("seconds") > 0) {
            u.jobStatus.put(jobId, 9);
            u.jobStart.put(jobId, System.currentTimeMillis());
            return ok(new JSONObject().put("jobId", jobId).put("applyStatus", 9));
        }
        int done = u.jobDone.containsKey(jobId) ? u.jobDone.get(jobId) + 1 : 1;
        u.jobDone.put(jobId, done);
        if (job.optBoolean("payOnDo")) {
            // a task that is not listed (a picture on the home tab, the intercept popup's video): its coins come at once
            u.jobStatus.put(jobId, done >= job.optInt("planNum", 1) ? 2 : 1);
            u.earn(job.getInt("amount"), 1, job.getString("title"), s.nextLogId());
            return ok(new JSONObject().put("jobId", jobId).put("applyStatus", u.jobStatus.get(jobId)).put("amount", job.getInt("amount")));
        }
        u.jobStatus.put(jobId, done >= job.optInt("planNum", 1) ? 8 : 1);
        return ok(new JSONObject().put("jobId", jobId).put("applyStatus", u.jobStatus.get(jobId)));
    }

    static JSONArray jobs(JSONArray list, User u, boolean daily) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject job = new JSONObject(list.getJSONObject(i).toString());
            int id = job.getInt("id");
            int st = status(u, id);
            int left = 0;
            if (st == 9) {
                long passed = (System.currentTimeMillis() - u.jobStart.get(id)) / 1000;
                left = (int) Math.max(0, job.getInt("seconds") - passed);
                if (left == 0) {
                    st = 8;
                    u.jobStatus.put(id, 8);
                    u.jobDone.put(id, 1);
                }
            }
            int done = u.jobDone.containsKey(id) ? u.jobDone.get(id) : 0;
            job.put("applyStatus", st).put("doNum", done).put("applyLeftTime", left).put("awaitBaseAmount", st == 8 || st == 9 ? job.getInt("amount") : 0);
            if (daily) {
                job.put("userJob", new JSONObject().put("status", st).put("doNum", done));
            }
            out.put(job);
        }
        return out;
    }

    static JSONObject stepInfo(int steps, String day) throws JSONException {
        return new JSONObject().put("stepCount", steps).put("duration", steps / 2).put("distance", Math.round(steps * 0.6) / 1000.0)
                .put("kilocalorie", Math.round(steps * 0.04 * 10) / 10.0).put("day", day);
    }

    /** The first reached stage not yet awarded today is the one to claim; the next is the first not reached. */
    static JSONObject stageInfo(JSONObject c, User u) throws JSONException {
        JSONArray stages = c.getJSONArray("stages");
        int steps = u.todaySteps();
        JSONObject claim = null;
        JSONObject next = stages.getJSONObject(stages.length() - 1);
        int lastReached = 0;
        for (int i = stages.length() - 1; i >= 0; i--) {
            JSONObject st = stages.getJSONObject(i);
            String key = StubServer.day(0) + "/" + st.getInt("step");
            if (st.getInt("step") <= steps) {
                lastReached = Math.max(lastReached, st.getInt("step"));
                if (!u.stagesAwarded.contains(key) && !u.stagesAwarded.contains(key + "/x2")) {
                    claim = st;
                }
            } else {
                next = st;
            }
        }
        return new JSONObject().put("lastStage", claim != null ? claim.getInt("step") : lastReached)
                .put("lastStageAwarded", claim != null ? claim.getInt("award") : 0)
                .put("nextStage", next.getInt("step")).put("nextStageAward", next.getInt("award"));
    }

    static List<User> invitees(StubServer s, User u) {
        List<User> list = new ArrayList<>();
        for (User one : s.users.values()) {
            if (one.inviterId == u.id) {
                list.add(one);
            }
        }
        return list;
    }

    /** Groups of achievements; an achievement is not done (0), done (1) when its steps are reached on some day, taken (2) once claimed. */
    static JSONObject achievements(JSONObject c, User u) throws JSONException {
        JSONArray groups = c.getJSONArray("achievements");
        JSONArray list = new JSONArray();
        int got = 0;
        int done = 0;
        for (int g = 0; g < groups.length(); g++) {
            JSONArray items = new JSONArray();
            JSONArray src = groups.getJSONObject(g).getJSONArray("groupList");
            for (int i = 0; i < src.length(); i++) {
                JSONObject a = achievement(c, u, src.getJSONObject(i).getInt("id"));
                got += a.getInt("state") == 2 ? 1 : 0;
                done += a.getInt("state") >= 1 ? 1 : 0;
                items.put(a);
            }
            list.put(new JSONObject().put("groupName", groups.getJSONObject(g).getString("groupName")).put("groupList", items));
        }
        return new JSONObject().put("gotSum", got).put("doneSum", done).put("list", list);
    }

    static JSONObject achievement(JSONObject c, User u, int id) throws JSONException {
        JSONArray groups = c.getJSONArray("achievements");
        for (int g = 0; g < groups.length(); g++) {
            JSONObject a = byId(groups.getJSONObject(g).getJSONArray("groupList"), id);
            if (a != null) {
                a = new JSONObject(a.toString());
                int best = 0;
                for (int steps : u.steps.values()) {
                    best = Math.max(best, steps);
                }
                int state = u.achievementsTaken.contains(id) ? 2 : best >= a.getInt("step") ? 1 : 0;
                return a.put("state", state).put("doneTime", state >= 1 ? StubServer.day(0) : "");
            }
        }
        return null;
    }

    static JSONObject byId(JSONArray list, int id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static long secondsToMidnight() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        long now = cal.getTimeInMillis();
        cal.add(java.util.Calendar.DAY_OF_MONTH, 1);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        return (cal.getTimeInMillis() - now) / 1000;
    }
}
