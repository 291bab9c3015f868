// Stand-in for ExoPlayer 2 (a media engine and renderer that the registries here do not serve):
// the selector keeps its parameters: lowest-bitrate preference and per-renderer overrides.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new Parameters(false, new SparseArray<>());

    public DefaultTrackSelector(Context context) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
        public final boolean forceLowestBitrate;
        private final SparseArray<SelectionOverride> selectionOverrides;

        Parameters(boolean forceLowestBitrate, SparseArray<SelectionOverride> selectionOverrides) {
            this.forceLowestBitrate = forceLowestBitrate;
            this.selectionOverrides = selectionOverrides;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        private boolean forceLowestBitrate;
        private final SparseArray<SelectionOverride> selectionOverrides;

        ParametersBuilder(Parameters parameters) {
            forceLowestBitrate = parameters.forceLowestBitrate;
            selectionOverrides = parameters.selectionOverrides.clone();
        }

        public ParametersBuilder setForceLowestBitrate(boolean forceLowestBitrate) {
            this.forceLowestBitrate = forceLowestBitrate;
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            selectionOverrides.put(rendererIndex, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            selectionOverrides.remove(rendererIndex);
            return this;
        }

        public Parameters build() {
            return new Parameters(forceLowestBitrate, selectionOverrides);
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
