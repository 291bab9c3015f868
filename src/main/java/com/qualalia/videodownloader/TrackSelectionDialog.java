/*
 * Builds a list dialog of every track in the video and audio renderers that the selector currently
 * maps, headed by an Auto entry. Picking an entry rewrites the selector's parameters. Auto clears
 * the overrides of every renderer; a track sets a single-track override for its own renderer.
 * willHaveContent lets a caller skip the dialog when it would list nothing. The dialog should be
 * built through createForTrackSelector, because onCreateDialog reads the selector that method
 * stores.
 */
package com.qualalia.videodownloader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the video and audio tracks that the selector has mapped, with an automatic choice, and
 * applies the pick as a selection override on the selector's parameters.
 */
public class TrackSelectionDialog extends DialogFragment {
    /**
     * Set by createForTrackSelector, then read both when the list is built and when an entry is
     * picked.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * True when a video or audio renderer has at least one track to choose from.
     */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // A null mapping means no renderer has tracks yet, so there is nothing to list.
        if (info == null) return false;
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (isListed(info, renderer)) return true;
        }
        return false;
    }

    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector,
                                                              DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    private static boolean isListed(MappedTrackInfo info, int renderer) {
        int type = info.getRendererType(renderer);
        // Only video and audio renderers count, and only when they hold at least one track group.
        // Text and other renderer types are never listed.
        return (type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO) && info.getTrackGroups(renderer).length > 0;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        List<String> labels = new ArrayList<>();
        List<int[]> choices = new ArrayList<>(); // renderer, group, track; null for automatic
        // Index 0 of both lists is Auto, and every later label is added together with its choice.
        // The dialog's item index therefore selects the matching choice.
        labels.add("Auto");
        choices.add(null);
        // With no mapping the loop never runs, and the dialog shows only Auto.
        for (int renderer = 0; info != null && renderer < info.getRendererCount(); renderer++) {
            if (!isListed(info, renderer)) continue;
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int group = 0; group < groups.length; group++) {
                // Each track gets its own entry, flattening renderer, group and track into one
                // list. Two listed renderers, each with one group of three tracks, give 1 + 6 = 7
                // entries.
                for (int track = 0; track < groups.get(group).length; track++) {
                    labels.add(describe(groups.get(group).getFormat(track)));
                    choices.add(new int[]{renderer, group, track});
                }
            }
        }
        return new AlertDialog.Builder(requireContext(), R.style.NK)
                .setTitle("Select track")
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    int[] choice = choices.get(which);
                    DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
                    if (choice == null) {
                        // Clears overrides using the mapping captured when the dialog was built.
                        // The loop runs over every renderer, not only the listed video and audio
                        // ones.
                        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
                            builder.clearSelectionOverrides(renderer);
                        }
                    } else {
                        // Replaces any earlier override for this renderer with the single track at
                        // group choice[1], index choice[2]. Other renderers keep their overrides.
                        builder.setSelectionOverride(choice[0], info.getTrackGroups(choice[0]),
                                new DefaultTrackSelector.SelectionOverride(choice[1], choice[2]));
                    }
                    // Nothing changes on the selector until the rebuilt parameters are set here.
                    trackSelector.setParameters(builder.build());
                })
                .create();
    }

    private static String describe(Format format) {
        StringBuilder text = new StringBuilder();
        // For example, height 720 and bitrate 2500000 with no label give "720p 2500 kbps". A
        // format with none of the three values gives an empty label.
        if (format.height != Format.NO_VALUE) text.append(format.height).append("p ");
        if (format.bitrate != Format.NO_VALUE) text.append(format.bitrate / 1000).append(" kbps ");
        if (format.label != null) text.append(format.label);
        return text.toString().trim();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; without one, the dialog simply dismisses.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
