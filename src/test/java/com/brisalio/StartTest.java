/*
 * Starts the mod once without a config, so the mod writes its own defaults. One test checks the
 * default files, the six blueprints, the replaced vanilla commands and the help text. The other
 * drives the world commands and checks the world's weather, time and game mode. Both tests share
 * the one launcher and world.
 */
package com.brisalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisalio.command.CommandSolMode;
import com.brisalio.command.CommandSolTime;
import com.brisalio.command.CommandSolWeather;

import host.Launcher;

import java.io.File;
import java.util.Map;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommand;
import net.minecraft.world.GameType;
import net.minecraft.world.WorldServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    private static Launcher launcher;

    @BeforeClass
    public static void start() throws Exception {
        // The cast makes the null the whole varargs array, so ModHarness writes no brisalio.cfg at
        // all.
        launcher = ModHarness.start(false, (String[]) null);
    }

    @Test
    public void startWritesDefaultsAndRegistersCommandsAndLateAliases() {
        File dir = BrisaLioMod.config.solDir;
        for (String name : new String[]{"brisalio.cfg", "allowed_blocks.json", "player_permissions.json", "structures/clocktower.json",
                "blueprints/lamp_post.json", "blueprints/black_marker.json", "blueprints/small_terminal.json",
                "blueprints/signal_spire.json", "blueprints/watcher_ring.json", "blueprints/archive_node.json"}) {
            assertTrue(name, new File(dir, name).isFile());
        }
        // Six, one per blueprint file checked above.
        assertEquals(6, BrisaLioMod.blueprintLoader.all().size());
        // The vanilla names weather, time and gamemode must resolve to the mod's own command
        // classes.
        Map<String, ICommand> commands = ((CommandHandler) launcher.server.func_71187_D()).func_71555_a();
        assertTrue(commands.get("weather") instanceof CommandSolWeather);
        assertTrue(commands.get("time") instanceof CommandSolTime);
        assertTrue(commands.get("gamemode") instanceof CommandSolMode);
        assertTrue(ModHarness.run(launcher, "/sol help").contains("/sol summon - spawn or move your Sol orb"));
    }

    @Test
    public void worldCommandsChangeWeatherTimeAndMode() {
        WorldServer world = launcher.server.func_71218_a(0);
        ModHarness.run(launcher, "/solweather rain 30");
        assertTrue(world.func_72896_J());
        // 30 seconds at 20 ticks a second is 600.
        assertEquals(600, world.func_72912_H().func_76083_p());
        ModHarness.run(launcher, "/weather clear");
        assertTrue(!world.func_72896_J());
        ModHarness.run(launcher, "/soltime set noon");
        // World time counts whole 24000-tick days, and 6000 into a day is noon.
        assertEquals(6000L, world.func_72820_D() % 24000L);
        ModHarness.run(launcher, "/solmode creative");
        assertEquals(GameType.CREATIVE, launcher.player.getGameType());
        assertTrue(launcher.player.field_71075_bZ.field_75098_d);
    }
}
