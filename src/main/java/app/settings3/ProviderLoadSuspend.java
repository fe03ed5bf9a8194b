/*
 * Suspend function of five values plus a continuation that merges them into one result without
 * suspending. With kind 0 it builds a CoreState from a runtime catalog, settings, a list, agent
 * status and a provider catalog. With any other kind it returns a copy of a ClaudeCodeUiState
 * carrying new browser and device auth states, a list, and a String and a Map taken from a Pair. a
 * stores the inputs on a fresh instance, and invokeSuspend reads them back.
 */
package app.settings3;

import app.agent.status.AgentStatusInfo;
import app.catalog.RuntimeCatalogResponse;
import app.preferences.SettingsResponse;
import app.runtime.BrowserAuthState;
import app.runtime.ClaudeCodeUiState;
import app.runtime.DeviceAuthState;

import com.dalvaro.andcode.core.api.ProviderCatalog;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ProviderLoadSuspend extends SuspendLambda implements D3.i_2 {
	public List items;
	/**
	 * In kind 1, settings holds the BrowserAuthState and status holds the DeviceAuthState;
	 * invokeSuspend casts each field back according to kind.
	 */
	public Object source;
	public Object settings;
	public Object status;
	public Object extra;
	public final int kind;

	public ProviderLoadSuspend(int kind, Continuation continuation) {
		super(6, continuation);
		this.kind = kind;
	}

	@Override
	public final Object a(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
		switch (this.kind) {
			case 0: {
				RuntimeCatalogResponse runtimeCatalogResponse = (RuntimeCatalogResponse) first;
				SettingsResponse settingsResponse = (SettingsResponse) second;
				List list = (List) third;
				AgentStatusInfo agentStatusInfo = (AgentStatusInfo) fourth;
				ProviderCatalog providerCatalog = (ProviderCatalog) fifth;
				Continuation continuation = (Continuation) sixth;
				// A new instance per call keeps one call's inputs apart from another's, and
				// passing the kind along makes invokeSuspend take the same branch.
				ProviderLoadSuspend providerLoadSuspend = new ProviderLoadSuspend(0, continuation);
				providerLoadSuspend.source = runtimeCatalogResponse;
				providerLoadSuspend.settings = settingsResponse;
				providerLoadSuspend.items = list;
				providerLoadSuspend.status = agentStatusInfo;
				providerLoadSuspend.extra = providerCatalog;
				return providerLoadSuspend.invokeSuspend(Unit.INSTANCE);
			}
			default: {
				ClaudeCodeUiState claudeCodeUiState = (ClaudeCodeUiState) first;
				BrowserAuthState browserAuthState = (BrowserAuthState) second;
				DeviceAuthState deviceAuthState = (DeviceAuthState) third;
				List list = (List) fourth;
				Pair pair = (Pair) fifth;
				Continuation continuation = (Continuation) sixth;
				// Any kind other than 0 lands in this branch, and the copy made here always has
				// kind 1.
				ProviderLoadSuspend providerLoadSuspend = new ProviderLoadSuspend(1, continuation);
				providerLoadSuspend.source = claudeCodeUiState;
				providerLoadSuspend.settings = browserAuthState;
				providerLoadSuspend.status = deviceAuthState;
				providerLoadSuspend.items = list;
				providerLoadSuspend.extra = pair;
				return providerLoadSuspend.invokeSuspend(Unit.INSTANCE);
			}
		}
	}

	@Override
	public final Object invokeSuspend(Object result) {
		switch (this.kind) {
			case 0: {
				CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
				AppScreens.throwIfFailed(result);
				RuntimeCatalogResponse runtimeCatalogResponse = (RuntimeCatalogResponse) this.source;
				SettingsResponse settingsResponse = (SettingsResponse) this.settings;
				List list = this.items;
				AgentStatusInfo agentStatusInfo = (AgentStatusInfo) this.status;
				ProviderCatalog providerCatalog = (ProviderCatalog) this.extra;
				return new CoreState(runtimeCatalogResponse, settingsResponse, list, agentStatusInfo, providerCatalog);
			}
			default: {
				CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
				AppScreens.throwIfFailed(result);
				ClaudeCodeUiState claudeCodeUiState = (ClaudeCodeUiState) this.source;
				BrowserAuthState browserAuthState = (BrowserAuthState) this.settings;
				DeviceAuthState deviceAuthState = (DeviceAuthState) this.status;
				List list = this.items;
				Pair pair = (Pair) this.extra;
				// A ClassCastException follows if the Pair's first is not a String or its second
				// is not a Map, and a null Pair fails at getFirst. The remaining slots and the
				// trailing int go to copyState exactly as written here.
				return ClaudeCodeUiState.copyState(claudeCodeUiState, false, null, null, null, browserAuthState, null, deviceAuthState, list, (String) pair.getFirst(), (Map) pair.getSecond(), 47);
			}
		}
	}
}
