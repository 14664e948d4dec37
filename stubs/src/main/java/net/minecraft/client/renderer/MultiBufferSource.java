// Stand-in for Minecraft's MultiBufferSource: where draw calls go; BufferSource records them as text lines.
package net.minecraft.client.renderer;

import java.util.List;

public interface MultiBufferSource {
    /** The buffer source of a frame: every draw call becomes one line in the given list. */
    class BufferSource implements MultiBufferSource {
        private final List<String> out;

        public BufferSource(List<String> out) { this.out = out; }

        public void record(String line) { out.add(line); }

        /**
         * Empty here; Minecraft draws the pending batches.
         */
        public void endBatch() {}
    }
}
