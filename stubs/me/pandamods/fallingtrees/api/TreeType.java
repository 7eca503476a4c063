// Stand-in for Falling Trees' TreeType: a kind of tree that can fall.
package me.pandamods.fallingtrees.api;

public interface TreeType {
}
