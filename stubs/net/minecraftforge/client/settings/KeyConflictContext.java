// Stand-in for Forge's KeyConflictContext: the usual key mapping contexts.
package net.minecraftforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext { UNIVERSAL, GUI, IN_GAME }
