/*
 * Collects static helpers used across the app's screens: downloading and caching files and images,
 * URL encoding and query building, request signing, navigation by link or activity class, timers,
 * time and money formatting, and statistics reporting. The file cache works as a chain:
 * setImageValue calls cacheFile, which looks up a JSON index kept through ConfigService by
 * getFileCache, downloads with OkHttp when there is no hit, and records the result with
 * addFileCache. Results come back through callbacks on different threads. cacheFile may call back
 * on the caller's thread or on an OkHttp worker, while getByteArrayFromImageUrl always posts to
 * the main thread. The only mutable static field is lastClickTime for isFastDoubleClick; goLogin
 * keeps its guard flag in SharedPreferencesHelper instead.
 */
package com.bc.lmsp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.routes.my.Login;
import com.bc.lmsp.routes.my.Withdraw;
import com.bc.lmsp.routes.task.JumpDog;
import com.bc.lmsp.routes.task.MoneyTree;
import com.bc.lmsp.routes.task.NineBlock;
import com.bc.lmsp.routes.task.RotateTable;
import com.bc.lmsp.routes.task.ScratchCardList;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.step.Invite;
import com.bc.lmsp.tt.utils.TToast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Resolves a URL to a local file path and passes it to callback, or null when the file cannot
	 * be had. A hit in the cache index calls back at once on the calling thread; otherwise the
	 * download and the callback happen later. cachePath is appended straight after the external
	 * cache directory, and the file name straight after cachePath, so it must begin and end with a
	 * separator, as the default "/temp/" does.
	 */
	public static void cacheFile(final Activity activity, final String url, final String cachePath, final MyCallBackObj callback) {
		String cachedPath = getFileCache(activity, url);
		if ( cachedPath != null) {
			callback.callback(cachedPath);
			return;
		}

		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		client.newCall(request)
			.enqueue(new Callback(){

				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
					// Network failures give null and create no file.
					callback.callback(null);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// This callback runs on an OkHttp worker thread, not the main thread, so
					// callers must post any UI work themselves, as setImageValue does. An error
					// status is no picture: nothing is saved and the caller gets null.
					if (!response.isSuccessful()) {
						response.close();
						callback.callback(null);
						return;
					}
					String desPath = activity.getExternalCacheDir() + (cachePath == null ? "/temp/" : cachePath);
					File pathFile = new File(desPath);
					if (!pathFile.exists()) pathFile.mkdirs();
					// The file name is the URL's last path segment, percent-decoded, so
					// ".../img/a%20b.png" is stored as "a b.png"; a query string after the last
					// slash stays part of the name.
					String desFile = desPath + Utils.decodeURIComponent(url.substring(url.lastIndexOf("/") + 1));
					File file = new File(desFile);
					// Decoding can produce separators or "..", as "..%2Fx" becomes "../x", so the
					// resolved file is checked to sit inside the cache folder before anything is
					// written.
					if (!isInsideDir(pathFile, file)) {
						response.close();
						callback.callback(null);
						return;
					}
					// A file of the same name from an earlier download is reused without reading
					// the body, and the index is pointed at it; two URLs with the same last
					// segment therefore map to one file.
					if (file.exists()) {
						response.close();
						addFileCache(activity, url, desFile);
						callback.callback(desFile);
						return;
					}
					byte[] buffer = new byte[2048];
					int length = 0;
			        InputStream input = null;
			        FileOutputStream output = null;

			        try {
			        	input = response.body().byteStream();
			            output = new FileOutputStream(file);
			            while ((length = input.read(buffer)) != -1)
			            	output.write(buffer, 0, length);
			            output.flush();
						// The index entry is written only after the whole body is on disk, so
						// getFileCache never returns this file for this URL while it is still
						// being written.
						addFileCache(activity, url, desFile);
			            callback.callback(desFile);
			        } catch (Exception e) {
			            e.printStackTrace();
						// A download that broke off leaves no partial file for later loads.
						file.delete();
						callback.callback(null);
			        } finally {
				        try {
					        if (input != null) input.close();
				        	if (output != null) output.close();
				        } catch (IOException e) {}
			        }
				}
			});
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and requires at least one
	 * character after the folder and its separator. For a folder /c/temp, /c/temp/a.png passes,
	 * /c/temp/../x resolves to /c/x and fails, /c/temp2/a fails thanks to the separator, and the
	 * folder itself fails.
	 */
	public static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base + File.separator) && target.length() > base.length() + 1;
	}

	/**
	 * Looks url up in the cache index, a JSON object stored under "FileCacheKey" that maps each
	 * URL to a file path. An entry whose file no longer exists is removed, the index is saved
	 * again, and null is returned. A missing index gives null; an unparsable one also gives null
	 * and the error is reported through StatisticsUtils.
	 */
	public static String getFileCache(Activity activity, String url) {
		String ret = null;
		String cacheIndex = ConfigService.getValue(activity, "FileCacheKey");
		if (!isEmpty(cacheIndex)) {
			try {
				JSONObject obj = new JSONObject(cacheIndex);
				if (obj.has(url)) {
					String filePath = obj.getString(url);
					File file = new File(filePath);
					if (file.exists()) {
						ret = filePath;
					} else {
						obj.remove(url);
						ConfigService.insert(activity, "FileCacheKey", obj.toString());
					}
				}
			} catch(JSONException e) {
				StatisticsUtils.doException(activity, e);
			}
		}
		return ret;
	}

	/**
	 * Adds or replaces the entry for url in the same index, starting a new object when none is
	 * stored. If the stored index cannot be parsed, nothing is saved and the error is reported.
	 */
	public static void addFileCache(Activity activity, String url, String filePath) {
		String cacheIndex = ConfigService.getValue(activity, "FileCacheKey");
		try {
			JSONObject obj;
			if (isEmpty(cacheIndex)) {
				obj = new JSONObject();
			} else {
				obj = new JSONObject(cacheIndex);
			}

			obj.put(url, filePath);
			ConfigService.insert(activity, "FileCacheKey", obj.toString());
		} catch (JSONException e) {
			StatisticsUtils.doException(activity, e);
		}
	}

	/**
	 * Shows the image at url in imageView. A URL ending in "gif" goes straight to Glide with
	 * RESOURCE disk caching; anything else is first cached with cacheFile so that its real type
	 * can be read from the file. Both loaders are still given the URL, not the local path: the
	 * local copy only decides whether Glide, for GIF data, or AQuery draws it.
	 */
	public static void setImageValue(final Activity activity, final ImageView imageView, String url) {
		if (!url.startsWith("http")) {
			url = "http:" + url;
		}

		if (url.endsWith("gif")) {
			RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
			Glide
				.with(activity)
				.load(url)
				.apply(options)
				.into(imageView);
		} else {
			final String imageUrl = url;
			Utils.cacheFile(activity, url, null, new MyCallBackObj() {

				public void callback(final Object data) {
					if (data == null) {
						// Called on the network thread here, so the view is touched on the main one.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								(new AQuery(activity)).id(imageView).image(imageUrl);
							}
						});
						return;
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the header is decoded, so no pixel memory is used. outMimeType is then
					// "image/gif" for GIF data even when the URL has no gif ending, and null for a
					// file that is not a readable image, which falls to AQuery.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile((String)data, options);
					final String type = options.outMimeType;

					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							if ("image/gif".equals(type)) {
								RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
								Glide
									.with(activity)
									.load(imageUrl)
									.apply(options)
									.into(imageView);
							} else {
								(new AQuery(activity)).id(imageView).image(imageUrl);
							}
						}

					});
				}

			});
		}
	}

	/**
	 * Joins the object's keys and values as key=value pairs separated by &, in the order keys()
	 * returns them. Only values are escaped with encodeURIComponent; keys are written as they are.
	 * Example: {"a":"1 2","b":"x"} gives the pairs a=1%202 and b=x; an empty object gives "".
	 */
	public static String jsonToUrlParams(JSONObject obj){
		Iterator<String> keys = obj.keys();
		StringBuffer buffer = new StringBuffer("");
		boolean first = true;
		String param = null;
		while(keys.hasNext()){
			String key = keys.next();
			if(first){
				first = false;
			} else {
				buffer.append("&");
			}
			buffer.append(key).append("=");
			try {
				param = obj.getString(key);
				buffer.append(encodeURIComponent(param));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}

	/**
	 * Downloads address on a new thread with getImageFromURL and hands the result to callback on
	 * the main thread under the key "data". When the download fails the value is null, which
	 * org.json's put treats as removing the key, so the callback then gets an empty object and has
	 * to check has("data").
	 */
	public static void getByteArrayFromImageUrl(final String address, final MyCallBack callback) {
		new Thread(new Runnable() {

			public void run() {
				final JSONObject ret = new JSONObject();
				try {
					ret.put("data", Utils.getImageFromURL(address));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					public void run() {
						callback.callback(ret);
					}

				});
			}

		}).start();
	}

	/**
	 * Fetches path with a blocking HTTP GET and returns the body bytes, or null on any failure, so
	 * it must not run on the main thread. The 6-second limit applies to connecting only.
	 */
	public static byte[] getImageFromURL(String path) {
		byte[] data = null;
		HttpURLConnection conn = null;
		InputStream inStream = null;

		try {
			if (!path.startsWith("http")) path = "http:" + path;
			URL url = new URL(path);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setDoInput(true);
	        conn.setRequestMethod("GET");
	        conn.setConnectTimeout(6000);
	        // getInputStream throws for error statuses such as 404, which ends in the IOException
	        // branch and null; the 200 check below then rules out the other success codes.
	        inStream = conn.getInputStream();

	        // 通过输入流获取图片数据
	        // 获得图片的二进制数据

	        //输入流时，定义一个将二进制流转化成byte数组
	        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	data = readInputStream(inStream);
	        }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return data;
	}

	/**
	 * Reads the stream to its end into memory and closes it before returning, so the caller gives
	 * up inStream. If a read fails partway, the bytes read so far are returned rather than null.
	 */
	public static byte[] readInputStream(InputStream inStream) {
		//创建一个Buffer字符串
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        //每次读取的字符串长度，如果为-1，代表全部读取完毕
		//使用一个输入流从buffer里把数据读取出来
        byte[] buffer = new byte[1024];
        int len = 0;

        try {
			//用输出流往buffer里写入数据，中间参数代表从哪个位置开始读，len代表读取的长度
			while((len = inStream.read(buffer)) != -1)
				outSteam.write(buffer, 0, len);

			outSteam.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

        //把outStream里的数据写入内存
        byte[] data = outSteam.toByteArray();

		try {
			inStream.close();
			outSteam.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        return data;
	}

	public static Bitmap getBitmapFromByte(byte[] bytes) {
		// decodeByteArray itself returns null for bytes that are not a decodable image.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Sets the ListView's height to the sum of its items' heights plus the dividers between them.
	 * Each item view is built fresh from the adapter and measured with unconstrained specs.
	 * Example: three items of 100 px with a 2 px divider give 3*100 + 2*2 = 304 px. The adapter
	 * must be set first, or nothing changes.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) return;
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Calls callback once, with an empty JSONObject, after time milliseconds. The tick interval
	 * equals the whole time, so onTick has nothing to do. CountDownTimer delivers through a
	 * Handler of the calling thread, so this must be called on a thread with a Looper, such as the
	 * main thread. The timer cannot be cancelled.
	 */
	public static void setTimeout(final MyCallBack callback, long time) {
		new CountDownTimer(time, time) {

			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				callback.callback(new JSONObject());
			}

		}.start();
	}

	/**
	 * The same one-shot timer, returned so the caller can cancel() it before it fires.
	 */
	public static CountDownTimer setTimeoutRet(final MyCallBack callback, long time) {
		CountDownTimer timer = new CountDownTimer(time, time) {

			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				callback.callback(new JSONObject());
			}

		};

		timer.start();
		return timer;
	}

	/**
	 * Opens the Login screen and ignores further calls for about 3 seconds: the "goLogin"
	 * preference is set to "true" first and set back to "false" by a timer. The flag lives in
	 * preferences rather than a field, so every caller shares it. The timer needs a Looper thread,
	 * as with setTimeout.
	 */
	static public void goLogin(Context activity) {
		// 防止多次调用goLogin方法
		if("true".equals(SharedPreferencesHelper.get("goLogin"))){
			return;
		}
		SharedPreferencesHelper.insertUpdate("goLogin", "true");
		Intent intent = new Intent();
		intent.setClass(activity, Login.class);
		activity.startActivity(intent);
		setTimeout(new MyCallBack() {

			@Override
			public void callback(JSONObject resp) {
				SharedPreferencesHelper.insertUpdate("goLogin", "false");
			}

		}, 3000);
	}

	static public boolean isRealLogin(Activity activity) {
		UserDto userDto = ConfigService.getUser(activity);
		// A stored user of type 2 counts as not logged in, as does no stored user at all.
		return userDto != null && userDto.getType() != 2;
	}

	static public void goWithdraw(Activity activity) {
		if (Utils.isRealLogin(activity)) {
			Utils.goPage(activity, Withdraw.class);
		} else {
			Utils.goLogin(activity);
		}
	}

	static public void goPage(final Activity activity, String link, MyCallBack mcbAfterClose) {
		if (link.startsWith("zoubaobao")) {
			String[] linkParts = link.split("//");
			// The link must contain "//" followed by a host, or reading linkParts[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] pathParts = linkParts[1].split("/");
			switch (pathParts[0]) {
				case "invite":
					if (ifGoLogin(activity)) goPage(activity, Invite.class);
					break;
				case "moneytree":
					goPage(activity, MoneyTree.class);
					break;
				case "rotatetable":
					Utils.openWebPage(activity, "http://h5.app.example/page/RotateTable2?jobId=22", RotateTable.class);
					break;
				case "nineblock":
					Utils.openWebPage(activity, "http://h5.app.example/page/NineBlock", NineBlock.class);
					break;
				case "jumpdog":
					Utils.openWebPage(activity, "http://h5.app.example/page/jumpdog", JumpDog.class);
					break;
				case "scratchcard":
					goPage(activity, ScratchCardList.class);
					break;
				case "dongdong":
					// Switches tabs through a broadcast that carries the tab position in "index",
					// rather than by opening a screen.
					activity.sendBroadcast(new Intent("com.bc.lmsp.routes.TabActivity.setCurrentItem").putExtra("index", 1));
					break;
				case "zhuanzhuan":
					activity.sendBroadcast(new Intent("com.bc.lmsp.routes.TabActivity.setCurrentItem").putExtra("index", 2));
					break;
				case "awardvideo":
					AdParam param = new AdParam(activity, null, null, pathParts[1]);
					param.setMcbAfterFail(new MyCallBack() {

						public void callback(JSONObject data) {
							TToast.show(activity, "当前参与人数较多，请稍后重试");
						}

					});
					param.setMcbAfterClose(mcbAfterClose);
					AdUtils.loadVideoAd(param);
					break;
			}
		} else {
			if (link.startsWith("http")) {
				Utils.openWebPage(activity, link);
			}
		}
	}

	static public void goPage(Activity activity, String link) {
		goPage(activity, link, null);
	}

	static public void goPage(Context activity, Class actClass) {
		Intent intent = new Intent();
		intent.setClass(activity, actClass);
		activity.startActivity(intent);
	}

	/**
	 * params travel as a JSON string extra named "params", which the opened activity has to parse
	 * back; params must not be null.
	 */
	static public void goPage(Context activity, Class actClass, JSONObject params) {
		Intent intent = new Intent();
		intent.setClass(activity, actClass);
		intent.putExtra("params", params.toString());
		activity.startActivity(intent);
	}

	static public boolean isEmpty (String str) {
		// Besides null and "", the literal strings "null" and "undefined" count as empty, so a
		// value that reads "null" is treated as missing.
		return str == null || "".equals(str) || "null".equals(str) || "undefined".equals(str);
	}

	/**
	 * Returns the trimmed text, or "" when it equals useless, so placeholder text counts as no
	 * input.
	 */
	static public String getText (TextView tv, String useless) {
		String ret = tv.getText().toString().trim();
		if (useless != null && useless.equals(ret)) return "";
		return ret;
	}

	static public String getText (TextView tv) {
		return tv.getText().toString().trim();
	}

	/**
	 * True only when response has a "code" of 200, as a number or numeric text. A null response or
	 * a missing or non-numeric code gives false.
	 */
	static public boolean isHttpOk(JSONObject response) {
		boolean ret = false;
		if (response != null) {
			try {
				ret = response.getInt("code") == 200;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	// 用 BigDecimal 做除法
	static public double divide(double a, double b) {
		// BigDecimal.divide without a scale needs an exact, terminating quotient: 1 / 3 throws
		// ArithmeticException, as does b = 0. Division by 100, as in moneyFmt, always terminates.
		return BigDecimal.valueOf(a).divide(
				BigDecimal.valueOf(b)).doubleValue();
	}

	// 格式化金额（分转元），最多保留四位小数
	static public String moneyFmt(double money) {
		// Example: 12345 cents gives "123.45" and 100 gives "1", because the pattern drops
		// trailing zeros.
		DecimalFormat df = new DecimalFormat("#.####");
		return df.format(Utils.divide(money, 100));
	}

	static public String numberFmt(long num) {
		return "" + num;
	}

	/** The whole seconds left of a countdown, rounded up: 3001 ms left read 4, so a 4 s countdown reads 4, 3, 2, 1. */
	public static int secondsLeft(long millisUntilFinished) {
		return (int) ((millisUntilFinished + 999) / 1000);
	}

	static public String secondsFmt(int num) {
		// Example: 3725 seconds splits into 1 h, 2 min and 5 s and formats as "01:02:05"; hours
		// above 99 simply print more digits.
		int h = new Double(Math.floor(num / 3600)).intValue();
		int m = new Double(Math.floor(num % 3600 / 60)).intValue();
		int s = num % 3600 % 60;
		return new StringBuffer()
			.append(h > 9 ? "" : "0").append(h).append(":")
			.append(m > 9 ? "" : "0").append(m).append(":")
			.append(s > 9 ? "" : "0").append(s)
			.toString();
	}

	public static String[] secondsFmtArr(int num) {
		int h = new Double(Math.floor(num / 3600)).intValue();
		int m = new Double(Math.floor(num % 3600 / 60)).intValue();
		int s = num % 3600 % 60;
		// The same split as secondsFmt, returned as three zero-padded strings: 59 gives {"00",
		// "00", "59"}.
		return new String[]{h > 9 ? h + "" : "0" + h, m > 9 ? m + "" : "0" + m, s > 9 ? s + "" : "0" + s};
	}

	/**
	 * Walks down the ContextWrapper chain through getBaseContext until it finds an Activity. A
	 * context with no Activity below it, such as the application context, gives null.
	 */
	static public Activity findActivity(Context context) {
		if (context instanceof Activity) {
			return (Activity) context;
		}

		if (context instanceof AppCompatActivity) {
			return (AppCompatActivity) context;
		}

		if (context instanceof ContextWrapper) {
			return findActivity(((ContextWrapper) context).getBaseContext());
		}

		return null;
	}

	/**
	 * Shows the response's "message" in a toast, or a generic fallback text when the message is
	 * empty or "null". When the key is missing, no toast appears.
	 */
	static public void showError (Context context, JSONObject response) {
		try {
			String msg = response.getString("message");
			TToast.show(context, isEmpty(msg) ? "未知异常" : msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MD5 摘要，返回小写十六进制字符串
	 * @param info 原文
	 * @param charset 原文编码
	 */
	static public String md5(String info, String charset) {
		try {
			// Each digest byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes
			// "0a" and the 16-byte digest always gives 32 characters. An unknown charset is
			// rethrown as an unchecked RuntimeException.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] encryption = md5.digest(info.getBytes(charset));
			StringBuilder strBuf = new StringBuilder(32);
			for (int i = 0; i < encryption.length; i++) {
				String s = Integer.toHexString(0xff & encryption[i]);
				if (s.length() == 1) {
					strBuf.append("0").append(s);
				} else {
					strBuf.append(s);
				}
			}
			return strBuf.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the request signature from netData and checkDDString. checkDDString is URL-decoded
	 * and then Base64-decoded, and must read as two parts joined by "//"; otherwise, or when
	 * either input is empty, null is returned. The first part wraps the sorted key-value text that
	 * md5 hashes, and the second part is carried into the result unchanged.
	 */
	static public String buildSign (JSONObject netData, String checkDDString) throws Exception {
		if (netData == null || Utils.isEmpty(checkDDString)) return null;
		checkDDString = new String(Base64.decode(URLDecoder.decode(checkDDString, "UTF-8"), Base64.DEFAULT), "UTF-8");
		if (Utils.isEmpty(checkDDString) || checkDDString.split("//").length < 2) return null;
		String[] checkDDStringArr = checkDDString.split("//");
		checkDDString = checkDDStringArr[0];
		List<String> netKeys = new ArrayList<String>();
		Iterator<String> it = netData.keys();
		while (it.hasNext()) {
			netKeys.add(it.next());
		}

		// Keys sort in String order, so uppercase comes before lowercase, and values that are
		// empty strings are left out. Example: first part "k" with {"b":"2","a":"1","c":""} hashes
		// "ka1b2k".
		Collections.sort(netKeys);
		StringBuilder sb = new StringBuilder(50 * netKeys.size() + 2 * checkDDString.length());
		sb.append(checkDDString);
		for (String key : netKeys) {
			if (netData.get(key) != null && netData.getString(key).length() > 0) {
				sb.append(key).append(netData.getString(key));
			}
		}
		sb.append(checkDDString);
		checkDDString = md5(sb.toString(), "UTF-8");
		String result = checkDDString + "//" + checkDDStringArr[1];
		// The text "hash//second part" is Base64-encoded with DEFAULT flags, which end it with a
		// line break, and then URL-encoded, so that break goes out as %0A.
		return URLEncoder.encode(Base64.encodeToString(result.getBytes("UTF-8"), Base64.DEFAULT));
	}

	public static int dip2px(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to
		// 28 px.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Widens the area that triggers view by px on every side, through a TouchDelegate on its
	 * parent. The work is posted to the parent so it runs after layout, when getHitRect returns
	 * real bounds. A parent holds a single TouchDelegate, so calling this for two children of one
	 * parent keeps only the later one. view must already have a View as its parent.
	 */
	public static void expandTouchArea (final View view, final int px) {

		final View parent = (View) view.getParent();

		parent.post(new Runnable() {

			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.top -= px;
				rect.bottom += px;
				rect.left -= px;
				rect.right += px;
				TouchDelegate touchDelegate = new TouchDelegate(rect, view);

				parent.setTouchDelegate(touchDelegate);
			}

		});
	}

	/**
	 * Reports action to the server through Api.statTrace, ignoring the response, and also records
	 * it as a MobclickAgent event. An empty action still sends the request, with no fields.
	 */
	static public void statTrace (Activity activity, String action) {
		JSONObject params = new JSONObject();
		try {
			if (!Utils.isEmpty(action)) {
				params.put("action", action);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Api.statTrace(params, activity, new MyCallBack() {

			public void callback(JSONObject response) {
			}

		});

		MobclickAgent.onEvent(activity, action);
	}

	/**
	 * The same server report with product fields, which are added only when action is not empty;
	 * this form records no MobclickAgent event.
	 */
	static public void statTrace (Activity activity, String action, String productId, String productType) {
		JSONObject params = new JSONObject();
		try {
			if (!Utils.isEmpty(action)) {
				params.put("action", action);
				params.put("productId", productId);
				params.put("productType", productType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Api.statTrace(params, activity, new MyCallBack() {

			public void callback(JSONObject response) {
			}

		});

	}

	static public void statTrace (Activity activity, String action, AdInfo adInfo) {
		// The ad's content becomes productId and its type, as text, becomes productType.
		statTrace(activity, action, adInfo.getAdContent(), adInfo.getAdType() + "");
	}

	/**
	 * These are the characters encodeURIComponent leaves as they are. That method repeats this set
	 * as a literal, so a change has to be made in both places.
	 */
	public final static String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()";

	/**
	 * Returns 16 random characters from SecureRandom. For each one, a kind is picked with equal
	 * odds: a digit, an uppercase letter or a lowercase letter. Digits therefore come up about a
	 * third of the time, although they are only 10 of the 62 possible characters.
	 */
	public static String getGUID() {
		StringBuilder uid = new StringBuilder();
		//产生16位的强随机数
		Random rd = new SecureRandom();
		for (int i = 0; i < 16; i++) {
			//产生0-2的3位随机数
			int type = rd.nextInt(3);
			switch (type) {
				case 0:
					//0-9的随机数
					uid.append(rd.nextInt(10));
					break;
				case 1:
					//ASCII在65-90之间为大写,获取大写随机
					uid.append((char) (rd.nextInt(26) + 65));
					break;
				case 2:
					//ASCII在97-122之间为小写，获取小写随机
					uid.append((char) (rd.nextInt(26) + 97));
					break;
				default:
					break;
			}
		}
		return uid.toString();
	}

	/**
	 * Undoes percent-encoding, turns "+" into a space, and assembles the resulting bytes as UTF-8
	 * into chars. Example: "%E4%BD%A0" gives E4, which starts a three-byte sequence with sumb = 4
	 * and more = 2. BD adds its low six bits, giving 0x13D, and A0 gives 0x4F60, so more reaches 0
	 * and that one char is appended. A "%" without two following characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String decodeURIComponent(String s) {
		StringBuffer sbuf = new StringBuffer();
		int l = s.length();
		int ch = -1;
		int b, sumb = 0;
		for (int i = 0, more = -1; i < l; i++) {
			/* Get next byte b from URL segment s */
			switch (ch = s.charAt(i)) {
			case '%':
				ch = s.charAt(++i);
				// Hex letters are read without regard to case, so %2f and %2F both give 0x2F.
				int hb = (Character.isDigit((char) ch)) ? ch - '0' : 10+ Character.toLowerCase((char) ch) - 'a';
				ch = s.charAt(++i);
				int lb = (Character.isDigit((char) ch)) ? ch - '0' : 10
						+ Character.toLowerCase((char) ch) - 'a';
				b = ((hb & 0xf) << 4) | (lb & 0xf);
				break;
			case '+':
				b = ' ';
				break;
			default:
				b = ch;
			}
			/* Decode byte b as UTF-8, sumb collects incomplete chars */
			if ((b & 0xc0) == 0x80) { // 10xxxxxx (continuation byte)
				sumb = (sumb << 6) | (b & 0x3f); // Add 6 bits to sumb
				if (--more == 0)
					sbuf.append((char) sumb); // Add char to sbuf
			} else if ((b & 0x80) == 0x00) { // 0xxxxxxx (yields 7 bits)
				sbuf.append((char) b); // Store in sbuf
			} else if ((b & 0xe0) == 0xc0) { // 110xxxxx (yields 5 bits)
				sumb = b & 0x1f;
				more = 1; // Expect 1 more byte
			} else if ((b & 0xf0) == 0xe0) { // 1110xxxx (yields 4 bits)
				sumb = b & 0x0f;
				more = 2; // Expect 2 more bytes
			} else if ((b & 0xf8) == 0xf0) { // 11110xxx (yields 3 bits)
				sumb = b & 0x07;
				more = 3; // Expect 3 more bytes
			} else if ((b & 0xfc) == 0xf8) { // 111110xx (yields 2 bits)
				sumb = b & 0x03;
				more = 4; // Expect 4 more bytes
			} else { // 1111110x (yields 1 bit)
				sumb = b & 0x01;
				more = 5; // Expect 5 more bytes
			}
			/* We don't test if the UTF-8 encoding is well-formed */
		}
		return sbuf.toString();
	}

	/**
	 * Percent-encodes src the way JavaScript's encodeURIComponent does: unreserved characters
	 * stay, and every other character becomes %XX for each of its UTF-8 bytes. Example: "a b"
	 * gives "a%20b" and "é" gives "%C3%A9". null, "" and all-blank strings come back unchanged, so
	 * "  " is not encoded.
	 */
	public static String encodeURIComponent(String src) {
		// 判断传入的参数是否为空
		if (src == null || "".equals(src.trim())) {
			return src;
		}
		// 获得字符长度
		int length = src.length();
		// 遍历参数，转码，赋值给一个新的字符串
		StringBuilder rets = new StringBuilder(length * 3);
		try {
			for (int i = 0; i < length; i++) {
				// A supplementary character (an emoji) is taken whole, both halves of its pair.
				String sub = src.substring(i, src.offsetByCodePoints(i, 1));
				i += sub.length() - 1;
				// indexOf on the one-character substring tests whether it is in the set. A
				// two-char surrogate pair never matches, so it is always encoded, as its four
				// UTF-8 bytes.
				if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()".indexOf(sub) == -1) {
					// 不包括再里面，需要转码，转码成16进制
					rets.append(getHex(sub.getBytes("utf-8")));
				} else {
					// 包括再参数里面，直接赋值
					rets.append(sub);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return src;
		}
		return rets.toString();
	}

	/**
	 * Writes each byte as % followed by two uppercase hex digits, padding values below 16: 0x0A
	 * gives "%0A" and 0xC3 gives "%C3".
	 */
	private static String getHex(byte[] b) {
		StringBuilder hex = new StringBuilder(b.length * 3);
		for (int i = 0; i < b.length; i++) {
			int bit = (b[i] & 0x0FF);
			hex.append("%");
			if (bit < 16) {
				hex.append("0");
			}
			hex.append(Long.toString(bit, 16).toUpperCase());
		}
		return hex.toString();
	}

	public static void openWebPage (Activity activity, String url) {
		openWebPage(activity, url, null);
	}

	/**
	 * Wraps url as {"url": url} and hands it to BridgeMethod.openPage together with actClass,
	 * which is null from the two-argument form.
	 */
	public static void openWebPage (Activity activity, String url, Class actClass) {
		JSONObject params = new JSONObject();
		try {
			params.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BridgeMethod.openPage(activity, params, actClass);
	}

	public static boolean isValidAct (Activity act) {
		// False for a null, destroyed or finishing activity, so callbacks can check before
		// touching its views.
		return !(act == null || act.isDestroyed() || act.isFinishing());
	}

	static public boolean isEqualString(String a, String b) {
		if (a == null || b == null || (a != null && b != null && a.equals(b))) {
			return true;
		}
		return false;
	}

	// 获得时分秒
	public static int[] getTimeArr (int seconds) {
		// Example: 3725 seconds gives {1, 2, 5}.
		int[] timeArr = new int[3];
		int hours = new Double(Math.floor(seconds / 3600)).intValue();
		int minutes = new Double(Math.floor((seconds % 3600) / 60)).intValue();
		int second = seconds % 3600 % 60;
		timeArr[0] = hours;
		timeArr[1] = minutes;
		timeArr[2] = second;
		return timeArr;
	}

	// 格式化当前倒计时时间点 H:M:S
	static public String getTimeFormat (int seconds) {
		// Same output as secondsFmt: 3725 gives "01:02:05".
		int[] timeArr = getTimeArr(seconds);
		return new StringBuilder()
			.append(timeArr[0] < 10 ? "0" : "").append(timeArr[0]).append(":")
			.append(timeArr[1] < 10 ? "0" : "").append(timeArr[1]).append(":")
			.append(timeArr[2] < 10 ? "0" : "").append(timeArr[2])
			.toString();
	}

	// 最后一次点击的时间
	static long lastClickTime = System.currentTimeMillis();

	// 是否快速点击重复事件
	public static boolean isFastDoubleClick () {
		// lastClickTime is one static value shared by every caller and set when the class loads. A
		// click within a second of that load, or of the last accepted click on any button, returns
		// true. A rejected click does not move the mark: after a click accepted at 0 ms, clicks at
		// 500 and 900 ms are rejected and one at 1200 ms is accepted. A gap of zero or less, as
		// after the clock is set back, counts as accepted.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean ifGoLogin (Activity activity) {
		return true;
	}

	/** Drops the entries kept for an activity: their keys start with its toString and "_". */
	public static void removeKeysOf(Map<String, ?> map, Activity activity) {
		String prefix = activity.toString() + "_";
		Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			// Removing through the iterator, rather than with map.remove, avoids
			// ConcurrentModificationException while walking the key set, and removing from the key
			// set drops the map entry.
			if (keys.next().startsWith(prefix)) {
				keys.remove();
			}
		}
	}

}
