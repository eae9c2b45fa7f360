// Stand-in for NeoForge's FMLClientSetupEvent: only what mca_ev_compat calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
