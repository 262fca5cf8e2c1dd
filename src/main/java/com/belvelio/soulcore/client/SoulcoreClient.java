package com.belvelio.soulcore.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Fabric client-only entrypoint; it sets nothing up.
 */
public class SoulcoreClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// This entrypoint is suitable for setting up client-specific logic, such as rendering.

	}
}
