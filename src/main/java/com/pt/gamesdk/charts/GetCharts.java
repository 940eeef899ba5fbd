package com.pt.gamesdk.charts;

import android.content.Context;

import com.pt.gamesdk.bean.Charts;
import com.pt.gamesdk.bean.GameUserInfo;

public class GetCharts {
	public GetCharts(Context context, GameUserInfo info) {
	}

	public Charts[] getChartsByPage(String npage, String pages) {
		return new Charts[0];
	}
}
