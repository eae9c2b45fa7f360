/*
 * Registers one versioned server-to-client payload with no body under the mod's network namespace;
 * decoding always yields the same empty record and the client handler ignores it.
 */
package com.valdalix.mcaevcompat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class CompatNetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register this channel with the same version string for the connection to
        // accept it.
        event.registrar("mca_ev_compat")
                .versioned("3.1.0")
                // The payload carries no data; the client handler does nothing.
                .playToClient(MenuProtocol.TYPE,
                        MenuProtocol.CODEC,
                        (MenuProtocol payload, IPayloadContext context) -> {
                        });
    }

    public record MenuProtocol() implements CustomPacketPayload {
        static final Type<MenuProtocol> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("mca_ev_compat", "menu_protocol"));
        /**
         * A unit codec writes no bytes and decodes to the given instance, which works because the
         * record has no fields.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, MenuProtocol> CODEC =
                StreamCodec.unit(new MenuProtocol());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
