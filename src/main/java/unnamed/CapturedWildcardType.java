/*
 * Immutable simple type standing for a captured wildcard projection: its constructor is the bound,
 * it has no arguments, its nullability comes from isCapturedUpper and its attributes come from
 * extraInfo. Each change of attributes, nullability or refinement builds a new instance with just
 * that one part replaced, while the other fields carry over as they are.
 */
package unnamed;

import java.util.List;

public final class CapturedWildcardType extends SimpleTypeBase implements CapturedMarker {
    public final TypeProjection wildcard;
    public final CapturedConstructor bound;
    public final boolean isCapturedUpper;
    public final TypeAttributes extraInfo;

    public CapturedWildcardType(TypeProjection wildcard, CapturedConstructor bound, boolean isCapturedUpper, TypeAttributes extraInfo) {
        // getClass() throws NullPointerException on a null wildcard or extraInfo, so construction
        // fails at once; bound is not checked.
        wildcard.getClass();
        extraInfo.getClass();
        this.wildcard = wildcard;
        this.bound = bound;
        this.isCapturedUpper = isCapturedUpper;
        this.extraInfo = extraInfo;
    }

    @Override
    public final TypeConstructor getConstructor() {
        return this.bound;
    }

    @Override
    public final List getArguments() {
        return Empty.LIST;
    }

    @Override
    public final boolean isMarkedNullable() {
        return this.isCapturedUpper;
    }

    @Override
    public final TypeAttributes getAttributes() {
        return this.extraInfo;
    }

    @Override
    public final MemberScope getDefaultType() {
        return ErrorScopes.create(1, true);
    }

    @Override
    public final String toString() {
        // A wildcard that prints as X gives "Captured(X)?" when isCapturedUpper is true and
        // "Captured(X)" otherwise.
        return "Captured(" + this.wildcard + ')' + (this.isCapturedUpper ? "?" : "");
    }

    @Override
    public final SimpleTypeBase replaceAttributes(TypeAttributes attributes) {
        attributes.getClass();
        return new CapturedWildcardType(this.wildcard, this.bound, this.isCapturedUpper, attributes);
    }

    @Override
    public final SimpleTypeBase makeNullableAsSpecified(boolean nullable) {
        // Returns this same instance when the requested nullability already matches, so no object
        // is allocated; replaceNullable below applies the identical rule.
        if (nullable == this.isCapturedUpper) {
            return this;
        }
        return new CapturedWildcardType(this.wildcard, this.bound, nullable, this.extraInfo);
    }

    @Override
    public final UnwrappedType replaceNullable(boolean nullable) {
        if (nullable == this.isCapturedUpper) {
            return this;
        }
        return new CapturedWildcardType(this.wildcard, this.bound, nullable, this.extraInfo);
    }

    @Override
    public final KotlinType refineType(TypeRefiner refiner) {
        refiner.getClass();
        // Only the projection is refined; bound, nullability and attributes are copied unchanged.
        // refineTypeWithKotlin repeats this with an UnwrappedType return type.
        return new CapturedWildcardType(this.wildcard.refine(refiner), this.bound, this.isCapturedUpper, this.extraInfo);
    }

    @Override
    public final UnwrappedType refineTypeWithKotlin(TypeRefiner refiner) {
        refiner.getClass();
        return new CapturedWildcardType(this.wildcard.refine(refiner), this.bound, this.isCapturedUpper, this.extraInfo);
    }
}
