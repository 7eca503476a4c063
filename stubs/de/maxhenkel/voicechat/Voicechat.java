// Stand-in for Simple Voice Chat's Voicechat: its server config, whose groups setting is read and written.
package de.maxhenkel.voicechat;

public class Voicechat {
    public static ServerConfig SERVER_CONFIG = new ServerConfig();

    public static class ServerConfig {
        public final ConfigEntry<Boolean> groupsEnabled = new ConfigEntry<>(true);
    }

    public static class ConfigEntry<T> {
        private T value;

        ConfigEntry(T value) { this.value = value; }

        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }
}
