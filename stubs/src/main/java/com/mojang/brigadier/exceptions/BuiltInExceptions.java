// Stand-in for Brigadier's BuiltInExceptions: the errors the reader, the argument types and the dispatcher raise, with English messages.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Only some of Brigadier's built-in kinds are here; Brigadier also has float and long bound
 * errors, long reader errors and a dispatcher parse error.
 */
public class BuiltInExceptions {
    private static final Dynamic2CommandExceptionType DOUBLE_TOO_LOW = two("Double must not be less than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType DOUBLE_TOO_HIGH = two("Double must not be more than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = two("Integer must not be less than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = two("Integer must not be more than %2$s, found %1$s");
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = one("Expected literal %s");
    private static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE = simple("Expected quote to start a string");
    private static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    private static final DynamicCommandExceptionType READER_INVALID_ESCAPE = one("Invalid escape sequence '%s' in quoted string");
    private static final DynamicCommandExceptionType READER_INVALID_BOOL = one("Invalid bool, expected true or false but found '%s'");
    private static final SimpleCommandExceptionType READER_EXPECTED_BOOL = simple("Expected bool");
    private static final DynamicCommandExceptionType READER_INVALID_INT = one("Invalid integer '%s'");
    private static final SimpleCommandExceptionType READER_EXPECTED_INT = simple("Expected integer");
    private static final DynamicCommandExceptionType READER_INVALID_DOUBLE = one("Invalid double '%s'");
    private static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = simple("Expected double");
    private static final DynamicCommandExceptionType READER_INVALID_FLOAT = one("Invalid float '%s'");
    private static final SimpleCommandExceptionType READER_EXPECTED_FLOAT = simple("Expected float");
    private static final DynamicCommandExceptionType READER_EXPECTED_SYMBOL = one("Expected '%s'");
    private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = simple("Unknown command");
    private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType one(String format) {
        return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(format, a)));
    }

    private static Dynamic2CommandExceptionType two(String format) {
        return new Dynamic2CommandExceptionType((found, limit) -> new LiteralMessage(String.format(format, found, limit)));
    }

    /** Arguments: found, minimum. */
    public Dynamic2CommandExceptionType doubleTooLow() { return DOUBLE_TOO_LOW; }
    /** Arguments: found, maximum. */
    public Dynamic2CommandExceptionType doubleTooHigh() { return DOUBLE_TOO_HIGH; }
    public Dynamic2CommandExceptionType integerTooLow() { return INTEGER_TOO_LOW; }
    public Dynamic2CommandExceptionType integerTooHigh() { return INTEGER_TOO_HIGH; }
    public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
    public SimpleCommandExceptionType readerExpectedStartOfQuote() { return READER_EXPECTED_START_OF_QUOTE; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return READER_EXPECTED_END_OF_QUOTE; }
    public DynamicCommandExceptionType readerInvalidEscape() { return READER_INVALID_ESCAPE; }
    public DynamicCommandExceptionType readerInvalidBool() { return READER_INVALID_BOOL; }
    public SimpleCommandExceptionType readerExpectedBool() { return READER_EXPECTED_BOOL; }
    public DynamicCommandExceptionType readerInvalidInt() { return READER_INVALID_INT; }
    public SimpleCommandExceptionType readerExpectedInt() { return READER_EXPECTED_INT; }
    public DynamicCommandExceptionType readerInvalidDouble() { return READER_INVALID_DOUBLE; }
    public SimpleCommandExceptionType readerExpectedDouble() { return READER_EXPECTED_DOUBLE; }
    public DynamicCommandExceptionType readerInvalidFloat() { return READER_INVALID_FLOAT; }
    public SimpleCommandExceptionType readerExpectedFloat() { return READER_EXPECTED_FLOAT; }
    public DynamicCommandExceptionType readerExpectedSymbol() { return READER_EXPECTED_SYMBOL; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return DISPATCHER_UNKNOWN_COMMAND; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return DISPATCHER_UNKNOWN_ARGUMENT; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR; }
}
