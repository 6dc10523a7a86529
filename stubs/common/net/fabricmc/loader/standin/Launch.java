/*
 * Reads the single fabric.mod.json on the class path, where Fabric Loader discovers every mod. It
 * then bootstraps Mixin, forces its phases to default, and loads entrypoints and the game through
 * GameClassLoader.
 */
package net.fabricmc.loader.standin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Fabric Loader's client start: reads fabric.mod.json, hands its mixin configs to Mixin,
 * calls its client entrypoints, then starts the game, all through the {@link GameClassLoader}.
 */
public final class Launch {

    public static void main(String[] args) throws Exception {
        JsonObject mod;
        try (Reader in = new InputStreamReader(Launch.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new JsonParser().parse(in).getAsJsonObject();
        }

        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        GameClassLoader.transformer = MixinService.transformers.createTransformer();

        Thread.currentThread().setContextClassLoader(GameClassLoader.INSTANCE);
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = GameClassLoader.INSTANCE.loadClass(entrypoint.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        GameClassLoader.INSTANCE.loadClass("net.minecraft.client.Main").getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }
}
