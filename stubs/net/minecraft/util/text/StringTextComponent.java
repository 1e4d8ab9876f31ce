// Stand-in for Minecraft 1.16.5's StringTextComponent: a literal text with a colour.
package net.minecraft.util.text;

public class StringTextComponent implements ITextComponent {

    private final String text;
    private TextFormatting formatting;

    public StringTextComponent(String text) {
        this.text = text;
    }

    /** mergeStyle. */
    public StringTextComponent func_240699_a_(TextFormatting formatting) {
        this.formatting = formatting;
        return this;
    }

    /** The colour the chat renders this text in; null when none was set. */
    public TextFormatting getFormatting() {
        return formatting;
    }

    @Override
    public String getString() {
        return text;
    }
}
