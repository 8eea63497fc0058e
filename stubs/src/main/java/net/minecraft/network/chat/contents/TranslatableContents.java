// Stand-in for Minecraft 26.2's TranslatableContents (plain working replacement, not the game's code).
package net.minecraft.network.chat.contents;

import java.util.Arrays;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key with arguments. "Found %s in %2$s chunks" with (3, 8) gives "Found 3 in 8 chunks";
 * "%%" gives "%"; a Component argument shows its text, null shows "null".
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) {
        this.key = key;
        this.args = args == null ? new Object[] {null} : args.clone();
    }

    public String getKey() {
        return key;
    }

    @Override
    public String resolve() {
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;   // the argument a plain %s takes
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            if (format.charAt(i + 1) == '%') {
                out.append('%');
                i++;
                continue;
            }
            // "%s" or "%<n>$s": read the optional position, then expect 's'.
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            int index;
            if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                i = j + 1;
            } else if (j == i + 1 && format.charAt(j) == 's') {
                index = next++;
                i = j;
            } else {
                out.append(c);   // not a placeholder: keep the text
                continue;
            }
            // An index past the arguments adds nothing here, and an unknown placeholder stays as
            // text; in Minecraft either one fails the format, and the whole raw text is shown
            // instead.
            if (index >= 0 && index < args.length) out.append(text(args[index]));
        }
        return out.toString();
    }

    private static String text(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }
}
