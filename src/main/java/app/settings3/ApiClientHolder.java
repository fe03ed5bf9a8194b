/*
 * Groups what the API calls share: the given AgentConfig, one OkHttpClient created per holder, and
 * a Json instance built from the defaults with unknown keys ignored.
 */
package app.settings3;

import serialization.connection.AgentConfig;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import okhttp3.OkHttpClient;

public final class ApiClientHolder {

	public final AgentConfig catalog;

	public final OkHttpClient client;
	public final Json dispatcher;
	public final Json json;

	public final String baseUrl;

	public ApiClientHolder(AgentConfig catalog) {
		OkHttpClient okHttpClient = new OkHttpClient();
		// Responses carry many more fields than the models read, so unknown keys are skipped.
		Json json = JsonKt.Json(Json.Default, builder -> {
			builder.setIgnoreUnknownKeys(true);
			return kotlin.Unit.INSTANCE;
		});
		this.catalog = catalog;
		this.client = okHttpClient;
		// dispatcher and json both refer to the one Json built above.
		this.dispatcher = json;
		this.json = json;
		this.baseUrl = "";
	}
}
