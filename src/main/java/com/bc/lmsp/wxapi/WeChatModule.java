/*
 * Wraps the WeChat open SDK: it registers an app id, sends login authorization requests and
 * webpage share messages, and turns each response the SDK delivers into a JSONObject for a stored
 * callback. Each auth request gets a fresh random state string, which is checked once when the
 * auth response comes back. registerApp must run before any send or handleIntent call, because
 * they all use api.
 */
package com.bc.lmsp.wxapi;

import android.content.Context;
import android.content.Intent;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class WeChatModule implements IWXAPIEventHandler {
	/**
	 * One generator is shared by all instances, so state values cannot be predicted.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private IWXAPI api;
	private MyCallBack mcb;
	/**
	 * State issued with the pending auth request; null when none is pending, and cleared by onResp
	 * once read.
	 */
	private String authState;

	/**
	 * Appends 32 lowercase hex characters from 16 random bytes to a fixed prefix; b & 0xff maps
	 * each byte into 0..255, so every byte gives exactly two digits, e.g. -1 becomes ff.
	 */
	private static String newAuthState() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder("wechat_sdk_zhuan_login_");
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * api stays null until this runs.
	 */
	public void registerApp(Context context,String app_id){
		api = WXAPIFactory.createWXAPI(context, app_id, true);
		api.registerApp(app_id);
	}

	/**
	 * Stores the callback that onResp reports to, and a new state that the response must echo. Any
	 * earlier pending state is replaced, so only the newest request's response can yield a code.
	 */
	public void sendAuthRequest(MyCallBack myCallBack) {
		mcb = myCallBack;

		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		authState = newAuthState();
		req.state = authState;
		api.sendReq(req);
	}

	/**
	 * Downloads thumbImage first and builds the share only inside the download callback, because
	 * the thumbnail bytes come from res "data". Missing fields fall back to fixed defaults, and
	 * scene stays the chat session unless type equals "shareToTimeline". A missing thumbImage
	 * throws JSONException at once, and nothing is sent.
	 */
	public void sendMessageToWx(final JSONObject json) {
		try {
			Utils.getByteArrayFromImageUrl(json.getString("thumbImage"), new MyCallBack() {
				@Override
				public void callback(JSONObject res) {
					try{
						WXWebpageObject wxwebpageobject = new WXWebpageObject();
						WXMediaMessage wxmediamessage = new WXMediaMessage();

						int scene = SendMessageToWX.Req.WXSceneSession;

						if (json.has("webpageUrl"))
							wxwebpageobject.webpageUrl = json.getString("webpageUrl");
						else
							wxwebpageobject.webpageUrl = "http://app.example/page/invite";

						if (json.has("title"))
							wxmediamessage.title = json.getString("title");
						else
							wxmediamessage.title = "走宝宝";

						if (json.has("description"))
							wxmediamessage.description = json.getString("description");
						else
							wxmediamessage.description = "让走路更有价值";

						if (json.has("type") && json.getString("type").equals("shareToTimeline"))
							scene = SendMessageToWX.Req.WXSceneTimeline;

						// If the callback result has no "data", get throws JSONException and the
						// share is skipped.
						wxmediamessage.thumbData = (byte[]) res.get("data");
						wxmediamessage.mediaObject = wxwebpageobject;

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "webpage";
						req.message = wxmediamessage;
						req.scene = scene;
						api.sendReq(req);
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The SDK parses the intent WeChat delivers and calls onReq or onResp on this object.
	 */
	public void handleIntent(final Intent intent) {
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Common fields are written first; the branches below add type-specific fields and may
		// overwrite errCode.
		JSONObject res=new JSONObject();
		try{
			res.put("errCode",resp.errCode);
			res.put("errStr",resp.errStr);
			res.put("openId",resp.openId);
			res.put("transaction",resp.transaction);

			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp r = (SendAuth.Resp) resp;
				// Reading and clearing the state together means a state matches at most once; a
				// second auth response finds null and is denied.
				String expectedState = authState;
				authState = null;
				res.put("type","SendAuth.Resp");
				// Only a response that echoes the exact state issued gets its code; otherwise
				// errCode becomes ERR_AUTH_DENIED and no code is added, though the received state
				// is still reported.
				if (expectedState != null && expectedState.equals(r.state)) {
					res.put("code",r.code);
				} else {
					res.put("errCode",BaseResp.ErrCode.ERR_AUTH_DENIED);
				}
				res.put("state",r.state);
				res.put("url",r.url);
				res.put("lang",r.lang);
				res.put("country",r.country);
			}
			else if (resp instanceof SendMessageToWX.Resp) {
				res.put("type","SendMessageToWX.Resp");
			}
			else if (resp instanceof PayResp) {
				PayResp r = (PayResp) resp;
				res.put("type","PayReq.Resp");
				res.put("returnKey",r.returnKey);
			}

			// Every response type, shares included, goes to the callback stored by the latest
			// sendAuthRequest.
			mcb.callback(res);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
