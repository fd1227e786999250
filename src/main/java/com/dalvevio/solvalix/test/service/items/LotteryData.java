/*
 * Parses a lottery list JSON string into titles, a list of ints from "showAd" and one LotteryItem
 * per "lotteryList" entry. Missing title fields become null and missing item times become 0, while
 * a missing "showAd" or "lotteryList" array makes getJSONArray throw JSONException, so parse
 * returns nothing.
 */
package com.dalvevio.solvalix.test.service.items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class LotteryData {

	public List<LotteryItem> lotteryList;
	public String listDescription;
	public String listSubtitle;
	public String listTitle;
	public List<Integer> showAdList;

	public LotteryData() {
		showAdList = new ArrayList<>();
		lotteryList = new ArrayList<>();
	}

	public static LotteryData parse(String data) throws JSONException {
		LotteryData lotteryData = new LotteryData();
		LotteryItem item;
		// Throws JSONException if data is not a JSON object.
		JSONObject bodyObj = new JSONObject(data);
		JSONObject jsonObject;

		lotteryData.listTitle = bodyObj.optString("list_title", null);
		lotteryData.listSubtitle = bodyObj.optString("list_subtitle", null);
		lotteryData.listDescription = bodyObj.optString("list_description", null);

		JSONArray array = bodyObj.getJSONArray("showAd");
		for (int i = 0, NUM = array.length(); i < NUM; i++) {
			// getInt throws JSONException if an element cannot be read as an int.
			lotteryData.showAdList.add(array.getInt(i));
		}

		array = bodyObj.getJSONArray("lotteryList");
		for (int i = 0, NUM = array.length(); i < NUM; i++) {
			jsonObject = array.getJSONObject(i);
			item = new LotteryItem();

			item.lotteryId = jsonObject.optString("id", null);
			item.title = jsonObject.optString("title", null);
			item.startTime = jsonObject.optLong("startTime", 0);
			item.endTime = jsonObject.optLong("endTime", 0);
			item.closeTime = jsonObject.optLong("closeTime", 0);
			item.picUrl = jsonObject.optString("picUrl", null);

			// winners stays null when the key is absent and becomes an empty array when "winner"
			// is []; a value that is not an array makes getJSONArray throw.
			if (jsonObject.has("winner")) {
				JSONArray arrayTmp = jsonObject.getJSONArray("winner");
				int num = arrayTmp.length();
				item.winners = new String[num];

				if (num != 0) {
					for (int j = 0; j < num; j++) {
						item.winners[j] = arrayTmp.getString(j);
					}
				}
			}
			lotteryData.lotteryList.add(item);
		}

		return lotteryData;
	}

	@Override
	public String toString() {
		// Reports the sizes of the two lists, not their contents.
		return "LotteryData toString >> \n"
				+ " list_title > " + listTitle
				+ "\n list_subtitle > " + listSubtitle
				+ "\n list_description > " + listDescription
				+ "\n showAd > " + (showAdList == null ? 0 : showAdList.size())
				+ "\n lotteryList size > " + lotteryList.size();
	}

	public static class LotteryItem {
		public long closeTime;
		public long endTime;
		public String lotteryId;
		public String picUrl;
		public long startTime;
		public String title;
		public String[] winners;
	}

}
