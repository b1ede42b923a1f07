/*
 * Wraps an inner type in a non-null "& Any" intersection and forwards most queries to it.
 * withInner and substitute rebuild the wrapper with the same allowNullable flag, and isNullable
 * always answers false. Asking for a nullable copy drops the wrapper in favor of the inner type.
 * simplify lowers the type through the given context, then tries, in order, an Any intersection, a
 * bare inner type and finally a non-nullable marking.
 */
package unnamed;

public final class AnyIntersectionType extends TypeBase implements TypeMarker {
    public final InnerType inner;
    public final boolean allowNullable;

    public AnyIntersectionType(InnerType inner, boolean allowNullable) {
        this.inner = inner;
        this.allowNullable = allowNullable;
    }

    @Override
    public TypeBase withInner(InnerType inner) {
        return new AnyIntersectionType(inner, allowNullable);
    }

    @Override
    public final InnerType getInner() {
        return inner;
    }

    @Override
    public SimpleResult simplify(TypeContext typeContext) {
        typeContext.getClass();

        SimpleResult another = typeContext.lowerType();
        AnyIntersectionType any = Types.makeAny(another, allowNullable);

        // A non-null result from makeAny wins; only when it declines is the lowered value
        // unwrapped or marked non-nullable.
        if (any != null) {
            return any;
        }

        InnerType inner = ResultKt.asInner(another);
        if (inner != null) {
            return inner;
        }

        boolean nullable = false;
        return another.markNullable(nullable);
    }

    @Override
    public boolean isSpecialCheck() {
        TypeContext type = inner;
        type.prepare();

        TypeSource source = type.prepare();
        return source.declaration() instanceof TypeVariable;
    }

    @Override
    public boolean isNullable() {
        return false;
    }

    @Override
    public String toString() {

        return inner + " & Any";
    }

    @Override
    public final InnerType withNullability(boolean nullable) {
        InnerType inner = this.inner;

        if (nullable) {
            return inner.withNullability(nullable);
        } else {
            return this;
        }
    }

    @Override
    public final InnerType substitute(TypeSubstitutor substitutor) {
        substitutor.getClass();
        return new AnyIntersectionType(inner.substitute(substitutor), this.allowNullable);
    }
}
