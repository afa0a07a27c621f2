/*
 * NeoForge entry point for mod id betterpanorama; construction runs the shared client setup.
 */
package com.mivivio.betterpanorama.neoforge;

import com.mivivio.betterpanorama.BetterPanoramaClient;

import net.neoforged.fml.common.Mod;

@Mod("betterpanorama")
public final class BetterPanoramaNeoForge {
    public BetterPanoramaNeoForge() {
        BetterPanoramaClient.init();
    }
}
