package com.pt.gamesdk.server;

import android.content.Context;

public class QueryPTInfo {
	public QueryPTInfo(Context context) {
	}

	public String[] queryOrderInfo(String cporderid, String apikey) {
		return new String[0];
	}
}
