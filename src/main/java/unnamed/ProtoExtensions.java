/*
 * Declares protobuf extensions, each binding a field number and value type to the options or
 * message type it extends. Field numbers repeat across containers but never within one, so 100 on
 * MessageOptions and 100 on FieldOptions are separate fields. Singular extensions pass a second
 * argument that matches their type (0 for INT32, false for BOOL, a message default for MESSAGE).
 * Repeated ones give the element default once.
 */
package unnamed;

public abstract class ProtoExtensions {
    /**
     * A message-valued singular extension on MessageOptions, with ExtensionMessage.DEFAULT passed
     * both as the value argument and as the message default.
     */
    public static final ProtoExtension EXTENSION_A =
            GeneratedMessage.newSingularExtension(
                    MessageOptions.DEFAULT,
                    ExtensionMessage.DEFAULT,
                    ExtensionMessage.DEFAULT,
                    100,
                    ScalarType.MESSAGE,
                    ExtensionMessage.class);

    public static final ProtoExtension EXTENSION_B =
            GeneratedMessage.newSingularExtension(
                    FieldOptions.DEFAULT,
                    ExtensionMessage.DEFAULT,
                    ExtensionMessage.DEFAULT,
                    100,
                    ScalarType.MESSAGE,
                    ExtensionMessage.class);

    /**
     * An INT32 extension on the same FieldOptions as EXTENSION_B under the next number, 101. It
     * passes null where message extensions pass a message default, because its value is scalar.
     */
    public static final ProtoExtension EXTENSION_C =
            GeneratedMessage.newSingularExtension(
                    FieldOptions.DEFAULT, 0, null,
                    101, ScalarType.INT32, Integer.class);

    public static final ProtoExtension EXTENSION_D =
            GeneratedMessage.newSingularExtension(
                    NameResolver.DEFAULT,
                    ExtensionBlock.DEFAULT,
                    ExtensionBlock.DEFAULT,
                    100,
                    ScalarType.MESSAGE,
                    ExtensionBlock.class);

    public static final ProtoExtension EXTENSION_E =
            GeneratedMessage.newSingularExtension(
                    NameResolver.DEFAULT, 0, null,
                    101, ScalarType.INT32, Integer.class);

    /**
     * A repeated message extension on EnumOptions, with ExtensionDefault.DEFAULT as the element
     * default, beside the BOOL field 101 on the same container.
     */
    public static final ProtoExtension EXTENSION_F =
            GeneratedMessage.newRepeatedExtension(
                    EnumOptions.DEFAULT,
                    ExtensionDefault.DEFAULT,
                    100, ScalarType.MESSAGE, ExtensionDefault.class);

    public static final ProtoExtension EXTENSION_G =
            GeneratedMessage.newSingularExtension(
                    EnumOptions.DEFAULT, false, null,
                    101, ScalarType.BOOL, Boolean.class);

    public static final ProtoExtension EXTENSION_H =
            GeneratedMessage.newRepeatedExtension(
                    EnumValueOptions.DEFAULT,
                    ExtensionDefault.DEFAULT,
                    100, ScalarType.MESSAGE, ExtensionDefault.class);

    public static final ProtoExtension EXTENSION_I =
            GeneratedMessage.newSingularExtension(
                    ServiceOptions.DEFAULT, 0, null,
                    101, ScalarType.INT32, Integer.class);

    /**
     * A repeated extension on ServiceOptions that holds NameResolver messages under 102, beside
     * the INT32 fields 101, 103 and 104 on the same container.
     */
    public static final ProtoExtension EXTENSION_J =
            GeneratedMessage.newRepeatedExtension(
                    ServiceOptions.DEFAULT,
                    NameResolver.DEFAULT,
                    102, ScalarType.MESSAGE, NameResolver.class);

    public static final ProtoExtension EXTENSION_K =
            GeneratedMessage.newSingularExtension(
                    ServiceOptions.DEFAULT, 0, null,
                    103, ScalarType.INT32, Integer.class);

    public static final ProtoExtension EXTENSION_L =
            GeneratedMessage.newSingularExtension(
                    ServiceOptions.DEFAULT, 0, null,
                    104, ScalarType.INT32, Integer.class);

    /**
     * MethodOptions repeats the layout used for ServiceOptions: 101 as INT32 and 102 as repeated
     * NameResolver.
     */
    public static final ProtoExtension EXTENSION_M =
            GeneratedMessage.newSingularExtension(
                    MethodOptions.DEFAULT, 0, null,
                    101, ScalarType.INT32, Integer.class);

    public static final ProtoExtension EXTENSION_N =
            GeneratedMessage.newRepeatedExtension(
                    MethodOptions.DEFAULT,
                    NameResolver.DEFAULT,
                    102, ScalarType.MESSAGE, NameResolver.class);
}
