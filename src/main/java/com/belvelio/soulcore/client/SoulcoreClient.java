package com.belvelio.soulcore.client;

import com.belvelio.soulcore.network.SoulNetwork;

import net.fabricmc.api.ClientModInitializer;

/**
 * Fabric client-only entrypoint: registers the client handlers for config sync, stat updates and
 * effect notices.
 */
public class SoulcoreClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// This entrypoint is suitable for setting up client-specific logic, such as rendering.
		SoulNetwork.initClient();
	}
}
