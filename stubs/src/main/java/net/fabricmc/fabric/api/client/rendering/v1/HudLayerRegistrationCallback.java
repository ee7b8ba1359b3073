// Stand-in for Fabric API's HudLayerRegistrationCallback: called once when the HUD is built.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface HudLayerRegistrationCallback {
    Event<HudLayerRegistrationCallback> EVENT = new Event<>(listeners -> drawer -> {
        for (HudLayerRegistrationCallback l : listeners) l.register(drawer);
    });

    void register(LayeredDrawerWrapper layeredDrawer);
}
