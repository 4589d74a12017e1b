// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;

public class BossBar {
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;
    private final List<Player> players = new ArrayList<>();
    /**
     * Flags are dropped here; Paper's bar keeps them for hasFlag.
     */
    public BossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { this.title = title; this.color = color; this.style = style; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setColor(BarColor color) { this.color = color; }
    public void setStyle(BarStyle style) { this.style = style; }
    public double getProgress() { return progress; }
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void addPlayer(Player p) { if (!players.contains(p)) players.add(p); }
    public void removePlayer(Player p) { players.remove(p); }
    public void removeAll() { players.clear(); }
    public List<Player> getPlayers() { return new ArrayList<>(players); }
}
