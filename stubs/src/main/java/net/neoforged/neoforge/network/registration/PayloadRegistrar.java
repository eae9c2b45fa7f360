// Stand-in for NeoForge's PayloadRegistrar: only what mca_ev_compat calls.
package net.neoforged.neoforge.network.registration;

import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records the payloads a mod registers, with the version they were registered under. */
public class PayloadRegistrar {
    public record Registration(String namespace, String version, CustomPacketPayload.Type<?> type, String direction,
                               StreamCodec<?, ?> codec, IPayloadHandler<?> handler) {
    }

    private final String namespace;
    private final String version;
    private final List<Registration> sink;

    public PayloadRegistrar(String namespace, String version, List<Registration> sink) {
        this.namespace = namespace;
        this.version = version;
        this.sink = sink;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(namespace, version, sink);
    }

    public <T extends CustomPacketPayload, B> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super B, T> codec, IPayloadHandler<T> handler) {
        // This only appends to the shared list, and unlike NeoForge nothing is wired into
        // networking, so the handler is never called.
        sink.add(new Registration(namespace, version, type, "play_to_client", codec, handler));
        return this;
    }
}
