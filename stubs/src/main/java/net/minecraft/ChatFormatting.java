// Stand-in for Minecraft's ChatFormatting: only what this project calls; the section-sign colour codes.
package net.minecraft;

public enum ChatFormatting {
    BLACK('0', true), DARK_BLUE('1', true), DARK_GREEN('2', true), DARK_AQUA('3', true), DARK_RED('4', true),
    DARK_PURPLE('5', true), GOLD('6', true), GRAY('7', true), DARK_GRAY('8', true), BLUE('9', true),
    GREEN('a', true), AQUA('b', true), RED('c', true), LIGHT_PURPLE('d', true), YELLOW('e', true), WHITE('f', true),
    OBFUSCATED('k', false), BOLD('l', false), STRIKETHROUGH('m', false), UNDERLINE('n', false), ITALIC('o', false),
    RESET('r', false);

    public static final char PREFIX_CODE = '\u00a7';
    private final char code;
    private final boolean color;

    ChatFormatting(char code, boolean color) { this.code = code; this.color = color; }

    public char getChar() { return code; }
    public boolean isColor() { return color; }
    public boolean isFormat() { return !color && this != RESET; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public static ChatFormatting getByCode(char c) {
        char l = Character.toLowerCase(c);
        for (ChatFormatting f : values()) if (f.code == l) return f;
        return null;
    }

    public static ChatFormatting getByName(String name) {
        if (name == null) return null;
        // Only exact names match here; Minecraft drops all but letters first, so darkblue also
        // finds DARK_BLUE.
        for (ChatFormatting f : values()) if (f.getName().equals(name.toLowerCase(java.util.Locale.ROOT))) return f;
        return null;
    }

    /** Removes all section-sign codes. */
    public static String stripFormatting(String s) {
        return s == null ? null : s.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }

    @Override public String toString() { return "" + PREFIX_CODE + code; }
}
