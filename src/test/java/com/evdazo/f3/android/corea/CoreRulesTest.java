/*
 * Checks the order of callbacks that ResponseJsonClient.post gives a JsonHttpResponseHandler,
 * against the local test server. Four posts go to one path, each awaited until its onFinish, and
 * the whole recorded sequence is compared at the end.
 */
package com.evdazo.f3.android.corea;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;

import com.evdazo.f3.android.TestSupport;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the shell's jobs rest on: the cached then network answer, failures. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void cachedAnswerComesFirstAndFailuresCarryTheParsedBody() {
		TestSupport.reset();
		Activity a = Robolectric.buildActivity(Activity.class).get();
		Engine.init(a);
		Constants.InitValue(a);
		final List<String> seen = new ArrayList<String>();
		JsonHttpResponseHandler h = new JsonHttpResponseHandler() {
			public void onCache(String content) {
				seen.add("cache " + content);
			}

			public void onSuccess(JSONObject response) {
				seen.add("net " + response.optString("v"));
			}

			public void onFailure(Throwable error, JSONObject response) {
				seen.add("fail " + (response == null ? null : response.optString("notice")));
			}

			public void onFinish() {
				seen.add("end");
			}
		};
		String url = Constants.SERVER_URL + "c";
		ContentValues values = new ContentValues();
		values.put("ecid", "1");
		// Round one has no cache yet, so only net A; round two gets cached A before net B; round
		// three gets cached B, then a 400 whose JSON body reaches onFailure as N; round four gets
		// a body that does not parse, so onFailure receives null.
		String[][] answers = { { "200", "{\"v\":\"A\"}" }, { "200", "{\"v\":\"B\"}" }, { "400", "{\"notice\":\"N\"}" }, { "200", "oops" } };
		for (int i = 0; i < answers.length; i++) {
			TestSupport.serve("c", Integer.parseInt(answers[i][0]), answers[i][1]);
			// The boolean is true for the first three rounds only; per the expected list, round
			// four shows no cached answer though B was stored.
			ResponseJsonClient.post(url, values, i < 3, h);
			// Waiting until the "end" count reaches i + 1 keeps the rounds from overlapping, so
			// the next round's cache callback cannot interleave with this one.
			final int ends = i + 1;
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return count(seen) == ends;
				}
			});
		}
		assertEquals(Arrays.asList("net A", "end", "cache {\"v\":\"A\"}", "net B", "end", "cache {\"v\":\"B\"}", "fail N", "end", "fail null", "end"), seen);
		// The server keeps only the last body per path; every post sends the same form-encoded
		// values.
		assertEquals("ecid=1", TestSupport.SENT.get("c"));
	}

	/**
	 * Counts onFinish entries, one per completed post.
	 */
	private static int count(List<String> seen) {
		int n = 0;
		for (String s : seen) {
			n += "end".equals(s) ? 1 : 0;
		}
		return n;
	}
}
