// Stand-in for Minecraft 26.2's OptionInstance (plain working replacement, not the game's code).
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T get() { return value; }

    public void set(T value) { this.value = value; }
}
