// Stand-in helper (test only): defines MythicMobs mob types on the current stand-in server.
package standin;

import io.lumine.mythic.bukkit.MythicBukkit;
import java.util.Arrays;

public final class StandInMythic {
    private StandInMythic() { }

    public static void define(String... mobTypes) { MythicBukkit.inst().getMobManager().getMobNames().addAll(Arrays.asList(mobTypes)); }
}
