// Stand-in for Minecraft's TagParser: parses SNBT text ({a:1b,b:"x",c:[I;1,2],d:[1.5d]}) into tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class TagParser {
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** readStruct(): the compound at the reader's cursor (a command argument's {nbt}) */
    public CompoundTag m_129373_() throws CommandSyntaxException {
        expect('{');
        return compound();
    }

    /** parseTag: one compound, nothing after it */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(new StringReader(text));
        p.expect('{');
        CompoundTag tag = p.compound();
        p.reader.skipWhitespace();
        if (p.reader.canRead()) throw p.error("Unexpected trailing data");
        return tag;
    }

    /**
     * Errors here carry fixed English text, whereas Minecraft's parser builds its syntax errors
     * from translatable messages, so the wording differs even though the cursor context is kept.
     */
    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw error("Expected '" + c + "'");
        reader.skip();
    }

    /** true and skips a separator comma; false at the closing bracket */
    private boolean next(char close) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        expect(close);
        return false;
    }

    private Tag value() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw error("Expected value");
        char c = reader.peek();
        if (c == '{') {
            reader.skip();
            return compound();
        }
        if (c == '[') return reader.canRead(3) && reader.peek(2) == ';' && !StringReader.isQuotedStringStart(reader.peek(1)) ? array() : list();
        if (StringReader.isQuotedStringStart(c)) return new StringTag(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw error("Expected value");
        return typed(s);
    }

    private static Tag typed(String s) {
        try {
            String body = s.substring(0, s.length() - 1);
            if (FLOAT.matcher(s).matches()) return new FloatTag(Float.parseFloat(body));
            if (BYTE.matcher(s).matches()) return new ByteTag(Byte.parseByte(body));
            if (LONG.matcher(s).matches()) return new LongTag(Long.parseLong(body));
            if (SHORT.matcher(s).matches()) return new ShortTag(Short.parseShort(body));
            if (INT.matcher(s).matches()) return new IntTag(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return new DoubleTag(Double.parseDouble(body));
            if (DOUBLE_PLAIN.matcher(s).matches()) return new DoubleTag(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
        }
        if (s.equalsIgnoreCase("true")) return new ByteTag((byte) 1);
        if (s.equalsIgnoreCase("false")) return new ByteTag((byte) 0);
        return new StringTag(s);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '}') {
            reader.skip();
            return tag;
        }
        // A comma followed directly by '}' fails here with "Expected key", because the loop always
        // reads another key after a separator; Minecraft's parser accepts such a trailing comma
        // and closes the compound.
        do {
            reader.skipWhitespace();
            String key = reader.readString();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.tags.put(key, value());
        } while (next('}'));
        return tag;
    }

    private ListTag list() throws CommandSyntaxException {
        reader.skip();
        ListTag list = new ListTag();
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ']') {
            reader.skip();
            return list;
        }
        // A comma followed directly by ']' fails here with "Expected value", while Minecraft's
        // parser accepts a trailing comma in lists and typed arrays alike.
        do {
            int start = reader.getCursor();
            Tag t = value();
            if (!list.isEmpty() && t.m_7060_() != list.type) {
                reader.setCursor(start);
                throw error("Can't insert " + t + " into a list of type " + list.type);
            }
            list.add(t);
        } while (next(']'));
        return list;
    }

    private Tag array() throws CommandSyntaxException {
        reader.skip();
        char kind = reader.read();
        reader.skip();
        List<Tag> values = new ArrayList<>();
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ']') reader.skip();
        else do values.add(value()); while (next(']'));
        // The array kind is checked only after every element has been read, so a value error can
        // show up before "Invalid array type"; Minecraft rejects an unknown kind before it reads
        // any element.
        int n = values.size();
        switch (kind) {
            case 'B': {
                byte[] a = new byte[n];
                for (int i = 0; i < n; i++) a[i] = (byte) element(values.get(i), Tag.TAG_BYTE);
                return new ByteArrayTag(a);
            }
            case 'I': {
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = (int) element(values.get(i), Tag.TAG_INT);
                return new IntArrayTag(a);
            }
            case 'L': {
                long[] a = new long[n];
                for (int i = 0; i < n; i++) a[i] = element(values.get(i), Tag.TAG_LONG);
                return new LongArrayTag(a);
            }
            default: throw error("Invalid array type '" + kind + "'");
        }
    }

    private long element(Tag t, byte type) throws CommandSyntaxException {
        if (t.m_7060_() != type) throw error("Can't insert " + t + " into an array of type " + type);
        return ((NumericTag) t).asLong();
    }
}
