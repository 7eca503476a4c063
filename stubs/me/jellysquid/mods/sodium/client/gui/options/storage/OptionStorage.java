// Stand-in for Embeddium's OptionStorage: where a page's options keep their values, and how they are saved.
package me.jellysquid.mods.sodium.client.gui.options.storage;

public interface OptionStorage<T> {
    T getData();

    void save();
}
