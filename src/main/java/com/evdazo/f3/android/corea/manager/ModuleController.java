/*
 * Builds a map from module id to TTModule out of the "modules" array of the shell configuration
 * that ShellController loads and caches; each TTModule keeps only the entry's moduleEnter string.
 */
package com.evdazo.f3.android.corea.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The modules of the shell configuration by id.
 */
public class ModuleController {

	private ModuleController() {
	}

	public static Map<Integer, TTModule> getModule(Context context) {
		JSONArray modules = ShellController.getConfig(context).getJSONArray("modules");
		Map<Integer, TTModule> map = new HashMap<Integer, TTModule>();
		for (int i = 0; i < modules.size(); i++) {
			JSONObject module = modules.getJSONObject(i);
			// When two entries share an id, the later one replaces the earlier, because
			// HashMap.put overwrites.
			map.put(module.getInteger("id"), new TTModule(module.getString("moduleEnter")));
		}
		return map;
	}
}
