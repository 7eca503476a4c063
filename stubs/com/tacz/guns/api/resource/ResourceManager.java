// Stand-in for TACZ's ResourceManager: the gun packs other mods hand it to export, kept in order.
package com.tacz.guns.api.resource;

import java.util.ArrayList;
import java.util.List;

public class ResourceManager {
    /** Each registered pack: the class whose jar holds it, then its path. */
    public static final List<Object[]> EXPORTS = new ArrayList<>();

    public static void registerExportResource(Class<?> modMainClass, String path) { EXPORTS.add(new Object[] {modMainClass, path}); }
}
