/*
 * Holds an annotation descriptor whose value arguments are computed lazily: the constructor wraps
 * a computation bound to this instance in storage built from the resolver's storage manager, and
 * getAllValueArguments2 reads that storage through a property reference kept in a static array.
 */
package unnamed;

import java.util.Map;

public final class AnnotationArgumentsHolder extends AnnotationDescriptorBase {
    public final MemoizedStorage allValueArguments;
    public static final Column[] PROPERTIES;

    @Override
    public final Map getAllValueArguments2() {
        // PROPERTIES[0] is the reflective reference built in the static block, and it is passed
        // only as metadata for the delegated read.
        return (Map) LazyKt.getValue(allValueArguments, PROPERTIES[0]);
    }

    public AnnotationArgumentsHolder(Owner resolveSession, LazyContext c) {
        super(
                c,
                resolveSession,
                Visibility.PUBLIC
        );

        StorageManager storageManager = ((ResolverComponents) c.components).storageManager;
        LazyFunction computation = new LazyFunction(17, this);
        allValueArguments = new MemoizedStorage(storageManager, computation);
    }

    static {
        ReflectionFactory ref = Reflection.factory;
        KClass owner = ref.getOrCreateKotlinClass(AnnotationArgumentsHolder.class);
        PROPERTIES = new Column[]{
                ref.mutableProperty1(new MutablePropertyReference1Impl(owner, "allValueArguments", "getAllValueArguments()Ljava/util/Map;"))
        };
    }
}
