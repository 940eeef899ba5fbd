/*
 * Fetches one page of the leaderboard through UserRanking and turns its charts JSON array into
 * Charts objects. Any failure while parsing, including a null response or a missing key, is logged
 * and yields an empty array, so callers never receive null.
 */
package com.pt.gamesdk.charts;

import android.content.Context;

import com.pt.gamesdk.bean.Charts;
import com.pt.gamesdk.bean.GameUserInfo;
import com.pt.gamesdk.tools.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按页获取游戏排行榜(t=29)，解析为 Charts 数组；返回为空或失败时得到空数组
 */
public class GetCharts {
	private static final String TAG = "GetCharts";
	private Context context;

	public GetCharts(Context context, GameUserInfo info) {
		this.context = context;
	}

	public Charts[] getChartsByPage(String npage, String pages) {
		String json = new UserRanking(context).getRanking(npage, pages);
		try {
			// Expects {"charts":[{rank,name,role,level,score},...]}; one bad entry discards the
			// whole page, not just that row.
			JSONArray list = new JSONObject(json).getJSONArray("charts");
			Charts[] charts = new Charts[list.length()];
			for (int i = 0; i < charts.length; i++) {
				JSONObject jo = list.getJSONObject(i);
				charts[i] = new Charts();
				charts[i].setRank(jo.getInt("rank"));
				charts[i].setName(jo.getString("name"));
				charts[i].setRole(jo.getString("role"));
				charts[i].setLevel(jo.getInt("level"));
				charts[i].setScore(jo.getInt("score"));
			}
			return charts;
		} catch (Exception e) {
			LogUtil.e(TAG, "解析排行榜异常：" + e.getMessage());
			return new Charts[0];
		}
	}
}
