package app.settings3;

import serialization.connection.AgentConfig;
import app.chat.ItemKeySelector;

import okhttp3.OkHttpClient;

/**
 * Holds one OkHttpClient and a JSON instance per holder; HttpCallExecutor sends its requests
 * through this client.
 */
public final class ApiClientHolder {

	public final AgentConfig catalog;

	public final OkHttpClient client;
	public final d4.c_2 dispatcher;

	public final String baseUrl;

	public ApiClientHolder(AgentConfig catalog) {
		// Each holder creates its own OkHttpClient, so holders do not share a connection pool.
		OkHttpClient okHttpClient = new OkHttpClient();
		ItemKeySelector itemKeySelector = new ItemKeySelector(20);
		d4.q_2 json = JsonFactory.create(itemKeySelector);
		this.catalog = catalog;
		this.client = okHttpClient;
		this.dispatcher = json;
		this.baseUrl = "";
	}
}
