// Stand-in for Starter Kit's config: whether it gives the kit by itself on a first join.
package com.serilum.starterkit_common_forge.config;

public class ConfigHandler {
    public static boolean giveStarterKitOnFirstJoin = true;
}
