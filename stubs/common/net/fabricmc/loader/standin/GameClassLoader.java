package net.fabricmc.loader.standin;

import java.io.IOException;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's game class loader: defines the game, Iris and mod classes itself and
 * passes their bytes through the Mixin transformer; every other class comes from the class path.
 */
public final class GameClassLoader extends ClassLoader {

    static final GameClassLoader INSTANCE = new GameClassLoader();
    private static final List<String> OWN = List.of("dev.bravedor.", "net.minecraft.", "com.mojang.", "net.irisshaders.");

    static IMixinTransformer transformer;

    private GameClassLoader() {
        super(GameClassLoader.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (OWN.stream().noneMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = transformer.transformClassBytes(name, name, MixinService.bytes(name));
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            return loaded;
        }
    }
}
