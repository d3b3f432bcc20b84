package com.ly.a08.ui;

import com.ly.a08.game2.ResourceUtil;

import java.util.ArrayList;

/**
 * A layout read from a plain text .anu file, with the text lines of its .txt. One directive a line:
 * "action" and "frame" open a new action (page) and frame; "rect x y w h" adds a rect of the frame;
 * "fill x y w h AARRGGBB" and "text x y size AARRGGBB line" are what the frame draws. '#' starts a
 * comment.
 */
public final class MenuFile {
    /** actions.get(a).get(f) is frame f of action a: {rects, pieces}, each a list of int[]. */
    final ArrayList<ArrayList<ArrayList<int[]>[]>> actions = new ArrayList<ArrayList<ArrayList<int[]>[]>>();
    final String[] lines;
    /** The action shown first. */
    final int firstAction;

    public MenuFile(String anuPath, String text) {
        this(anuPath, text, (byte) 0);
    }

    @SuppressWarnings("unchecked")
    public MenuFile(String anuPath, String text, byte firstAction) {
        this.lines = text.split("\r?\n");
        this.firstAction = firstAction;
        ArrayList<int[]>[] frame = null;
        for (String line : ResourceUtil.loadText(anuPath).split("\r?\n")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].length() == 0 || f[0].startsWith("#"))
                continue;
            if (f[0].equals("action")) {
                actions.add(new ArrayList<ArrayList<int[]>[]>());
            } else if (f[0].equals("frame")) {
                frame = new ArrayList[] {new ArrayList<int[]>(), new ArrayList<int[]>()};
                actions.get(actions.size() - 1).add(frame);
            } else {
                int kind = f[0].equals("rect") ? 0 : f[0].equals("fill") ? 1 : 2;
                int colour = kind == 1 ? 5 : 4;
                int[] values = new int[f.length];
                values[0] = kind;
                for (int i = 1; i < f.length; i++)
                    values[i] = kind > 0 && i == colour ? (int) Long.parseLong(f[i], 16) : Integer.parseInt(f[i]);
                frame[kind == 0 ? 0 : 1].add(values);
            }
        }
    }
}
