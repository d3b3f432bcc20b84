package com.ly.a08.game2;

/**
 * The saved info. values: [2] and [3] the records of mode 0 and 1, [7] the play time in seconds.
 */
public final class GameData implements Saveable {
    public static final GameData info = new GameData();
    public final int[] values = new int[8];

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
            sb.append(i > 0 ? "," : "").append(values[i]);
        return sb.toString();
    }

    @Override
    public void deserialize(String data) {
        String[] parts = data.split(",");
        for (int i = 0; i < parts.length && i < values.length; i++)
            values[i] = Integer.parseInt(parts[i]);
    }
}
