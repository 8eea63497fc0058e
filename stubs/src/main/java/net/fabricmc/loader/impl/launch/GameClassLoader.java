// Stand-in for Fabric Loader's transforming game class loader (plain working replacement, not Fabric's code).
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first loader over the game (stubs) and mod locations. Classes found here pass through the
 * Mixin transformer before they are defined; the libraries and this package come from the parent
 * untransformed, so e.g. {@code org.slf4j.Logger} is one class for everyone.
 */
public final class GameClassLoader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    // Name prefixes always taken from the parent, never transformed.
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "org.slf4j.", "com.google.gson.", "io.netty.", "net.fabricmc.loader.impl.launch."
    };

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile IMixinTransformer transformer;

    public GameClassLoader(URL[] urls, ClassLoader parent) {
        super("game", urls, parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    static boolean parentFirst(String name) {
        for (String p : PARENT_FIRST) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                // e.g. "net.minecraft.world.entity.Entity" -> "net/minecraft/world/entity/Entity.class"
                String path = name.replace('.', '/') + ".class";
                URL url = findResource(path);
                if (url == null) return super.loadClass(name, resolve);   // not ours: the parent's
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                IMixinTransformer t = transformer;
                // Only Mixin transforms here; Fabric's loader also strips environment-annotated
                // members and applies access wideners before Mixin.
                if (t != null) bytes = t.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length, domainOf(url, path));
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The code source a class came from, so getCodeSource().getLocation() names its jar or folder. */
    private ProtectionDomain domainOf(URL url, String path) {
        // "jar:file:/x/game.jar!/a/B.class" -> "file:/x/game.jar"; "file:/x/classes/a/B.class" -> "file:/x/classes/"
        String s = url.toString();
        String base = s.substring(0, s.length() - path.length());
        if (base.startsWith("jar:") && base.endsWith("!/")) base = base.substring(4, base.length() - 2);
        return domains.computeIfAbsent(base, b -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(b), (CodeSigner[]) null), null, this, null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Own locations first (game and mod resources), then the parent's. */
    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }

    /** Every copy: own locations first, then the parent's. */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        List<URL> all = new ArrayList<>(Collections.list(findResources(name)));
        ClassLoader parent = getParent();
        if (parent != null) all.addAll(Collections.list(parent.getResources(name)));
        return Collections.enumeration(all);
    }
}
